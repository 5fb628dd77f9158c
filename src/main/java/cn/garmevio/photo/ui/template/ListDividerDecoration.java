/*
 * Adds spacing around RecyclerView items and paints a divider into that space, for lists laid out
 * horizontally or vertically. The orientation chosen in the constructor or in setOrientation picks
 * the path: onDraw paints a band after each visible child, and getItemOffsets reserves the gap
 * that band sits in. dividerSize sets both the band thickness and the reserved gap. skipEdge only
 * changes the offsets for horizontal lists.
 */
package cn.garmevio.photo.ui.template;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Thickness in pixels of both the painted band and the reserved gap; the constructor sets it
     * to 1dp.
     */
    private int dividerSize;
    private ColorDrawable divider;
    private int orientation;

    /**
     * For horizontal lists, when true, the first item also gets a gap on its left and every item
     * gets one on its right; when false, each item after the first gets a gap on its left.
     */
    private boolean skipEdge;

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} for the given orientation.
     *
     * @param context  current context, it will be used to access resources.
     * @param orientation divider orientation. Should be {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
     */
    public ListDividerDecoration(Context context, int orientation) {
        // For example, on a screen with density 2.75, dpToPx gives (int)(2.75 + 0.5) = 3 pixels.
        this.dividerSize = dpToPx(context, 1); //默认1dp
        this.divider = new ColorDrawable(Color.TRANSPARENT);
        setOrientation(orientation);
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setSkipEdge(boolean skipEdge) {
        this.skipEdge = skipEdge;
    }


    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws, so
        // orientation always holds one of them.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * Spans the parent's width inside its padding and paints a band of height dividerSize directly
     * under each attached child's bottom margin.
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the child's Y translation keeps the band attached to the item while it is
            // animated or moved.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * The side-by-side counterpart of drawVertical: paints a band of width dividerSize just right
     * of each child's right margin, spanning the parent's height inside its padding.
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adds the X translation so the band follows the child during animations.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * For a HORIZONTAL orientation the offsets go on the left or right of items; for VERTICAL they
     * go on the bottom. An exception here, such as from a missing adapter, is printed and outRect
     * stays as RecyclerView passed it.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        try {
            switch (orientation) {
                case LinearLayoutManager.HORIZONTAL:
                    getVerticalItemOffsets(outRect, view, parent);
                    break;
                case LinearLayoutManager.VERTICAL:
                    getHorizontalItemOffsets(outRect, view, parent);
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the adapter reports no items, so outRect is left as it was.
     */
    private void getVerticalItemOffsets(Rect outRect, View view, RecyclerView parent) {
        final int itemPosition = parent.getChildAdapterPosition(view);

        final int childCount = parent.getAdapter().getItemCount();
        if (childCount == 0) return;

        if (skipEdge) {
            applyEdgeOffsets(itemPosition, outRect);
        } else {
            applyStartOffset(itemPosition, outRect);
        }
    }

    /**
     * Item 0 gets no gap; every later item gets dividerSize on its left, so the gaps fall only
     * between items.
     */
    private void applyStartOffset(int itemPosition, Rect outRect) {
        if (itemPosition == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(dividerSize, 0, 0, 0);
        }
    }

    /**
     * With dividerSize 3, item 0 gets (3,0,3,0) and later items get (0,0,3,0), which leaves a 3px
     * gap at both outer ends and between items.
     */
    private void applyEdgeOffsets(int itemPosition, Rect outRect) {
        if (itemPosition == 0) {
            outRect.set(dividerSize, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * Every item, including the last, gets a gap of dividerSize below it, which matches the band
     * drawVertical paints under each child.
     */
    private void getHorizontalItemOffsets(Rect outRect, View view, RecyclerView parent) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        final int childCount = parent.getAdapter().getItemCount();

        if (childCount == 0) return;

        outRect.set(0, 0, 0, dividerSize);
    }


    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel by adding 0.5
     * before truncating.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

}
