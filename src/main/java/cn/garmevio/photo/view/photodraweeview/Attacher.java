/*
 * Keeps a zoom-and-pan matrix for one PhotoDraweeView and updates it from touch gestures. onTouch
 * feeds each event to a scale/drag detector and a tap detector; their callbacks change the matrix,
 * and each change passes through checkAndDisplay, which clamps the photo against the view and
 * redraws. Animated zooms and flings run as runnables posted to the view, one step per frame.
 * update has to be given the decoded photo size, or the whole view is taken as the photo's base
 * rectangle.
 */
package cn.garmevio.photo.view.photodraweeview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;

import uk.co.senab.photoview.scrollerproxy.ScrollerProxy;

/**
 * Zoom and pan for a PhotoDraweeView. Fresco draws the photo fit-centred in the view; this keeps an
 * extra matrix that the view concatenates before drawing, fed by ScaleDragGestureDetector (pinch and
 * drag), photoview's ScrollerProxy (fling) and a platform GestureDetector (taps, double tap, long press).
 */
public class Attacher implements GestureListener, View.OnTouchListener {

    /**
     * Which horizontal edges of the photo rest on the view's edges after the last bounds check;
     * onDrag uses it to hand drags back to the parent.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private static final long ZOOM_DURATION = 200L;

    /**
     * Double tap cycles through these three, and setScale refuses anything outside
     * minScale..maxScale.
     */
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;

    private final PhotoDraweeView view;
    private final Matrix matrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer for reading the matrix in getScale.
     */
    private final float[] values = new float[9];
    private final ScaleDragGestureDetector scaleDragDetector;
    private final GestureDetector gestureDetector;

    /**
     * -1 until update; getDisplayRect then falls back to the whole view.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private int scrollEdge = EDGE_BOTH;
    private FlingRunnable currentFling;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public Attacher(PhotoDraweeView view) {
        this.view = view;
        scaleDragDetector = new ScaleDragGestureDetector(view.getContext(), this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(Attacher.this.view);
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float x = e.getX(), y = e.getY();
                // Cycle: below midScale goes to midScale, below maxScale to maxScale, otherwise
                // back to minScale; e.g. 1.0 goes to 1.75, 2.0 to 3.0, 3.0 to 1.0. The tap point
                // is the zoom focus.
                if (scale < midScale) {
                    setScale(midScale, x, y, true);
                } else if (scale < maxScale) {
                    setScale(maxScale, x, y, true);
                } else {
                    setScale(minScale, x, y, true);
                }
                return true;
            }
        });
        // The attacher takes over all touch handling of the view.
        view.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** The photo's own size, once Fresco knows it; until then the whole view counts as the photo. */
    public void update(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // A new size makes the old zoom meaningless, so any fling is stopped and the matrix
        // cleared.
        resetMatrix();
    }

    public Matrix getDrawMatrix() {
        return matrix;
    }

