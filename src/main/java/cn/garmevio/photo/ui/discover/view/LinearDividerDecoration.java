/*
 * Separates the items of a linear RecyclerView by a gap of dividerSize pixels, one dp unless
 * changed, and draws a transparent strip in each gap. The orientation, checked on construction,
 * picks both the offsets and the drawing. Vertical lists get a gap below every item and a strip
 * across the padded width. Horizontal lists get a gap after every item plus one before the first,
 * and a strip down the padded height. Each strip adds the child's translation so it moves with an
 * animated item.
 */
package cn.garmevio.photo.ui.discover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    private ColorDrawable divider;
    private int dividerSize;
    private int orientation;

    /**
     * setOrientation runs here so an invalid value throws before the decoration can be attached.
     */
    public LinearDividerDecoration(Context context, int orientation) {
        this.dividerSize = dp2px(context, 1f);
        this.divider = new ColorDrawable(Color.TRANSPARENT);
        setOrientation(orientation);
    }

    /**
     * Changes both the reserved gap and the drawn strip; the value is in pixels, not dp.
     */
    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any exception from the helpers, such as one from a missing adapter, is printed and
        // leaves outRect as it was passed in.
        try {
            switch (orientation) {
            case LinearLayoutManager.HORIZONTAL:
                offsetsHorizontal(outRect, view, parent);
                break;
            case LinearLayoutManager.VERTICAL:
                offsetsVertical(outRect, view, parent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void offsetsHorizontal(Rect outRect, View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With an empty adapter no offset is set.
        if (parent.getAdapter().getItemCount() == 0) {
            return;
        }

        // Only the first item gets a leading gap, so a row of n items uses n + 1 gaps.
        if (position == 0) {
            outRect.set(dividerSize, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    private void offsetsVertical(Rect outRect, View view, RecyclerView parent) {
        parent.getChildAdapterPosition(view);
        if (parent.getAdapter().getItemCount() == 0) {
            return;
        }

        // Every item, the last included, gets the same bottom gap.
        outRect.set(0, 0, 0, dividerSize);
    }

    public static int dp2px(Context context, float dipValue) {
        // Rounds to the nearest pixel: at density 1.5, one dp gives 1.5 + 0.5 = 2.0, so 2 pixels.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
