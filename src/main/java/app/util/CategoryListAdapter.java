/*
 * An adapter for a sectioned list, used with a list view, that draws each row from a HashMap. Rows
 * are appended one at a time with addItem, which records the index of every "section" row. getView
 * then asks getItemViewType for the row kind, inflates one of two layouts and reuses recycled
 * views through an ItemHolder tag. Ordinary rows show a check mark driven by "on" and change their
 * background for the position passed to setSelectedPosition. Section rows only show a title.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lsnmall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class CategoryListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row maps read by this adapter: "type" picks the row kind, "list" holds HTML title text and
     * "on" controls the check mark.
     */
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Indices into items of the rows whose "type" is "section"; getItemViewType looks them up
     * here.
     */
    private TreeSet sectionPositions = new TreeSet();
    /**
     * An empty string means the selected row uses the pressEffectBg resource color instead of a
     * parsed color.
     */
    private String selectedColor = "";
    /**
     * -1 matches no row, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public static class ItemHolder {
        public ImageView check;
        public ImageView icon;
        public TextView title;
    }

    /**
     * Each map needs a String "type"; if it is missing, the equals call throws a
     * NullPointerException before the list is refreshed.
     */
    public void addItem(HashMap itemData) {
        this.items.add(itemData);
        if (((String) itemData.get("type")).equals("section")) {
            // The row was just appended, so its index is size - 1.
            this.sectionPositions.add(Integer.valueOf(this.items.size() - 1));
        }
        notifyDataSetChanged();
    }

    public CategoryListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public HashMap getItem(int position) {
        return (HashMap) this.items.get(position);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the new color shows only when rows are next redrawn.
     */
    public void setSelectedColor(String colorCode) {
        this.selectedColor = colorCode;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for section rows and 0 for all other rows, so it must stay within the range
        // set by getViewTypeCount.
        return this.sectionPositions.contains(Integer.valueOf(position)) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemHolder holder = null;
        // A recycled view already has the layout for this row's type, because the list only
        // recycles views of the same type; its holder is read back from the tag.
        if (convertView == null) {
            holder = new ItemHolder();
            if (type != 0) {
                if (type == 1) {
                    convertView = this.inflater.inflate((int) R.layout.item_section_navi, (ViewGroup) null);
                    holder.title = convertView.findViewById(R.id.section_title);
                }
            } else {
                convertView = this.inflater.inflate((int) R.layout.item_category_list, (ViewGroup) null);
                holder.icon = convertView.findViewById(R.id.icon_view);
                holder.title = convertView.findViewById(R.id.title_view);
                holder.check = convertView.findViewById(R.id.checkView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Both row kinds set title, so this runs for either layout.
        holder.title.setText(FunLib.fromHtmlCompat((String) ((HashMap) this.items.get(position)).get("list")));
        if (type == 0) {
            // 8 is View.GONE and 0 is View.VISIBLE: the check mark shows only when "on" equals
            // "1".
            int i = 8;
            if (((HashMap) this.items.get(position)).get("on").equals("1")) {
                i = 0;
            }
            holder.check.setVisibility(i);
            // Highlight the selected row, using the configured color when one is set
            if (position == this.selectedPosition) {
                // For example, setSelectedColor("#FF0000") makes the selected row red, while ""
                // falls back to pressEffectBg.
                if (!this.selectedColor.equals("")) {
                    i = Color.parseColor(this.selectedColor);
                } else {
                    i = this.context.getResources().getColor(R.color.pressEffectBg);
                }
            } else {
                // Unselected rows get a transparent background so that a recycled, previously
                // highlighted view loses its highlight.
                i = this.context.getResources().getColor(R.color.transparent);
            }
            convertView.setBackgroundColor(i);
        }
        convertView.refreshDrawableState();
        return convertView;
    }
}
