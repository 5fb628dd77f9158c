/*
 * RecyclerView whose upward scroll check also answers true when the first child's top lies above
 * the view's top edge, even if the base check says it cannot scroll up.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 向上方向上，第一个子View顶部超出可见区域时也视为可以滚动
 */
public class FixVerticalRecyclerView extends RecyclerView {
    public FixVerticalRecyclerView(Context context) {
        super(context);
    }

    public FixVerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixVerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        //true代表可以向上滚动
        if (direction < 1) {
            boolean original = super.canScrollVertically(direction);
            // Example: the base check says false but the first child's top is -5, so the result is
            // true. Directions of 1 and above use the base check unchanged.
            return !original && getChildAt(0) != null && getChildAt(0).getTop() < 0 || original;
        }

        return super.canScrollVertically(direction);
    }
}
