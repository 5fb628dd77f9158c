/*
 * Sizes and places each child from the matching cell of a LayoutPlan, so child i takes cell i's
 * bounds. setIrreWrap stores the plan and asks for a new pass. onMeasure then writes the cell
 * sizes into the children's layout params before FrameLayout measures them, and onLayout puts each
 * child at its cell's bounds.
 */
package cn.garmevio.photo.view.irregular;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IrregularLayout extends FrameLayout {

    private LayoutPlan irreWrap;

    public IrregularLayout(Context context) {
        super(context);
    }

    public IrregularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IrregularLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = this.getChildCount();

        if (this.irreWrap != null && childCount != 0) {
            // The loop stops at the smaller of the child and cell counts; with 4 children and 3
            // cells, i runs 0 to 2 and the fourth child keeps its own params.
            for (int i = 0; i < childCount && this.irreWrap.getCells().size() >= i + 1; i++) {
                GridCell cell = this.irreWrap.getCells().get(i);

                int left = cell.getBounds().left;
                int right = cell.getBounds().right;
                int top = cell.getBounds().top;
                int bottom = cell.getBounds().bottom;

                // Bounds (0, 0, 250, 250) give 250 by 250 params, which super.onMeasure then
                // reads.
                this.getChildAt(i).getLayoutParams().width = right - left;
                this.getChildAt(i).getLayoutParams().height = bottom - top;
            }

            this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        if (this.irreWrap != null && childCount != 0) {
            for (int i = 0; i < childCount && this.irreWrap.getCells().size() >= i + 1; i++) {
                GridCell cell = this.irreWrap.getCells().get(i);

                int left = cell.getBounds().left;
                int right = cell.getBounds().right;
                int top = cell.getBounds().top;
                int bottom = cell.getBounds().bottom;

                // Children without a cell, and all children when no plan is set, are not placed by
                // this method.
                this.getChildAt(i).layout(left, top, right, bottom);
            }
        }
    }

    public void setIrreWrap(LayoutPlan irreWrap) {
        this.irreWrap = irreWrap;
        // The new plan only takes effect once both passes run again.
        requestLayout();
    }

}
