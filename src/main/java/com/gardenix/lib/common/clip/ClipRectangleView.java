/*
 * A rectangular crop view: its clip box is as wide as the screen, its height is width /
 * aspectRatio, and it is centred in the view. updateMatrix fits the bitmap so it covers the box.
 * onLayout fixes the box edges that onDraw and the border checks read. During gestures,
 * movingCheckBorder and zoomingCheckBorder pull translateX and translateY back so the image always
 * covers the box. createImage redraws the source with the current scale and offset into an output
 * bitmap that maps the box onto it.
 */
package com.gardenix.lib.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.gardenix.lib.utils.Utils;

public class ClipRectangleView extends ClipView {

    /**
     * Width divided by height. The clip* edges below are view coordinates that only onLayout sets.
     */
    private float aspectRatio;
    private float clipLeft;
    private float clipRight;
    private float clipTop;
    private float clipBottom;

    /**
     * Only this constructor sets the ratio and the clip size; the AttributeSet constructors leave
     * both unset.
     */
    public ClipRectangleView(Context context, float ratio) {
        super(context);
        aspectRatio = ratio;
        updateSizes();
    }

    public ClipRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ClipRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: a screen width of 1080 and a ratio of 1.5 give a clip height of 720; the float
     * division is truncated.
     */
    private void updateSizes() {
        clipWidth = Utils.getScreenW();
        clipHeight = (int) (clipWidth / aspectRatio);
    }

    @Override
    protected void updateMatrix() {
        // Returns until the view has a height, because the centring below needs view size.
        if (viewHeight == 0) {
            return;
        }
        scaledHeight = srcBitmap.getHeight();
        scaledWidth = srcBitmap.getWidth();
        bitmapWidth = (int) scaledWidth;
        bitmapHeight = (int) scaledHeight;
        // Scale the bitmap so it covers the whole clip area, then centre it in the view
        if (scaledHeight * clipWidth > scaledWidth * clipHeight) {
            minScale = (clipWidth / scaledWidth);
        } else {
            minScale = (clipHeight / scaledHeight);
        }
        currentScale = minScale;
        scaledHeight = (bitmapHeight * currentScale);
        scaledWidth = (bitmapWidth * currentScale);
        translateY = (viewHeight + 0) / 2 - scaledHeight / 2f;
        translateX = (viewWidth / 2 - scaledWidth / 2f);
        // Zoom is limited to six times the cover scale.
        maxScale = (6 * minScale);
        matrix.reset();
        matrix.postScale(currentScale, currentScale);
        matrix.postTranslate(translateX, translateY);
    }

    @Override
    public Bitmap createImage(int outputSize) {
        // Example: outputSize 540 over a clip width of 1080 gives scale 0.5. The offsets are the
        // image position relative to the box's top-left corner, shrunk by the same factor.
        float scale = (float) outputSize / clipWidth;
        float scaleRedraw = currentScale * scale;
        int offsetX = (int) ((translateX - ((viewWidth - clipWidth) / 2)) * scale);
        int offsetY = (int) ((translateY - ((viewHeight + 0 - clipHeight) / 2)) * scale);

        // This reuses the shared matrix, so the on-screen transform is replaced by the output
        // transform.
        matrix.reset();
        matrix.postScale(scaleRedraw, scaleRedraw);
        matrix.postTranslate(offsetX, offsetY);

        // The height is truncated; with a ratio of 1.5, outputSize 540 gives 360.
        Bitmap bitmap = Bitmap.createBitmap(outputSize, (int) (outputSize / aspectRatio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(srcBitmap, matrix, null);
        return bitmap;
    }

    /**
     * Keeps the image edges outside the box. The left edge stays at or left of clipLeft, the right
     * edge (translateX + imageWidth) at or beyond clipRight, the top at or above clipTop, and the
     * bottom at or below clipBottom. imageWidth and imageHeight are the current scaled sizes.
     */
    @Override
    public void movingCheckBorder(float imageWidth, float imageHeight) {
        if (translateX > (viewWidth - clipWidth) / 2) {
            translateX = (viewWidth - clipWidth) / 2;
        } else if (translateX < -(imageWidth - viewWidth) - (viewWidth - clipWidth) / 2) {
            translateX = -(imageWidth - viewWidth + (viewWidth - clipWidth) / 2);
        }
        if (translateY > (viewHeight + 0 - clipHeight) / 2) {
            translateY = (viewHeight + 0 - clipHeight) / 2;
        } else if (translateY < -(imageHeight - clipBottom)) {
            translateY = -(imageHeight - clipBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The reset clears the xfermode left on paint by the previous frame, so the first
        // drawBitmap draws normally.
        paint.reset();
        paint.setAntiAlias(true);
        if (bitmapLoaded) {
            canvas.drawBitmap(srcBitmap, matrix, paint);
            canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);

            // Redraw the bitmap undimmed inside the clip rectangle
            canvas.saveLayer(0, 0, viewWidth, viewHeight, null, layerFlags);
            canvas.drawRect(clipLeft, clipTop, clipRight, clipBottom, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(srcBitmap, matrix, paint);

            canvas.restore();
            canvas.drawRect(clipLeft, clipTop, clipRight, clipBottom, borderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: a 1080×1920 view with a 1080×720 box gives left 0, right 1080, top 600, bottom
        // 1320.
        clipLeft = (viewWidth - clipWidth) / 2;
        clipRight = (clipLeft + clipWidth);
        clipTop = ((viewHeight + 0 - clipHeight) / 2);
        clipBottom = (clipTop + clipHeight);
    }

    /**
     * The same limits as movingCheckBorder, but each correction is followed by updateZoom with the
     * gesture values.
     */
    @Override
    public void zoomingCheckBorder(float cx, float cy, float sx, float sy, float x, float y, double angle,
                                   float imageWidth, float imageHeight) {
        if (translateX > (viewWidth - clipWidth) / 2) {
            translateX = (viewWidth - clipWidth) / 2;
            updateZoom(cx, cy, sx, sy, x, y, angle);
        } else if (translateX < -(imageWidth - viewWidth) - (viewWidth - clipWidth) / 2) {
            translateX = -(imageWidth - viewWidth + (viewWidth - clipWidth) / 2);
            updateZoom(cx, cy, sx, sy, x, y, angle);
        }
        if (translateY > (viewHeight + 0 - clipHeight) / 2) {
            translateY = (viewHeight + 0 - clipHeight) / 2;
            updateZoom(cx, cy, sx, sy, x, y, angle);
        } else if (translateY < -(imageHeight - clipBottom)) {
            translateY = -(imageHeight - clipBottom);
            updateZoom(cx, cy, sx, sy, x, y, angle);
        }
    }
}
