package cn.garmevio.photo.ui.photo.browse;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

/**
 * Fetches a work's photos into Fresco's disk cache ahead of paging, so the pages open at once.
 */
public class ImagePreloader {

    public static void preload(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
            }
        }
    }
}
