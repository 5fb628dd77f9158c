/*
 * Turns a downward drag, made while the content is at its top, into a header stretch.
 * onInterceptTouchEvent takes over the gesture once the finger has moved down past the touch slop.
 * onTouchEvent then turns the drag into a stretch of half the finger distance and hands it to
 * pullHeaderToZoom. On release, restoreHeader animates the stretch back to zero through the same
 * method. The two touch methods share beingDragged, zooming, initialY and lastY.
 */
package cn.garmevio.photo.ui.user.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉时拉伸头部的容器：内容在顶部时向下拖动，头部按拖动距离变高，松手后恢复原高度。
 * 子类提供内容是否在顶部、以及如何改变头部高度。
 */
public abstract class PullToZoomBase extends FrameLayout {
    /** 拖动距离与拉伸距离之比 */
    private static final float FRICTION = 2.0f;

    public interface OnPullListener {
        /** 拉伸距离，向下拉为负数 */
        void onPullOffsetChanged(int offset);

        void onPullReleased();
    }

    private OnPullListener onPullListener;
    private boolean parallax = true;
    private boolean zooming = false;
    /**
     * Set only in onInterceptTouchEvent and cleared on a new down and on release. onTouchEvent
     * handles moves only while it is true.
     */
    private boolean beingDragged = false;
    private float initialY;
    private float lastY;
    private final int touchSlop;
    /**
     * Kept so that a new release can cancel a restore that is still running.
     */
    private ValueAnimator restoreAnimator;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullZoomListener(OnPullListener listener) {
        this.onPullListener = listener;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public boolean isParallax() {
        return parallax;
    }

    public boolean isZooming() {
        return zooming;
    }

    /** 内容是否已滚动到顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 头部拉伸到原高度加上distance */
    protected abstract void pullHeaderToZoom(int distance);

    /** 当前的拉伸距离 */
    protected abstract int getZoomDistance();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is not updated while the drag is below the slop, so dy is the total
                // downward distance since the down event, not the latest step.
                float dy = ev.getY() - lastY;
                if (isReadyForPullStart() && dy > touchSlop) {
                    lastY = ev.getY();
                    // Moving the start point here keeps the slop distance out of the stretch, so
                    // the header starts growing from zero instead of jumping.
                    initialY = lastY;
                    beingDragged = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child list.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false lets the touch go elsewhere when the content is not at its top.
                // Returning true keeps the following moves coming here.
                if (!isReadyForPullStart()) {
                    return false;
                }
                initialY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    // Only downward drags count. Dragging 100px down gives initialY - lastY =
                    // -100, which divided by FRICTION 2 is an offset of -50 and a 50px stretch.
                    // Dragging above the start point clamps to 0, which puts the header back at
                    // its original height.
                    int offset = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
                    zooming = offset != 0;
                    pullHeaderToZoom(-offset);
                    if (onPullListener != null) {
                        onPullListener.onPullOffsetChanged(offset);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A drag that never left zero stretch skips both the animation and the release
                    // callback.
                    if (zooming) {
                        restoreHeader();
                        if (onPullListener != null) {
                            onPullListener.onPullReleased();
                        }
                        zooming = false;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void restoreHeader() {
        if (restoreAnimator != null) {
            // Cancelling first stops an older animation from writing heights at the same time as
            // the new one.
            restoreAnimator.cancel();
        }
        // Starts from the subclass's current stretch, so the header shrinks from where the finger
        // left it and reaches 0 in 200 ms.
        restoreAnimator = ValueAnimator.ofInt(getZoomDistance(), 0);
        restoreAnimator.setDuration(200);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullHeaderToZoom((Integer) animation.getAnimatedValue());
            }
        });
        restoreAnimator.start();
    }
}
