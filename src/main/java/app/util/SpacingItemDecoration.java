/*
 * Adds a bottom offset of spacing pixels below each RecyclerView item except the last one.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, v, parent, state);
        // 마지막 아이템엔 bottom margin을 적용시키지 않는다
        if (parent.getChildAdapterPosition(v) != parent.getAdapter().getItemCount() - 1) {
            // With 5 items, positions 0 to 3 get the gap and 4 gets none; a removed view reports
            // position -1 and still gets the gap.
            outRect.bottom = spacing;
        }
    }
}