    public float getScale() {
        matrix.getValues(values);
        // Length of the matrix's x-axis column, which stays the zoom factor even if the matrix
        // also rotates; a plain scale by 2 gives 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale) {
        setScale(scale, view.getWidth() / 2f, view.getHeight() / 2f, false);
    }

    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        // Out-of-range values are silently ignored, e.g. setScale(5) with maxScale 3.
        if (scale < minScale || scale > maxScale) {
            return;
        }
        if (animate) {
            // The animation starts from the current scale and keeps the pan it already has.
            view.post(new ZoomRunnable(getScale(), scale, focusX, focusY));
        } else {
            // Matrix.setScale replaces the whole matrix, dropping any pan; the bounds check then
            // re-centres or clamps.
            matrix.setScale(scale, scale, focusX, focusY);
            checkAndDisplay();
        }
    }

    private void resetMatrix() {
        cancelFling();
        matrix.reset();
        checkAndDisplay();
    }

    /** The photo's base rectangle (fit-centre, as Fresco draws it), mapped through the zoom matrix. */
    private RectF getDisplayRect() {
        // Content area inside the padding, where Fresco fits the photo.
        float vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (imageWidth > 0 && imageHeight > 0 && vw > 0 && vh > 0) {
            // Fit-centre: the smaller ratio makes the whole photo fit. E.g. a 1000x500 photo in a
            // 1080x1920 view: s = min(1.08, 3.84) = 1.08, giving 1080x540 at top (1920 - 540) / 2
            // = 690.
            float s = Math.min(vw / imageWidth, vh / imageHeight);
            float w = imageWidth * s, h = imageHeight * s;
            float left = view.getPaddingLeft() + (vw - w) / 2f, top = view.getPaddingTop() + (vh - h) / 2f;
            displayRect.set(left, top, left + w, top + h);
        } else {
            displayRect.set(0, 0, view.getWidth(), view.getHeight());
        }
        // Returns the shared displayRect, overwritten by every call, so callers use the result
        // before calling again.
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplay() {
        checkMatrixBounds();
        view.invalidate();
    }

    /** Keeps the photo centred while smaller than the view, and its edges on the view's edges once larger. */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        float height = rect.height(), width = rect.width();
        float viewHeight = view.getHeight(), viewWidth = view.getWidth();
        float dx = 0, dy = 0;
        // A photo no taller than the view is centred; a taller one with a gap above moves up, with
        // a gap below moves down. E.g. the 540-high photo at top 690 in a 1920 view needs dy = 690
        // - 690 = 0.
        if (height <= viewHeight) {
            dy = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // Horizontal works the same way and also records scrollEdge: EDGE_BOTH when the photo
        // fits, EDGE_LEFT or EDGE_RIGHT when that edge has just been pinned to the view, EDGE_NONE
        // when both edges lie outside.
        if (width <= viewWidth) {
            dx = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            dx = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        // The correction is applied after whatever change came before, so each change ends inside
        // these bounds.
        matrix.postTranslate(dx, dy);
    }

    private boolean onSingleTap(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        if (photoTapListener != null) {
            RectF rect = getDisplayRect();
            if (rect.contains(x, y)) {
                // Fractions of the displayed rectangle; with the rectangle 0..1080 by 690..1230, a
                // tap at (540, 960) gives (0.5, 0.5).
                photoTapListener.onPhotoTap(view, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
                return true;
            }
        }
        // Reached for taps outside the photo, or for any tap when no photo listener is set; the
        // result is false even then.
        if (viewTapListener != null) {
            viewTapListener.onViewTap(view, x, y);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = v.getParent();
                if (parent != null) {
                    // Keeps the parent pager from taking the gesture; onDrag gives it back at an
                    // edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A finger landing stops a running fling.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch released below minScale springs back, zooming about the photo's centre.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    v.post(new ZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
                }
                break;
        }
        scaleDragDetector.handleTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event, so the view's own click and long-click handling never run and the
        // GestureDetector supplies them instead.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags reported during a pinch are ignored; only onScale moves the matrix then.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        matrix.postTranslate(dx, dy);
        checkAndDisplay();
        // At the photo's edge a further pull belongs to the pager.
        ViewParent parent = view.getParent();
        // scrollEdge was just refreshed by checkAndDisplay. The parent gets the gesture when the
        // photo fits the width, when it rests on its left edge and the finger moves right by at
        // least 1 px, or on its right edge and the finger moves left.
        if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Each fling gets a fresh runnable, kept in currentFling so ACTION_DOWN can cancel it.
        currentFling = new FlingRunnable();
        currentFling.fling((int) velocityX, (int) velocityY);
        view.post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in stops once the scale reaches maxScale, though one step may pass it (2.9 times
        // 1.1 gives 3.19); zooming out is always allowed, and onScaleEnd or ACTION_UP bring scales
        // below minScale back.
        if (getScale() < maxScale || scaleFactor < 1f) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplay();
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < minScale) {
            RectF rect = getDisplayRect();
            // Same spring-back as on ACTION_UP.
            view.post(new ZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
        }
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private class ZoomRunnable implements Runnable {
        private final float focusX, focusY, from, to;
        /**
         * The animation clock starts when the runnable is created, not when it first runs.
         */
        private final long start = System.currentTimeMillis();
        private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        ZoomRunnable(float from, float to, float focusX, float focusY) {
            this.from = from;
            this.to = to;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            // Progress from 0 to 1 over ZOOM_DURATION ms.
            float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) ZOOM_DURATION);
            float scale = from + interpolator.getInterpolation(t) * (to - from);
            // The matrix holds an absolute scale, so each step posts the ratio to the current one;
            // e.g. going from 1 to 1.75, at t = 0.5 the target is 1.375 and from 1.2 the factor is
            // about 1.146.
            float factor = scale / getScale();
            matrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplay();
            // Reposts until t reaches 1, so the last frame lands exactly on the target scale.
            if (t < 1f) {
                view.postOnAnimation(this);
            }
        }
    }

    private class FlingRunnable implements Runnable {
        private final ScrollerProxy scroller = ScrollerProxy.getScroller(view.getContext());
        private int currentX, currentY;

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            int viewWidth = view.getWidth(), viewHeight = view.getHeight();
            // Scroller coordinates are the photo's offset into its rectangle, the negatives of its
            // left and top; e.g. a 2160-wide rectangle at left -300 in a 1080 view starts at 300
            // with range 0..1080.
            int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis on which the photo fits gets a zero-width range, so the fling cannot
                // move it.
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            // No fling is started when the start already equals the maximum on both axes.
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // A cancelled fling stops here on its next frame.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX(), newY = scroller.getCurrY();
                // Offsets grow as the photo moves left or up, so the matrix moves by old minus
                // new; e.g. x going from 300 to 350 shifts the photo 50 px left. checkAndDisplay
                // then clamps.
                matrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplay();
                currentX = newX;
                currentY = newY;
                view.postOnAnimation(this);
            }
        }
    }
}
