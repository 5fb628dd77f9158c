package cn.garmevio.photo.view.photodraweeview;

import android.view.View;

/**
 * A tap that lands on the photo; x and y are fractions (0..1) of the displayed photo's width and height.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
