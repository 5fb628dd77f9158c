/*
 * Loads an image URI into a SimpleDraweeView through Fresco, with a postprocessor that blurs the
 * decoded bitmap. loadBlurred builds the request and swaps in a new controller. Fresco then calls
 * BlurPostprocessor.process with the source bitmap and a destination of the same size. The blur
 * comes from shrinking the source by SCALE and drawing it back up with bitmap filtering.
 */
package cn.garmevio.photo.ui.user.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 把图片模糊后显示：先缩小再放大绘制，得到柔和的模糊效果
 */
public class BlurredAvatarLoader {
    /** 缩小的倍数，越大越模糊 */
    private static final int SCALE = 12;

    public void loadBlurred(Uri uri, SimpleDraweeView view) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new BlurPostprocessor())
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    private static class BlurPostprocessor extends BasePostprocessor {
        @Override
        public void process(Bitmap dest, Bitmap source) {
            // A 600×480 source shrinks to 50×40. The floor of 1 keeps very small images from
            // producing a zero-sized bitmap.
            int w = Math.max(1, source.getWidth() / SCALE);
            int h = Math.max(1, source.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // A null source rect draws the whole small bitmap stretched over the destination, and
            // bitmap filtering smooths the enlargement instead of leaving blocks.
            new Canvas(dest).drawBitmap(small, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), paint);
            // The intermediate bitmap is freed at once; only the destination is kept.
            small.recycle();
        }

        @Override
        public String getName() {
            return "BlurPostprocessor";
        }
    }
}
