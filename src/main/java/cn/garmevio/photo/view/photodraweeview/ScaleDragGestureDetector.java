/*
 * Turns raw touch events into pinch-scale, single-pointer drag and fling callbacks on a
 * GestureListener. handleTouchEvent gives each event first to the platform ScaleGestureDetector,
 * which reports scale steps back through onScale and onScaleEnd. It then updates which pointer is
 * tracked, and finally works out drag deltas and fling velocity from that pointer. The dragging
 * flag, the last position and a VelocityTracker persist from ACTION_DOWN until ACTION_UP or
 * ACTION_CANCEL, so events must arrive in stream order.
 */
package cn.garmevio.photo.view.photodraweeview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Marks that no pointer is tracked; while it is set, the pointer index lookup falls back to
     * pointer id 0.
     */
    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector     scaleDetector;
    private final GestureListener listener;
    /**
     * Distance in pixels that the pointer must move from lastX/lastY before a drag starts, scaled
     * for the screen by ViewConfiguration.
     */
    private final float                    touchSlop;
    /**
     * In pixels per second, the same unit computeCurrentVelocity(1000) produces in
     * handleTouchAction.
     */
    private final float                    minFlingVelocity;

    private boolean dragging;
    /**
     * Pointer id rather than index, because indices shift when other fingers go up or down while
     * the id stays fixed.
     */
    private int     activePointerId    = INVALID_POINTER_ID;
    /**
     * Index of activePointerId within the current event, recomputed for every event by
     * handlePointerAction before any coordinates are read.
     */
    private int     activePointerIndex = 0;
    private VelocityTracker mVelocityTracker;
    /**
     * Position of the tracked pointer at ACTION_DOWN or at the last reported drag step; onDrag
     * deltas are measured from here.
     */
    float                  lastX;
    float                  lastY;

    public ScaleDragGestureDetector(Context context, GestureListener listener) {

        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scaleFactor = detector.getScaleFactor();

        // Returning false means this step is not consumed, so the detector keeps measuring from
        // the last consumed span instead of passing a broken factor on.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;
        // The factor is relative to the previous consumed step, so 1.05 means the span grew by 5%
        // since then.
        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepts every scale gesture the detector recognises.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * If reading the active index throws, for example when findPointerIndex found no pointer and
     * returned -1, the first pointer's x is used instead.
     */
    private float getPointerX(MotionEvent ev) {
        float x = 0;
        try {
            x = MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            x = ev.getX();
        }
        return x;
    }

    private float getPointerY(MotionEvent ev) {
        float y = 0;
        try {
            y = MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            y = ev.getY();
        }
        return y;
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first, so a pinch step is reported before the same
        // move is handled as a drag.
        scaleDetector.onTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        // Pointer bookkeeping runs before touch handling, so getPointerX and getPointerY read the
        // index that is valid for this event.
        handlePointerAction(action, ev);
        handleTouchAction(action, ev);
        return true;
    }

    private void handlePointerAction(final int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The first finger down becomes the tracked pointer for the whole gesture.
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
            // When the tracked finger lifts while others remain, tracking moves to index 1 if
            // index 0 lifted, otherwise to index 0. lastX and lastY move to that finger so the
            // next move does not report a jump the size of the gap between the fingers.
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    lastX = MotionEventCompat.getX(ev, newPointerIndex);
                    lastY = MotionEventCompat.getY(ev, newPointerIndex);
                }
                break;
        }
        // Recomputed for every action; with no tracked pointer it looks up id 0.
        activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
    }

    private void handleTouchAction(final int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new tracker is taken for each gesture and released at ACTION_UP or
                // ACTION_CANCEL.
                mVelocityTracker = VelocityTracker.obtain();
                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(ev);
                }

                lastX = getPointerX(ev);
                lastY = getPointerY(ev);

                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getPointerX(ev);
                final float y = getPointerY(ev);

                final float dx = x - lastX;
                final float dy = y - lastY;

                // lastX and lastY stay at the down point until the slop is passed, so small moves
                // add up. Example: slop 8, dx 6 and dy 6 give about 8.49, so the drag starts and
                // the whole (6, 6) is reported at once.
                if (!dragging)
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;

                if (dragging) {
                    listener.onDrag(dx, dy);

                    lastX = x;
                    lastY = y;

                    // The tracker only records moves made while dragging, plus the down and up
                    // events.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A fling is only considered after a drag; a tap or a pinch without a drag never
                // flings.
                if (dragging && null != mVelocityTracker) {
                    lastX = getPointerX(ev);
                    lastY = getPointerY(ev);

                    // Velocity in pixels per second
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);

                    final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();

                    // Fling once either velocity component reaches the minimum fling velocity
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // Both velocities are negated, so a finger moving right at 1200 px/s
                        // arrives as vX = -1200.
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }

                // The tracker is released after every up, whether or not a fling fired.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                break;
        }
    }
}
