/*
 * Draws a rounded border around a FrameLayout and clips the child content to the area inside it.
 * Each onDraw pass fills the view with a zero-alpha colour, strokes a rounded rectangle inset by
 * the stroke width, then clips the canvas to the inner rounded area and fills it with the stored
 * background colour. The framework draws children after onDraw on the same canvas, so they stay
 * inside that area. The stroke width is kept inside the padding, so both setPadding and
 * setStrokeWidth add it on top of the caller's values. The other setters only store values, which
 * apply at the next draw.
 */
package cn.garmevio.photo.view.stroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带边框绘制的FrameLayout
 */
public class StrokeFrameLayout extends FrameLayout {

    /** 描边颜色 */
    private int strokeColor;
    /** 背景颜色 */
    private int backgroundColor;
    /** 内容区域外圆角半径，设置为0后没有圆角效果 */
    private int radius = 0;
    /** 描边宽度 */
    private int strokeWidth = 0;

    private PaintFlagsDrawFilter drawFilter;

    private Paint strokePaint;
    private Path strokePath;
    private RectF strokeRect;

    private Paint fillPaint;
    private Path clipPath;
    private RectF boundsRect;

    public StrokeFrameLayout(Context context) {
        super(context);
        init();
    }

    public StrokeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; clearing this flag makes the border and clip drawing
        // run.
        setWillNotDraw(false);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        boundsRect = new RectF();
        clipPath = new Path();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        // Stroke style outlines the path instead of filling it.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeRect = new RectF();
        strokePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawStroke(canvas);
        // Order matters: clipContent insets boundsRect in place, so drawBackground must reset it
        // first, and the clip comes last so it stays on the canvas for the children.
        clipContent(canvas);
    }

    /**
     * 绘制描边
     *
     * @param canvas 绘制的画布
     */
    private void drawStroke(Canvas canvas) {
        //设置描边绘制的矩形区域，四边各向内缩进一个描边宽度
        strokeRect.set(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);
        //设置描边的宽度
        strokePaint.setStrokeWidth(strokeWidth);
        //设置描边的颜色
        strokePaint.setColor(strokeColor);
        //将圆角矩形添加为描边路径
        strokePath.reset();
        // With stroke width w the path's centre line sits w in from each edge and the stroke
        // spreads w/2 to each side, so the visible outline runs from w/2 to 3w/2 inside the view.
        strokePath.addRoundRect(strokeRect, radius, radius, Path.Direction.CW);
        //绘制描边路径
        canvas.drawPath(strokePath, strokePaint);
    }

    /**
     * 绘制背景
     *
     * @param canvas 绘制的画布
     */
    private void drawBackground(Canvas canvas) {
        //设置背景绘制的矩形区域
        boundsRect.set(0f, 0f, getMeasuredWidth(), getMeasuredHeight());
        //设置背景的颜色
        fillPaint.setColor(0x00000000);
        //绘制矩形
        canvas.drawRect(boundsRect, fillPaint);
    }

    /**
     * 裁剪子内容
     *
     * @param canvas 绘制的画布
     */
    private void clipContent(Canvas canvas) {
        //将裁剪路径的起点坐标移动为考虑边框宽度之后的起点坐标
        clipPath.reset();
        clipPath.moveTo(strokeWidth, strokeWidth);
        //依然使用背景绘制的矩形区域，但是需要裁剪掉边框宽度
        boundsRect.inset(strokeWidth, strokeWidth);
        //将圆角矩形添加为裁剪路径
        clipPath.addRoundRect(boundsRect, radius, radius, Path.Direction.CW);
        //关闭路径
        clipPath.close();
        //设置画布的剪裁区域
        canvas.clipPath(clipPath);
        //设置背景的颜色
        fillPaint.setColor(backgroundColor);
        //绘制矩形
        canvas.drawRect(boundsRect, fillPaint);
    }

    public void setStrokeWidth(int strokeWidth) {
        int oldStrokeWidth = this.strokeWidth;
        this.strokeWidth = strokeWidth;
        // Replaces the earlier stroke width held in the padding with the new one: padding 0 and
        // width 4 gives 4, and calling again with 4 still gives 4.
        setPaddingInternal(this.strokeWidth - oldStrokeWidth + getPaddingLeft(),
                this.strokeWidth - oldStrokeWidth + getPaddingTop(),
                this.strokeWidth - oldStrokeWidth + getPaddingRight(),
                this.strokeWidth - oldStrokeWidth + getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every requested padding is raised by the current stroke width so children stay off the
        // border: setPadding(8, 8, 8, 8) with width 4 gives 12 on each side.
        setPaddingInternal(strokeWidth + left,
                strokeWidth + top,
                strokeWidth + right,
                strokeWidth + bottom);
    }

    private void setPaddingInternal(int left, int top, int right, int bottom) {
        // Goes straight to the base setter, bypassing the override that would add the stroke width
        // a second time.
        super.setPadding(left, top, right, bottom);
    }

    public void setRadius(int radius) {
        // Corner radius shared by the stroke and the clip; takes effect on the next draw.
        this.radius = radius;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only stored for the inner fill in clipContent; the base background is left unchanged and
        // no redraw is requested.
        this.backgroundColor = backgroundColor;
    }
}
