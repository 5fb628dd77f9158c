/*
 * Draws Fresco's image through the attacher's zoom matrix and hands the decoded size and the tap
 * and long-click listeners to the attacher. Each constructor creates the attacher, which installs
 * itself as the view's touch listener.
 */
package cn.garmevio.photo.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A SimpleDraweeView that zooms and pans (pinch, double tap, drag, fling) through its Attacher.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private Attacher attacher;

    public PhotoDraweeView(Context context) {
        super(context);
        attacher = new Attacher(this);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new Attacher(this);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new Attacher(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The zoom matrix goes on top of the canvas state only for this draw; restoreToCount
        // removes it afterwards.
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /** Loads the photo and tells the attacher its size once it is decoded. */
    public void setPhotoUri(Uri uri) {
        // setOldController lets Fresco reuse the current controller instead of building a new one.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Runs once the final image is decoded; the size lets the attacher compute
                        // the fit-centre rectangle, and it also resets any zoom.
                        if (imageInfo != null) {
                            attacher.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Kept by the attacher rather than the view, because the attacher's touch listener
        // consumes every event and the view's own long-click detection never sees the press.
        attacher.setOnLongClickListener(listener);
    }
}
