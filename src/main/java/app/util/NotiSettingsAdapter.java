/*
 * Backs the notification settings list, one row per HashMap with the keys type, list, desc and on.
 * Rows of type section become header rows; all other rows show an icon, a title, an optional
 * description and a switch. A user toggle reaches onToggleChanged. It first checks the
 * notification channel for push, retarget and reminder, then updates the row's on value and sends
 * the change on to PreferenceStore, MainActivity, the system channel settings or
 * NotiSettingsActivity.updateSetting. If the channel is disabled, the row is forced off and the
 * system notification settings are opened.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.lsnmall.MainActivity;
import com.app.lsnmall.NotiSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class NotiSettingsAdapter extends BaseAdapter {

    /**
     * Row maps in display order; getView looks rows up by position.
     */
    private ArrayList items = new ArrayList();
    /**
     * Positions of section rows, recorded only by addItem, so updateItem cannot turn a row into a
     * section or back.
     */
    private TreeSet sectionPositions = new TreeSet();
    private LayoutInflater inflater;
    private NotiSettingsActivity activity;

    public NotiSettingsAdapter(NotiSettingsActivity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(HashMap item) {
        items.add(item);
        if( ((String)item.get("type")).equals("section") ) {
            // The new item's index is size - 1, since it was just appended.
            sectionPositions.add(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public HashMap getItem(int position) {
        return (HashMap) items.get(position);
    }

    public void updateItem(HashMap item, int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a setting row and type 1 a section row; this must match getItemViewType so
        // recycled views keep the right layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if( sectionPositions.contains(position) ) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {

            // Recycled views come only from rows of the same view type, so the holder's fields
            // match the layout.
            holder = new ViewHolder();

            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(LayoutResources.settingRow, null);

                    holder.iconView = convertView.findViewById(ViewResources.settingIcon);
                    holder.titleView = convertView.findViewById(ViewResources.settingTitle);
                    holder.descView = convertView.findViewById(ViewResources.settingDesc);
                    holder.toggle = convertView.findViewById(ViewResources.settingSwitch);
                    holder.descContainer = convertView.findViewById(ViewResources.settingDescContainer);

                    break;
                case 1:
                    convertView = inflater.inflate(LayoutResources.sectionRow, null);

                    holder.titleView = convertView.findViewById(ViewResources.sectionTitle);
                    break;
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both row types show the list value as HTML.
        holder.titleView.setText(FunLib.fromHtmlCompat((String) ((HashMap) items.get(position)).get("list")));

        if( viewType == 0 ) {

            final String type = (String) ((HashMap) items.get(position)).get("type");
            String desc = (String) ((HashMap) items.get(position)).get("desc");

            String iconState = "check";
            // The icon drawable is found by name: ps1 to ps4 give icon_settings_circle, push gives
            // icon_settings_push, and every other type gives icon_settings_check.
            if( type.equals("ps1") || type.equals("ps2") || type.equals("ps3") || type.equals("ps4") ) {
                iconState = "circle";
            } else if( type.equals("push") ) {
                iconState = "push";
            }

            Context ctx = activity;
            int iconId = ctx.getResources().getIdentifier("icon_settings_" + iconState, "drawable", ctx.getPackageName());
            holder.iconView.setImageResource(iconId);

            // Reset to hidden first, since a recycled row may still show an earlier description.
            holder.descContainer.setVisibility(View.GONE);
            if( !desc.equals("") ) {
                holder.descContainer.setVisibility(View.VISIBLE);
                holder.descView.setText( FunLib.fromHtmlCompat((String) ((HashMap) items.get(position)).get("desc")) );
            }

            // The listener is replaced before setChecked so a recycled row never fires the old
            // position's listener. It acts only when the switch differs from the stored value:
            // with on equal to 1, setChecked(true) below calls nothing.
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    if( ((HashMap) items.get(position)).get("on").equals("1") && !checked ||
                        ((HashMap) items.get(position)).get("on").equals("0") && checked ) {
                        onToggleChanged(position, type, checked);
                    }
                }
            });
            holder.toggle.setChecked( ((HashMap) items.get(position)).get("on").equals("1") );
        }

        convertView.refreshDrawableState();
        return convertView;
    }

    private void onToggleChanged(int position, String type, Boolean checked) {

        boolean allowed = true;

        // Only these three types are checked against their channel, and push uses the channel id
        // message.
        if( type.equals("push") || type.equals("retarget") || type.equals("reminder") ) {
            String channelId = type;
            if( type.equals("push") ) channelId = "message";
            allowed = FunLib.areChannelNotificationsEnabled(activity, channelId);
        }

        String onOffString = "0";
        if( allowed ) {

            if( checked ) onOffString = "1";
            // Before API 26 every type updates its row. From 26 on, ps1 to ps3 leave the row as
            // is, because those toggles open the channel settings instead.
            if( Build.VERSION.SDK_INT < 26 || type.equals("ps4") || !type.startsWith("ps") ) {
                HashMap status = getItem(position);
                status.put("on", onOffString);
                updateItem(status, position);
            }

            if (type.equals("push")) {

                // Push saves pushEnable, tells MainActivity and returns without calling
                // updateSetting.
                PreferenceStore.putBoolean(activity, "pushEnable", checked);
                ((MainActivity) MainActivity.appContext).sendPushStateToSettings("", onOffString, activity);

                return;

            } else if( type.equals("ps1") || type.equals("ps2") || type.equals("ps3") || type.equals("ps4") ) {

                // From API 26 on, ps1 to ps3 open the message channel's settings; ps4, and any ps
                // type on older versions, is stored under its own type name.
                if( Build.VERSION.SDK_INT >= 26 && !type.equals("ps4") ) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "message");
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    activity.startActivity(intent);
                } else {
                    PreferenceStore.putBoolean(activity, type, checked);
                }
                return;
            }

            ((NotiSettingsActivity) NotiSettingsActivity.appContext).updateSetting(type, onOffString);

        } else {

            // With the channel disabled, the row and the server-side setting are both forced to 0,
            // whatever the switch showed, and then the system settings open.
            HashMap status = getItem(position);
            status.put("on", "0");
            updateItem(status, position);

            ((NotiSettingsActivity) NotiSettingsActivity.appContext).updateSetting(type, "0");

            Intent intent;
            // Below API 26 the app details page opens; from 26 on, the app's notification settings
            // page opens.
            if (Build.VERSION.SDK_INT < 26) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            } else {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            }

            activity.startActivity(intent);
        }
    }

    /**
     * Section rows fill only titleView; the other fields are set for setting rows.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        public LinearLayout descContainer;
        public Switch toggle;
    }
}
