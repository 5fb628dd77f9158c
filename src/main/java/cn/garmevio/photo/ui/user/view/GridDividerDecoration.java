/*
 * Sets grid spacing for RecyclerView items using only item offsets, sized from the intrinsic width
 * and height of a divider drawable. getItemOffsets reads the span count and total item count, then
 * picks one of three offset shapes. It uses isLastItem and isLastColumn, where isLastColumn is
 * asked about the item before the current one. GridLayoutManager and StaggeredGridLayoutManager
 * are the only layouts with span-aware handling.
 */
package cn.garmevio.photo.ui.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import cn.garmevio.photo.R;

/**
 * A {@link android.support.v7.widget.RecyclerView.ItemDecoration} that adds divider offsets
 * between items of a {@link GridLayoutManager} or {@link StaggeredGridLayoutManager}.
 * <pre>
 * mRecyclerView.addItemDecoration(new GridDividerDecoration(getContext()));
 * </pre>
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * Uses the dividergriditem drawable as divider
     */
    public GridDividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);

        // The right offset uses this drawable's intrinsic width and the bottom offset uses its
        // intrinsic height.
        divider = context.getResources().getDrawable(R.drawable.dividergriditem);
        // A TypedArray from obtainStyledAttributes must be recycled once it is no longer needed.
        styledAttributes.recycle();
    }

    /****
     * 获取列数
     */
    private int getSpanCount(RecyclerView parent){
        // Stays -1 for any other layout manager; isLastColumn then returns false because neither
        // instanceof branch matches.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /****
     * 是否为最后一列
     * @param pos 位置
     * @param spanCount 列数
     * @param childCount 子项个数
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 3 spans, position 2 gives 3 % 3 == 0, so positions 2, 5 and 8 close a row.
            if ((pos + 1) % spanCount == 0) {
                // 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    // 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // Rounds the count down to a whole number of spans, so with 10 items and 3 spans
                // anything from position 9 on counts as last; this only changes the local copy.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                // 如果是最后一列，则不需要绘制右边
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The support library's view-based getItemOffsets forwards to this position-based form.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        int spanCount = getSpanCount(parent);

        // Assumes an adapter is set; the total comes from the adapter, not from the attached
        // children.
        int childCount = parent.getAdapter().getItemCount();

        if (itemPosition == 0) {
            // The first item gets no offset at all.
            outRect.set(0, 0, 0, 0);
        } else if (isLastItem(itemPosition, childCount)) {//最后一项
            outRect.set(0, 0, 0, 0);
        } else if (isLastColumn(parent, itemPosition - 1, spanCount, childCount))//上一项是纵向或横向最后一项
        {

            outRect.set(0, 0, 0, divider.getIntrinsicHeight());//只留底部间距

        } else {

            // Every other item gets a gap on its right and at its bottom.
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());

        }
    }

    private boolean isLastItem(int pos, int childCount){
        // With an empty adapter childCount - 1 is -1, which no position matches.
        if(pos == childCount - 1)
            return true;
        else
            return false;
    }

}
