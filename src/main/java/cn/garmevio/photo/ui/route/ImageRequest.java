/*
 * Fresco controller listener that, when the main image fails to load, makes the given
 * SimpleDraweeView load a fallback URI instead.
 */
package cn.garmevio.photo.ui.route;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 图片加载失败时改为加载备用图片
 */
public class ImageRequest extends BaseControllerListener<ImageInfo> {

    private SimpleDraweeView imageView;
    private String fallbackUri;

    public ImageRequest(SimpleDraweeView imageView,String fallbackUri){
        this.imageView = imageView;
        this.fallbackUri = fallbackUri;
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        // A null or empty fallback leaves the failed view as it is, after the parent's failure
        // handling has run.
        if(!TextUtils.isEmpty(fallbackUri)){
            imageView.setImageURI(Uri.parse(fallbackUri));
        }
    }
}
