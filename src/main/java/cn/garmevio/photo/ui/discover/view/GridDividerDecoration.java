/*
 * Spaces the cells of a RecyclerView grid with one-dp gaps and paints those gaps white.
 * getItemOffsets reserves a gap to the right of and below each cell. It drops the right gap on the
 * last column, the bottom gap on the last row, and both on the final item. onDraw then fills the
 * gaps with a horizontal strip under each visible child and a vertical strip to its right. The
 * column count comes from a GridLayoutManager and falls back to one.
 */
package cn.garmevio.photo.ui.discover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerSize;
    private ColorDrawable divider;

    public GridDividerDecoration(Context context) {
        // dp2px rounds to the nearest pixel: at a density of 2.75, one dp gives 2.75 + 0.5 = 3.25,
        // which the cast turns into 3 pixels.
        dividerSize = dp2px(context, 1f);
        divider = new ColorDrawable(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = 1;
        // A layout manager that is not a GridLayoutManager fails the cast, and a missing one fails
        // the call; both exceptions are caught, so the count stays at one.
        try {
            // 如果是GridLayoutManager，获取列数
            GridLayoutManager layoutManager = (GridLayoutManager) parent
                    .getLayoutManager();
            spanCount = layoutManager.getSpanCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spanCount;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // 弃用最后item
        int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // The strip is widened by dividerSize so it also covers the corner where it meets the
            // vertical strip of the next column.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // 弃用最后item
        int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The strip starts after the child's right margin and spans the child's full height,
            // vertical margins included.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    /**
     * 判断是否是最后一列 （每行的第一个item index = n * spanCount）
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        return (pos + 1) % spanCount == 0;
    }

    /**
     * 判断是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // With 10 items in 3 columns the last row holds 1, so only position 9 counts; with 9 items
        // it holds 3, so positions 6 to 8 count.
        int lastRowSize = childCount % spanCount == 0 ? spanCount : childCount % spanCount;
        return pos >= childCount - lastRowSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Worked example with 3 columns and 10 items: position 9 gets no gap, position 8 gets only
        // a bottom gap because (8 + 1) % 3 is 0, and position 7 gets both right and bottom gaps.
        final int pos = parent.getChildAdapterPosition(view);
        final int spanCount = getSpanCount(parent);

        // The count is the adapter's total, not the number of attached children, so the row and
        // column tests work on adapter positions.
        final int childCount = parent.getAdapter().getItemCount();

        if (pos >= childCount - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (isLastRow(parent, pos, spanCount, childCount)) {
            outRect.set(0, 0, dividerSize, 0);
        } else if (isLastColumn(parent, pos, spanCount, childCount)) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }


    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
