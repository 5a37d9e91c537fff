/*
 * Feeds a ListView from HashMap rows: rows whose "type" is "section" render as headers, and all
 * others as checkable, highlightable rows. addItem records each section's index so getItemViewType
 * can pick the layout. getView inflates or reuses a row and fills it from the "list" and "on"
 * entries, while setSelectedPosition and setHighlightColor decide which single row gets the
 * highlight.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class PlainListAdapter extends BaseAdapter {
	private ArrayList items = new ArrayList(); //key-value pair로 저장됨
	/**
	 * Holds the indexes of items whose "type" was "section"; items only grow by appending, so the
	 * recorded indexes stay valid.
	 */
	private TreeSet sectionPositions = new TreeSet();

	private LayoutInflater inflater;
	private Context context;

	private int selectedPosition=-1;

    private String highlightColor="";

	public PlainListAdapter(Context context) {
		super();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Every item needs a "type" entry, or equals is called on null and throws a
	 * NullPointerException. After the append, size minus 1 is the new index, so adding a section
	 * and then two rows records {0}.
	 */
	public void addItem(final HashMap item) {
        items.add(item);
		if (item.get("type").equals("section")) {
			sectionPositions.add(items.size() - 1);
		}
        notifyDataSetChanged();
	}

    public HashMap getItem(int position) {
		return (HashMap) items.get(position);
	}

    public void setHighlightColor(String hc) {
        this.highlightColor = hc;
    }

    /**
     * Redraws so the highlight moves from the old row to the new one.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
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
		final CategoryListAdapter.ItemHolder holder;

		final int rowType = getItemViewType(position);

		if (convertView == null) {
			// Borrows CategoryListAdapter's holder; section rows fill only title.
			holder = new CategoryListAdapter.ItemHolder();

			switch (rowType) {
			case 0:
                int rLayoutU= LayoutResources.plainListRow;
                convertView = inflater.inflate(rLayoutU, null);

				holder.icon = (ImageView) convertView.findViewById(ViewResources.rowIcon);
				holder.title = (TextView) convertView.findViewById(ViewResources.rowTitle);
				holder.check = (ImageView) convertView.findViewById(ViewResources.rowCheck);
                break;
			case 1:
                int rLayoutC= LayoutResources.listSectionRow;
                convertView = inflater.inflate(rLayoutC, null);

                holder.title = (TextView) convertView.findViewById(ViewResources.listSectionTitle);
                break;
			}
			// The holder rides in the view's tag so a reused view skips the findViewById lookups;
			// ListView hands back only views of the same type, so a section view never reaches the
			// row branch.
			convertView.setTag(holder);
		} else {
			holder = (CategoryListAdapter.ItemHolder) convertView.getTag();
		}

        holder.title.setText(FunLib.fromHtmlCompat((String) ((HashMap) items.get(position)).get("list")));
		// Only plain rows read "on", so each of them needs that entry; "1" shows the check mark
		// and any other value hides it.
		if (rowType == 0) {
            if (((HashMap) items.get(position)).get("on").equals("1")) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

			// -1, the initial value, highlights nothing; an empty highlightColor falls back to
			// listRowHighlight, and parseColor throws on a bad string.
			if(position==this.selectedPosition) {
                convertView.setBackgroundColor(highlightColor.equals("")?context.getResources().getColor(ColorResources.listRowHighlight):Color.parseColor(highlightColor));
			} else {
                convertView.setBackgroundColor(context.getResources().getColor(ColorResources.listRowBackground));
            }
        }
        convertView.refreshDrawableState();
		return convertView;
	}
}
