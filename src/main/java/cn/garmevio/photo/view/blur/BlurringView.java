/*
 * Fakes a frosted-glass panel. On each draw it renders the blurred view into a bitmap one eighth
 * of this view's size, offset by the difference between the two views' positions so that only the
 * part under this view is captured. It then blurs that small bitmap with two box passes, stretches
 * it back over the view and paints a translucent white tint on top. The bitmap and its canvas are
 * kept between draws and rebuilt only when the scaled size changes. The blur is recomputed only
 * when this view itself draws.
 */
package cn.garmevio.photo.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the part of another view (setBlurredView) that lies under it, with a
 * light tint: the view is drawn at 1/8 scale, box-blurred and scaled back up.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 2;

    private View blurredView;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && getWidth() > 0 && getHeight() > 0) {
            // The minimum of 1 keeps the bitmap valid for views narrower or shorter than 8 pixels;
            // for example, 1080 by 300 gives a 135 by 37 bitmap.
            int w = Math.max(1, getWidth() / DOWNSAMPLE);
            int h = Math.max(1, getHeight() / DOWNSAMPLE);
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            }
            // Clearing to white each time stops the previous frame from showing through
            // transparent parts of the blurred view.
            bitmap.eraseColor(Color.WHITE);
            bitmapCanvas.save();
            // Scaling comes before translating, so the offset is given in full-size pixels and
            // shrunk by the scale. getX and getY are positions within each view's parent, so the
            // offset is right only when both views share a parent coordinate space.
            bitmapCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            bitmapCanvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
            blurredView.draw(bitmapCanvas);
            bitmapCanvas.restore();
            boxBlur(bitmap);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        // The tint is drawn even with no blurred view, and the view then shows as plain
        // translucent white; an alpha of 0xAA is 170 out of 255.
        canvas.drawColor(0xAAFFFFFF);
    }

    /** One horizontal and one vertical box pass. */
    private static void boxBlur(Bitmap bitmap) {
        // Each pass averages up to 5 pixels (radius 2) along one axis: the first pass runs
        // horizontally and the second vertically.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int r = 0, g = 0, b = 0, n = 0;
                    for (int d = -RADIUS; d <= RADIUS; d++) {
                        int sx = pass == 0 ? x + d : x;
                        int sy = pass == 0 ? y : y + d;
                        // Neighbours outside the bitmap are skipped and n counts only the pixels
                        // used, so edges are not darkened; at x = 0 only 3 pixels are averaged.
                        if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
                            continue;
                        }
                        int c = px[sy * w + sx];
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                    // Color.rgb makes the pixel opaque, so the source alpha is dropped.
                    out[y * w + x] = Color.rgb(r / n, g / n, b / n);
                }
            }
            // Swapping the arrays makes the second pass read the first pass's output, and leaves
            // the final result in px after two passes.
            int[] t = px;
            px = out;
            out = t;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}
