/*
 * Provides a vertical seek bar built from four plain child views stacked in a frame: a full-height
 * track, a secondary bar, the primary bar and a round thumb. Progress is an int in 0..max.
 * updateProgressViews and updateSecondaryProgressSize turn it into bar heights and a thumb bottom
 * margin, using the height that remains after vertical padding. Both are rerun from onLayout and
 * onSizeChanged, because before layout that height is zero and nothing gets sized. Touches are
 * read in dispatchTouchEvent, mapped so the bottom is 0 and the top is max, and pass through
 * setProgressInternal, which clamps the value, skips unchanged values and notifies the
 * OnSeekBarChangeListener.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gardenix.lib.utils.Utils;

/**
 * 竖直方向的进度条，用法可参照 android.widget.SeekBar
 */
public class VerticalSeekBar extends FrameLayout {

    /**
     * Kept within 0..max by setProgressInternal. max defaults to 100 and is the divisor in every
     * size computation, so a max of 0 would divide by zero.
     */
    private int progress = 0;
    private int max = 100;
    private int secondaryProgress = 0;
    /**
     * Set on the first progress-changing touch and cleared on UP or CANCEL, so
     * onStartTrackingTouch fires at most once per gesture.
     */
    private boolean tracking = false;
    private View progressView;
    private View thumbView;
    private View secondaryProgressView;
    private View progressBackgroundView;
    private OnSeekBarChangeListener seekBarChangeListener;

    /**
     * Example: height 200 with no padding, secondaryProgress 30, max 100 gives a bar 200*30/100 =
     * 60 px tall. Before layout the length is not positive, so this is skipped and the layout
     * callbacks redo it.
     */
    private void updateSecondaryProgressSize() {
        int paddingTop = this.getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int progressLength = this.getHeight() - paddingTop - paddingBottom;
        if (progressLength > 0) {
            FrameLayout.LayoutParams lp = (LayoutParams) secondaryProgressView.getLayoutParams();
            lp.height = progressLength * secondaryProgress / max;
            secondaryProgressView.setLayoutParams(lp);
        }
    }

