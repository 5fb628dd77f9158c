/*
 * ViewPager that applies the same intercept rule as FixBugRecyclerView, with a 50% ratio, and at
 * construction replaces ViewPager's private fling-velocity threshold by reflection. Every
 * dispatched event first asks the parent not to intercept. On ACTION_MOVE, once an up or cancel
 * has cleared disallowIntercept, the summed absolute movement since ACTION_DOWN decides whether
 * the parent is allowed to take the gesture.
 */
package cn.garmevio.photo.ui.template.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.garmevio.photo.util.ScreenUtils;

import java.lang.reflect.Field;

public class FixBugViewpager extends ViewPager {
    private boolean disallowIntercept = true;
    private float horizontalDistance;
    private float verticalDistance;
    private float lastX;
    private float lastY;
    private Context context;

    public FixBugViewpager(Context context) {
        super(context);
        // context must be assigned before fixScrollVelocity runs, because that method reads it for
        // the dp-to-pixel conversion.
        this.context = context;
        fixScrollVelocity();
    }

    public FixBugViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fixScrollVelocity();
    }

    /**
     * Writes ViewPager's private mMinimumVelocity, the minimum fling speed ViewPager checks before
     * flinging to another page, as 10 dp converted to pixels by ScreenUtils.dpToPx; setAccessible
     * is needed because the field is private to ViewPager.
     */
    private void fixScrollVelocity() {
        Field field = null;
        try {
            field = ViewPager.class.getDeclaredField("mMinimumVelocity");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        field.setAccessible(true);
        try {
            field.setInt(this, ScreenUtils.dpToPx(context,
                    10.0F));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final boolean cond = true;
        getParent().requestDisallowInterceptTouchEvent(cond);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                verticalDistance = horizontalDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                disallowIntercept = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float currentMoveX = ev.getX();
                final float currentMoveY = ev.getY();
                horizontalDistance += Math.abs(currentMoveX - lastX);
                verticalDistance += Math.abs(currentMoveY - lastY);
                lastX = currentMoveX;
                lastY = currentMoveY;

                if (disallowIntercept == false) {
                    // Horizontal wins when vertical travel is under half of horizontal travel: 100
                    // px across with 40 px down keeps the touch here, while 50 px down lets the
                    // parent intercept.
                    if (verticalDistance < horizontalDistance * 0.5) {
                        disallowIntercept = true;
                        getParent().requestDisallowInterceptTouchEvent(cond);
                    } else {
                        disallowIntercept = false;
                        getParent().requestDisallowInterceptTouchEvent(!cond);
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
