package cn.garmevio.photo.view.photodraweeview;

import uk.co.senab.photoview.gestures.OnGestureListener;

/**
 * What ScaleDragGestureDetector reports: the drag, fling and scale callbacks of photoview's
 * OnGestureListener, plus the end of a pinch.
 */
public interface GestureListener extends OnGestureListener {

    void onScaleEnd();
}