    /**
     * Clamps first, so -5 becomes 0 and 150 with max 100 becomes 100. The views and listener are
     * updated only when the stored value actually changes, so setting the current value is silent.
     */
    private void setProgressInternal(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (this.progress != progress) {
            this.progress = progress;
            updateProgressViews(fromUser);        
        }
    }
    public VerticalSeekBar(Context context) {
        super(context);
        initViews(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // The track spans the full height and stays centered; it never changes size with progress.
        LayoutParams lpBg = new LayoutParams(Utils.getRealPixel2(6), LayoutParams.MATCH_PARENT);
        lpBg.gravity = Gravity.CENTER_HORIZONTAL;
        progressBackgroundView = new View(context);
        this.addView(progressBackgroundView, lpBg);
        GradientDrawable progressBackgroundViewDw = new GradientDrawable();
        progressBackgroundViewDw.setColor(0xffbcbab8);
        progressBackgroundViewDw.setCornerRadius(Utils.getRealPixel2(10));
        progressBackgroundView.setBackgroundDrawable(progressBackgroundViewDw);

        // The secondary and primary bars start at height 0 and are anchored to the bottom, so they
        // grow upward. The primary bar is added later and draws over the secondary bar.
        LayoutParams lpSecondary = new LayoutParams(Utils.getRealPixel2(6), 0);
        lpSecondary.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        secondaryProgressView = new View(context);
        this.addView(secondaryProgressView, lpSecondary);
        GradientDrawable secondaryProgressViewDw = new GradientDrawable();
        secondaryProgressViewDw.setColor(0xffff5959);
        secondaryProgressViewDw.setCornerRadius(Utils.getRealPixel2(10));
        secondaryProgressView.setBackgroundDrawable(secondaryProgressViewDw);

        LayoutParams lpProgressView = new LayoutParams(Utils.getRealPixel2(6), 0);
        lpProgressView.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        progressView = new View(context);
        this.addView(progressView, lpProgressView);
        GradientDrawable progressDw = new GradientDrawable();
        progressDw.setColor(0xffff5959);
        progressDw.setCornerRadius(Utils.getRealPixel2(10));
        progressView.setBackgroundDrawable(progressDw);

        // The thumb is added last, so it draws above both bars.
        LayoutParams lpThumbView = new LayoutParams(Utils.getRealPixel2(28), Utils.getRealPixel2(28));
        lpThumbView.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        thumbView = new View(context);
        this.addView(thumbView, lpThumbView);
        GradientDrawable thumbViewDw = new GradientDrawable();
        thumbViewDw.setColor(0xffffffff);
        thumbViewDw.setShape(GradientDrawable.OVAL);
        thumbView.setBackgroundDrawable(thumbViewDw);

        // Clickable, so the DOWN event is reported as handled by super.dispatchTouchEvent and the
        // MOVE and UP events of the gesture keep arriving here.
        this.setClickable(true);
    }

    /**
     * The thumb margin uses the length minus the thumb height, which keeps the thumb inside the
     * track. Example: length 200, thumb 28, progress 50 of 100 gives a bar of 100 and a margin of
     * 172*50/100 = 86. The listener is still called when the length is 0, and on every layout pass
     * with fromUser false.
     */
    private void updateProgressViews(boolean fromUser) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int progressLength = getHeight() - paddingTop - paddingBottom;
        if (progressLength > 0) {
            LayoutParams lpProgressView = (LayoutParams) progressView.getLayoutParams();
            lpProgressView.height = progressLength * progress / max;
            progressView.setLayoutParams(lpProgressView);

            LayoutParams lpThumbView = (LayoutParams) thumbView.getLayoutParams();
            lpThumbView.bottomMargin = (progressLength - lpThumbView.height) * progress / max;
            thumbView.setLayoutParams(lpThumbView);
        }

        if (seekBarChangeListener != null)
            seekBarChangeListener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Clamps y into the padded area, then makes it relative to the top padding.
        int y = (int) event.getY();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int progressLength = this.getHeight() - paddingTop - paddingBottom;
        if (y < paddingTop)
            y = paddingTop;
        if (y > paddingTop + progressLength) {
            y = paddingTop + progressLength;
        }
        y -= paddingTop;

        if (action == MotionEvent.ACTION_DOWN) {
            // Inverts the axis. Example: length 200, y 50, max 100 gives 150*100/200 = 75; the top
            // maps to max and the bottom to 0.
            int newProgress = (progressLength - y) * max / progressLength;
            // Tracking starts only when the value would change, so tapping at the current value
            // sends no onStartTrackingTouch.
            if (newProgress != progress) {
                if (!tracking) {
                    tracking = true;
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStartTrackingTouch(this);
                    }
                }
                setProgressInternal(newProgress, true);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            int newProgress = (progressLength - y) * max / progressLength;
            if (newProgress != progress) {
                if (!tracking) {
                    tracking = true;
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStartTrackingTouch(this);
                    }
                }
                setProgressInternal(newProgress, true);
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // UP or CANCEL always ends tracking and calls onStopTrackingTouch, even when no start
            // was sent in this gesture.
            tracking = false;
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onStopTrackingTouch(this);
            }
        }
        // Passing the event on lets the clickable handling and the children still see it.
        return super.dispatchTouchEvent(event);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateProgressViews(false);
        updateSecondaryProgressSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateProgressViews(false);
        updateSecondaryProgressSize();
    }
    /**
     * Stores the value without re-clamping progress or redrawing; the new max takes effect on the
     * next update.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    public void setProgressBackground(Drawable d) {
        progressBackgroundView.setBackgroundDrawable(d);
    }

    public void setProgressDrawable(Drawable d) {
        progressView.setBackgroundDrawable(d);
    }

    /**
     * Sets the width of the three bars only; the thumb keeps its own size.
     */
    public void setProgressSize(int w) {
        LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
        lp.width = w;
        progressView.setLayoutParams(lp);

        lp = (LayoutParams) secondaryProgressView.getLayoutParams();
        lp.width = w;
        secondaryProgressView.setLayoutParams(lp);

        lp = (LayoutParams) progressBackgroundView.getLayoutParams();
        lp.width = w;
        progressBackgroundView.setLayoutParams(lp);
    }
    
    /**
     * Clamped like progress, but redrawn on every call with no listener notification.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (secondaryProgress < 0) {
            secondaryProgress = 0;
        }
        if (secondaryProgress > max) {
            secondaryProgress = max;
        }
        this.secondaryProgress = secondaryProgress;
        updateSecondaryProgressSize();
    }

    public void setSecondaryProgressDrawable(Drawable d) {
        secondaryProgressView.setBackgroundDrawable(d);
    }

    public void setThumb(Drawable d) {
        thumbView.setBackgroundDrawable(d);
    }

    /**
     * The thumb's bottom margin is recomputed against the new height only on the next
     * updateProgressViews.
     */
    public void setThumbSize(int w, int h) {
        LayoutParams lpThumbView = (LayoutParams) thumbView.getLayoutParams();
        lpThumbView.width = w;
        lpThumbView.height = h;
        thumbView.setLayoutParams(lpThumbView);
    }
    /**
     * onProgressChanged gets fromUser true for touches, and false for setProgress and layout
     * passes.
     */
    public interface OnSeekBarChangeListener {

        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        public void onStartTrackingTouch(VerticalSeekBar seekBar);

        public void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
