/*
 * Keeps horizontal drags inside this RecyclerView and, for mostly vertical drags, tells the parent
 * it may intercept again. Every dispatched event first asks the parent not to intercept. The
 * gesture direction is then judged from the summed absolute movement since the last ACTION_DOWN.
 * That check only runs while disallowIntercept is false, which first happens after an ACTION_UP or
 * ACTION_CANCEL. Once a drag is judged horizontal, the flag stays true and the check is skipped
 * until the next up or cancel.
 */
package cn.garmevio.photo.ui.template.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixBugRecyclerView extends RecyclerView {
    /**
     * Starts true, so the direction check in ACTION_MOVE is skipped during the first gesture;
     * ACTION_DOWN does not reset it.
     */
    private boolean disallowIntercept = true;
    private float horizontalDistance;
    private float verticalDistance;
    private float lastX;
    private float lastY;

    public FixBugRecyclerView(Context context) {
        super(context);
    }

    public FixBugRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixBugRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
                    // Horizontal wins when vertical travel is under 60% of horizontal travel: 100
                    // px across and 50 px down keeps the touch here, while 100 px across and 70 px
                    // down lets the parent intercept.
                    if (verticalDistance < horizontalDistance * 0.6) {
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
