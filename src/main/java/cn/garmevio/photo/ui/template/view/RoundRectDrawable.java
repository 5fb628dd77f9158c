/*
 * Fills its bounds with a solid, anti-aliased rounded rectangle with a 4 dp corner radius, then
 * paints square patches over three corners so only the bottom-left corner stays rounded. setBounds
 * mirrors the bounds into rect, and draw reads rect.
 */
package cn.garmevio.photo.ui.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import cn.garmevio.photo.util.DensityUtils;

public class RoundRectDrawable extends Drawable {
    private Paint paint;
    private float radius;
    private RectF rect;

    public RoundRectDrawable(Context context){
        radius = DensityUtils.dpToPx(context, 4);
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffff5722"));
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        rect.set(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // The top strip squares the top-left and top-right corners and the right strip squares the
        // bottom-right one; both strips start at canvas coordinate 0. For example, bounds
        // 0,0,200,100 with an 8 px radius give strips 0,0,200,8 and 192,0,200,100.
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRect(0, 0, rect.right, radius, paint);
        canvas.drawRect(rect.right - radius, 0, rect.right, rect.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
