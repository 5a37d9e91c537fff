/*
 * Feeds the settings list from HashMap rows: "section" items render as headers, and each other
 * item's "type" decides its icon, badge, subtitle, chevron, switch and tap handling. The push
 * switch and the push row's tap lead to SettingsActivity.openNotiSettings or to togglePush.
 * togglePush saves "pushEnable", rewrites the row's "on" value, informs MainActivity and redraws.
 * Because rows are recycled across types, getView resets each per-type view before setting it.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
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
import com.app.lsnmall.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class SettingsAdapter extends BaseAdapter {
	/**
	 * Each item is a HashMap that getView reads through the keys "type", "list", "icon", "new",
	 * "subtxt" and "on", depending on its type.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Records the indexes of "section" items when they are appended; updateItem leaves it
	 * untouched, so a replaced item keeps its old layout type.
	 */
	private TreeSet sectionPositions = new TreeSet();

	private LayoutInflater inflater;
	private SettingsActivity activity;

	private int selectedPosition=-1;

    private String highlightColor="";

	public SettingsAdapter(SettingsActivity a) {
		super();
        this.activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Needs a "type" entry, or equals throws a NullPointerException; the section index is size
	 * minus 1 after the append.
	 */
	public void addItem(final HashMap item) {
        items.add(item);
		if (item.get("type").equals("section")) {
			sectionPositions.add(items.size() - 1);
		}
        notifyDataSetChanged();
	}

    /**
     * Returns the stored map itself, so changes made to it appear on the next redraw.
     */
    public HashMap<String, String> getItem(int position) {
		return (HashMap) items.get(position);
	}

    public void setHighlightColor(String hc) {
        this.highlightColor = hc;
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
	public int getItemViewType(int viewType) {
		return (sectionPositions.contains(viewType)) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SettingsViewHolder holder;

		final int rowType = getItemViewType(position);

		if (convertView == null) {
			holder = new SettingsViewHolder();

			switch (rowType) {
			case 0:
                int rLayoutB= LayoutResources.settingsListRow;
                convertView = inflater.inflate(rLayoutB, null);

				holder.iconView = (ImageView) convertView.findViewById(ViewResources.rowIcon);
				holder.titleView = (TextView) convertView.findViewById(ViewResources.rowTitle);
				holder.badgeView = (ImageView) convertView.findViewById(ViewResources.rowBadge);
				holder.subtitleView = (TextView) convertView.findViewById(ViewResources.rowSubtitle);
				holder.valueView = (TextView) convertView.findViewById(ViewResources.rowValue);
				holder.chevronView = (ImageView) convertView.findViewById(ViewResources.rowChevron);
				holder.checkView = (ImageView) convertView.findViewById(ViewResources.rowValueCheck);
				holder.switchView = (Switch) convertView.findViewById(ViewResources.rowSwitch);
                holder.leftLayout = (LinearLayout) convertView.findViewById(ViewResources.rowValueLayout);
                holder.rowLayout = (LinearLayout) convertView.findViewById(ViewResources.itemContainer);
                break;
			case 1:
                int rLayoutC= LayoutResources.listSectionRow;
                convertView = inflater.inflate(rLayoutC, null);

                holder.titleView = (TextView) convertView.findViewById(ViewResources.listSectionTitle);
                break;
			}
			// The holder in the tag spares findViewById on reuse. A section holder sets only
			// titleView, which holds up because ListView hands back only views of the same view
			// type.
			convertView.setTag(holder);
		} else {
			holder = (SettingsViewHolder) convertView.getTag();
		}

        holder.titleView.setText(Html.fromHtml((String) ((HashMap) items.get(position)).get("list")));
		if (rowType == 0) {
			final String type = (String) ((HashMap) items.get(position)).get("type");
			// "link" rows take their icon from the "icon" entry
			String iconName = type;
            if(type.equals("link")) iconName = (String) ((HashMap) items.get(position)).get("icon");
            // Resolves a drawable by name, e.g. type "push" looks up icon_settings_push;
            // getIdentifier returns 0 when no such drawable exists.
            int resID = activity.getResources().getIdentifier(
					"icon_settings_" + iconName, "drawable", activity.getPackageName());
            holder.iconView.setImageResource(resID);

            // Hidden first because a recycled view may still show the previous row's badge; only
            // news, coupon and pms rows read "new", and "1" shows the badge.
            holder.badgeView.setVisibility(View.GONE);
			if(type.equals("news")||type.equals("coupon")||type.equals("pms")) {
                if (((HashMap) items.get(position)).get("new").equals("1")) {
                    holder.badgeView.setVisibility(View.VISIBLE);
				} else {
					holder.badgeView.setVisibility(View.GONE);
				}
			}

            holder.subtitleView.setVisibility(View.GONE);
            if(type.equals("version")||type.equals("lang")) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(Html.fromHtml((String) ((HashMap) items.get(position)).get("subtxt")));
            }

			if(!type.equals("push")&&!type.equals("lock")&&!type.equals("version")) {
                holder.chevronView.setVisibility(View.VISIBLE);
			} else {
                holder.chevronView.setVisibility(View.GONE);
			}

            holder.switchView.setVisibility(View.GONE);
			if(type.equals("push")||type.equals("lock")) {
                // The listener is attached before setChecked below, so this row's own state is
                // compared with its own "on" value, they match, and nothing fires. Setting the
                // state first would run the listener the recycled switch still carried, with the
                // previous row's position.
                holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean reqSystem=false;

						// reqSystem is set only for push rows whose switch now disagrees with the
						// stored "on"; lock rows never pass, so toggling them stores nothing here.
						if((((HashMap) items.get(position)).get("on").equals("1") && isChecked==false) ||
								(((HashMap) items.get(position)).get("on").equals("0") && isChecked==true)) {
                            if (type.equals("push")) {
                                reqSystem = true;
                            }
						}

						if(reqSystem) {
                            // Switching push off is not applied: the switch snaps back on and the
                            // notification settings open. setChecked(true) re-enters this listener
                            // with true against "1", they agree, and nothing more happens.
                            if(isChecked==false) {
								if(((HashMap) items.get(position)).get("on").equals("1")) {
                                    buttonView.setChecked(true);
                                    SettingsActivity pSettingsActivity = (SettingsActivity) SettingsActivity.appContext;
                                    pSettingsActivity.openNotiSettings();
								}
							} else {
                                // Switching on from "0" goes through togglePush, which saves the
                                // change only if the message channel allows notifications.
                                togglePush(position, isChecked, activity);
							}
						}
					}
				});

                holder.switchView.setChecked(((HashMap) items.get(position)).get("on").equals("1"));
                holder.switchView.setVisibility(View.VISIBLE);
			}

            holder.leftLayout.setVisibility(View.GONE);
            holder.rowLayout.setOnClickListener(null); // a recycled push row's listener would catch this row's taps
            holder.rowLayout.setClickable(false);
			// Only push rows show the value layout; an enabled push row gets RowClickListener,
			// which reads its position back from the string tag.
			if(type.equals("push")) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                if(((HashMap) items.get(position)).get("on").equals("1")) {
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.valueView.setTextColor(activity.getResources().getColor(ColorResources.listValueOn));
                    holder.rowLayout.setTag("" + position);
                    holder.rowLayout.setOnClickListener(new RowClickListener());
                }
				else {
                    holder.checkView.setVisibility(View.GONE);
                    holder.valueView.setTextColor(activity.getResources().getColor(ColorResources.listValueOff));
				}
			}

			if(type.equals("debug")) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.valueView.setTextColor(activity.getResources().getColor(ColorResources.listValueOn));
                holder.rowLayout.setTag("" + position);
                holder.subtitleView.setText(Html.fromHtml((String) ((HashMap) items.get(position)).get("subtxt")));
                holder.subtitleView.setVisibility(View.VISIBLE);
            }

			// Push and lock rows never take the highlight; other rows take it only when their
			// position equals selectedPosition, which starts at -1 and so matches none.
			if(!type.equals("push")&&!type.equals("lock")&&position==this.selectedPosition) {
                // An empty highlightColor falls back to listRowHighlight; Color.parseColor throws on an
                // unparsable string.
                convertView.setBackgroundColor(highlightColor.equals("")?activity.getResources().getColor(ColorResources.listRowHighlight):Color.parseColor(highlightColor));
			}
			else {
                // Both layers are repainted, clearing the selection highlight on the outer view
                // and the tap highlight that RowClickListener paints on the row layout.
                holder.rowLayout.setBackgroundColor(activity.getResources().getColor(ColorResources.listRowBackground));
				convertView.setBackgroundColor(activity.getResources().getColor(ColorResources.listRowBackground));
            }
        }

		convertView.refreshDrawableState();

		return convertView;
	}

    /**
     * Keeps no position itself; the tag carries it as a string, e.g. "3", which is parsed to 3 at
     * click time. The row must still be "on" "1" before the row is highlighted and the
     * notification settings open.
     */
    private class RowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String oPosition = (String)v.getTag();
            int position = Integer.parseInt(oPosition);

            if(((HashMap) items.get(position)).get("on").equals("1")) {
                v.setBackgroundColor(highlightColor.equals("")?activity.getResources().getColor(ColorResources.listRowHighlight):Color.parseColor(highlightColor));
                SettingsActivity pSettingsActivity = (SettingsActivity)SettingsActivity.appContext;
                pSettingsActivity.openNotiSettings();
            }
        }
    }

	/**
	 * Section rows set only titleView, so the other references stay null for them.
	 */
	public static class SettingsViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public TextView valueView;
		public ImageView iconView;
		public ImageView badgeView;
		public ImageView checkView;
        public Switch switchView;
        public ImageView chevronView;
        public LinearLayout leftLayout;
        public LinearLayout rowLayout;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The position must already exist, because ArrayList.set throws IndexOutOfBoundsException
     * otherwise.
     */
    public void updateItem(final HashMap item, final int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * If FunLib.areChannelNotificationsEnabled reports the "message" channel enabled, the state is
     * saved as "pushEnable", written into the row as "1" or "0" and sent to MainActivity through
     * its static appContext. Otherwise nothing is saved and the system settings open.
     */
    private void togglePush(int position, Boolean checked, Activity a) {
        if (FunLib.areChannelNotificationsEnabled(a, "message")) {
            PreferenceStore.putBoolean(a, "pushEnable", checked);

            String on = "0";
            if (checked) {
                on = "1";
            }

            // getItem returns the stored map, so the put already changes the row, and updateItem
            // mainly triggers the redraw.
            HashMap<String, String> theHash = this.getItem(position);
            theHash.put("on", on);
            this.updateItem(theHash, position);

            MainActivity pMainActivity = (MainActivity)MainActivity.appContext;
            pMainActivity.sendPushStateToSettings("", on, a);
        } else {
            // Below API 26 the app details screen opens; from API 26 on, the app's notification
            // settings open for a result with request code 2001.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + a.getPackageName());
                intent.setData(uri);
                a.startActivity(intent);
            } else{
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, a.getPackageName());
                a.startActivityForResult(intent, 2001);
            }
        }
    }
}
