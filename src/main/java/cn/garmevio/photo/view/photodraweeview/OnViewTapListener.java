package cn.garmevio.photo.view.photodraweeview;

import android.view.View;

/**
 * A tap anywhere on the view; x and y are in view pixels.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
