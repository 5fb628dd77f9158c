/*
 * Draws a grey pie wedge that shrinks from a full disc to nothing over a given duration and then
 * notifies a TimeOverListener. startProgress animates a value from 360 down to 0 and stores its
 * negative as the sweep angle. onDraw paints that wedge starting at the top, at -90 degrees, and
 * onSizeChanged fits the wedge's bounds to the view width.
 */
package cn.garmevio.photo.ui.ad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.photo.util.DensityUtils;

/**
 * 倒计时控件
 */
public class CountdownView extends View {

    public void setTimeOverListener(TimeOverListener timeOverListener) {
        this.timeOverListener = timeOverListener;
    }

    private TimeOverListener timeOverListener; //监听器
    private Paint rPaint;
    private int rWidth;
    private RectF rRectF;
    private float startAngle = -90f;
    /**
     * Sweep angle in degrees. It is negative, so the wedge runs counterclockwise from the top, and
     * its start value of -360 draws a full disc before startProgress is called.
     */
    private float progress = -360f;
    private String rColor = "#ffa3a3a3";
    private ValueAnimator animator;

    public CountdownView(Context context) {
        super(context);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Inset of 2 dp converted to pixels, which onSizeChanged uses to keep the wedge off the
        // view's edges.
        rWidth = DensityUtils.dipToPx(getContext(), 2);
        rPaint = new Paint();
        rPaint.setColor(Color.parseColor(rColor));
        rPaint.setAntiAlias(true);
        rRectF = new RectF();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int center = getWidth() / 2;
        int inleft = center - rWidth / 2;

        // The bounding square spans center ± (center - rWidth/2). For a 100 px wide view with
        // rWidth 4, that is 2 to 98 on both axes. Only the width is read, so the height is taken
        // to equal it.
        rRectF.set(center - inleft, center - inleft, center + inleft, center + inleft);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rRectF, startAngle, progress, true, rPaint);
    }

    /**
     * 启动动画
     */
    public void startProgress(long duration) {
        // A call while the animator is running is ignored, so the countdown cannot restart midway.
        // A finished animator is replaced by a new one.
        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(360, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    // The animator goes from 360 to 0, so progress goes from -360 to 0 and the
                    // wedge shrinks. postInvalidate schedules the redraw.
                    progress = -(float) animation.getAnimatedValue();
                    postInvalidate();
                    // The listener fires only when the sweep reaches exactly 0, which happens on
                    // the animator's final frame because a ValueAnimator ends on its end value.
                    if (Math.abs(progress) <= 0.0f) {
                        if (timeOverListener != null) timeOverListener.timeOver();
                    }
                }
            });

            animator.setDuration(duration);
            animator.start();

        }
    }

    public interface TimeOverListener {
        void timeOver();
    }
}
