/*
 * A round crop view whose circle has radius cropSize and is centred in the view. updateMatrix
 * scales the bitmap's shorter side to the diameter and centres it. The border checks keep the
 * image covering the circle's bounding square. createImage renders that square into a square
 * output bitmap. clipWidth and clipHeight hold the radius, so the code doubles them wherever the
 * diameter is needed.
 */
package com.gardenix.lib.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.gardenix.lib.utils.Utils;

public class ClipRoundView extends ClipView {
    /**
     * Circle radius in pixels; the diameter is cropSize * 2.
     */
    private final int cropSize = Utils.getRealPixel2(355);

    public ClipRoundView(Context context) {
        super(context);
    }

    public ClipRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void updateMatrix() {
        if (viewHeight == 0) {
            return;
        }
        scaledHeight = srcBitmap.getHeight();
        scaledWidth = srcBitmap.getWidth();
        bitmapWidth = (int) scaledWidth;
        bitmapHeight = (int) scaledHeight;
        // Scale the bitmap so its shorter side fills the circle's diameter, then centre it in the view
        if (scaledHeight > scaledWidth) {
            minScale = (clipWidth * 2 / scaledWidth);
        } else {
            minScale = (clipHeight * 2 / scaledHeight);
        }
        currentScale = minScale;
        scaledHeight = (bitmapHeight * currentScale);
        scaledWidth = (bitmapWidth * currentScale);
        translateY = (viewHeight + 0) / 2 - scaledHeight / 2f;
        translateX = (viewWidth / 2 - scaledWidth / 2f);
        maxScale = (6 * minScale);
        matrix.reset();
        matrix.postScale(currentScale, currentScale);
        matrix.postTranslate(translateX, translateY);
    }

    /**
     * Both fields are set to the radius value, not the diameter.
     */
    @Override
    protected void updateBounds() {
        super.updateBounds();
        clipWidth = Utils.getRealPixel2(355);
        clipHeight = Utils.getRealPixel2(355);
    }

    @Override
    public Bitmap createImage(int outputSize) {
        // Maps the diameter onto outputSize; for example, outputSize 355 with a diameter of 710
        // gives scale 0.5. The offsets are measured from the top-left corner of the circle's
        // bounding square.
        float scale = (float) outputSize / (cropSize * 2);
        float scaleRedraw = currentScale * scale;
        int offsetX = (int) ((translateX - ((viewWidth - cropSize * 2) / 2)) * scale);
        int offsetY = (int) ((translateY - ((viewHeight + 0 - cropSize * 2) / 2)) * scale);

        matrix.reset();
        matrix.postScale(scaleRedraw, scaleRedraw);
        matrix.postTranslate(offsetX, offsetY);

        // Square output with no circular mask: the corners outside the circle still contain image.
        Bitmap bitmap = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(srcBitmap, matrix, null);
        return bitmap;
    }

    /**
     * The horizontal limits match the rectangle view but use the diameter. The lower vertical
     * limit keeps translateY + imageHeight at or below viewHeight/2 + cropSize, the bottom of the
     * circle.
     */
    @Override
    public void movingCheckBorder(float imageWidth, float imageHeight) {
        if (translateX > (viewWidth - clipWidth * 2) / 2) {
            translateX = (viewWidth - clipWidth * 2) / 2;
        } else if (translateX < -(imageWidth - viewWidth) - (viewWidth - clipWidth * 2) / 2) {
            translateX = -(imageWidth - viewWidth + (viewWidth - clipWidth * 2) / 2);
        }
        if (translateY > (viewHeight + 0 - clipHeight * 2) / 2) {
            translateY = (viewHeight + 0 - clipHeight * 2) / 2;
        } else if (translateY < -(imageHeight - cropSize - viewHeight / 2 - 0)) {
            translateY = -(imageHeight - cropSize - viewHeight / 2 - 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.reset();
        paint.setAntiAlias(true);
        if (bitmapLoaded) {
            canvas.drawBitmap(srcBitmap, matrix, paint);
            canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);

            // Redraw the bitmap undimmed inside the clip circle
            canvas.saveLayer(0, 0, viewWidth, viewHeight, null, layerFlags);
            // Centred in the view with radius cropSize, matching the centring in updateMatrix.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2 + 0, cropSize, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(srcBitmap, matrix, paint);

            canvas.restore();
            canvas.drawCircle(viewWidth / 2, viewHeight / 2 + 0, cropSize, borderPaint);
        }
    }

    /**
     * The same limits as movingCheckBorder, with updateZoom called after each correction.
     */
    @Override
    public void zoomingCheckBorder(float cx, float cy, float sx, float sy, float x, float y, double angle,
                                   float imageWidth, float imageHeight) {
        if (translateX > (viewWidth - clipWidth * 2) / 2) {
            translateX = (viewWidth - clipWidth * 2) / 2;
            updateZoom(cx, cy, sx, sy, x, y, angle);
        } else if (translateX < -(imageWidth - viewWidth) - (viewWidth - clipWidth * 2) / 2) {
            translateX = -(imageWidth - viewWidth + (viewWidth - clipWidth * 2) / 2);
            updateZoom(cx, cy, sx, sy, x, y, angle);
        }
        if (translateY > (viewHeight + 0 - clipHeight * 2) / 2) {
            translateY = (viewHeight + 0 - clipHeight * 2) / 2;
            updateZoom(cx, cy, sx, sy, x, y, angle);
        } else if (translateY < -(imageHeight - cropSize - viewHeight / 2 - 0)) {
            translateY = -(imageHeight - cropSize - viewHeight / 2 - 0);
            updateZoom(cx, cy, sx, sy, x, y, angle);
        }
    }
}
