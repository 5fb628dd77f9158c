/*
 * Gives every grid item spacing on its top and right, plus a wider left margin for items whose
 * adapter position is below the span count. The spacing is fixed once in the constructor from the
 * screen width, while the span count is read from the parent on every offset request.
 */
package cn.garmevio.photo.ui.interested;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.util.ScreenUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int itemSpacing;         // 子项之间的间距
    private int edgeSpacing;         // 首批子项的左侧间距

    public GridSpacingDecoration(Context context) {
        int screenWidth = ScreenUtils.getScreenWidthDp(context);
        // Widths under 900 reported by getScreenWidthDp get 10dp spacing; wider screens get 15dp.
        if (screenWidth < 900) {
            itemSpacing = dpToPx(context, 10);
        } else {
            itemSpacing = dpToPx(context, 15);
        }
        edgeSpacing = dpToPx(context, 25);
    }

    /**
     * Returns 1 when the layout manager is not a GridLayoutManager or is null, because the failing
     * cast or call is caught.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = 1;
        try {
            spanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spanCount;
    }

    /**
     * With spanCount 3, positions 0 to 2 get the left margin and position 3 does not; NO_POSITION
     * (-1) also passes this test.
     */
    private boolean isFirstRow(int position, int spanCount) {
        return position < spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int childPosition = parent.getChildAdapterPosition(view);
        if(isFirstRow(childPosition, spanCount)) {
            outRect.set(edgeSpacing, itemSpacing, itemSpacing, 0);
        } else {
            outRect.set(0, itemSpacing, itemSpacing, 0);
        }
    }

    public static int dpToPx(Context context, float dp) {
        final float densityDpi = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 25dp at density 1.5 gives 37.5
        // + 0.5 = 38px.
        return (int) (dp * densityDpi + 0.5f);
    }
}
