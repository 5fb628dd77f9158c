/*
 * Spaces RecyclerView items horizontally, using a 10dp gap converted to pixels once in the
 * constructor and applied to the left of every item.
 */
package cn.garmevio.photo.ui.feed.adapter.bestpoco;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.util.DensityUtils;

public class RvItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public RvItemDecoration(Context context) {
        space = DensityUtils.dp2px(context,10);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // the last item also gets the spacing on its right side
        if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount()-1) {
            // With five items, positions 0 to 3 get only left spacing and position 4 gets both.
            outRect.set(space, 0, 0, 0);
        } else {
            outRect.set(space, 0, space, 0);
        }
    }
}
