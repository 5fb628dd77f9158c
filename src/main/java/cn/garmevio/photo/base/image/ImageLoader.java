/*
 * Builds Fresco controllers that load a low-resolution request first and replace it with the
 * high-resolution one, optionally decoding both at a given size, and wraps a few pipeline cache
 * operations. Every load and display overload funnels into load(view, low, high, width, height),
 * which builds both requests with buildRequest. The cache helpers and resume go through the
 * pipeline that Fresco.initialize set up, so MyApplication.onCreate or init has to have run first.
 */
package cn.garmevio.photo.base.image;

import android.net.Uri;

import cn.garmevio.photo.MyApplication;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 基于 Fresco 的图片加载：先显示低清图，再换成高清图；给出宽高时按该尺寸解码
 */
public class ImageLoader {

    private static ImageRequest buildRequest(String url, int width, int height) {
        // A null url becomes an empty Uri rather than a NullPointerException.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url));
        // Resizing needs both sides positive: 300x200 decodes at that size, while 300x0 or 0x0
        // decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    public static void load(SimpleDraweeView view, String lowUrl, String highUrl, int width, int height) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(buildRequest(lowUrl, width, height))
                .setImageRequest(buildRequest(highUrl, width, height))
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public static void load(SimpleDraweeView view, String lowUrl, String highUrl) {
        load(view, lowUrl, highUrl, 0, 0);
    }

    public static void loadImage(SimpleDraweeView view, String lowUrl, String highUrl) {
        load(view, lowUrl, highUrl, 0, 0);
    }

    public static void loadImage(SimpleDraweeView view, String lowUrl, String highUrl, int width, int height) {
        load(view, lowUrl, highUrl, width, height);
    }

    public static void loadResizedImage(SimpleDraweeView view, String lowUrl, String highUrl, int width, int height) {
        load(view, lowUrl, highUrl, width, height);
    }

    /**
     * Here url440 is the low-resolution request and url750 the final one.
     */
    public static void display(SimpleDraweeView view, String url440, String url750, int width, int height) {
        load(view, url440, url750, width, height);
    }

    /** 先显示缩略图 thumbUrl，再显示 url */
    public static void displayImages(SimpleDraweeView view, String url, String thumbUrl) {
        // Mind the argument order: thumbUrl is passed as the low-resolution source and url as the
        // final image.
        load(view, thumbUrl, url, 0, 0);
    }

    /** 磁盘缓存中该图片的文件，没有时为 null */
    public static File getCachedFile(Uri uri) {
        // The key is built the same way the pipeline keys encoded images, with a null caller
        // context, so it matches an entry stored for this uri.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        // Null when nothing is cached under the key or the resource is not file-backed.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    /** 磁盘缓存的字节数 */
    public static long getCacheSize() {
        return ImagePipelineFactory.getInstance().getMainFileCache().getSize();
    }

    public static void clearCache() {
        // Clears both the memory and disk caches, unlike clearMemoryCache.
        Fresco.getImagePipeline().clearCaches();
    }

    public static void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void resume() {
        Fresco.getImagePipeline().resume();
    }

    public static void init() {
        // Skips initialization when Fresco is already set up, as MyApplication.onCreate does with
        // its own config, so that config is not replaced.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(MyApplication.getAppContext());
        }
    }
}
