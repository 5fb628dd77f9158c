/*
 * Wraps an inflated layout holding one PhotoDraweeView and loads photos into it by uri string.
 */
package cn.garmevio.photo.view.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;

/**
 * One page of the photo pagers: a full-size PhotoDraweeView (id item_photopager_drawee).
 */
public class DraweeItemView extends FrameLayout {

    private PhotoDraweeView photoView;

    public DraweeItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_photopager, this, true);
        photoView = (PhotoDraweeView) findViewById(R.id.item_photopager_drawee);
    }

    public void setUri(String uri) {
        // Clears zoom and pan left from the previous photo before the next one loads, since
        // setScale(1.0) rebuilds the matrix. A null uri is passed on as null.
        photoView.setScale(1.0f);
        photoView.setPhotoUri(uri == null ? null : Uri.parse(uri));
    }

    public PhotoDraweeView getPhotoView() {
        return photoView;
    }
}
