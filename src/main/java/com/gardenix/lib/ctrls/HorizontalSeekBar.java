/*
 * Draws a one-thumb horizontal seek bar out of plain Views: an inset container holding a
 * background bar, a secondary bar and a primary bar, with a round thumb laid over it. Every change
 * of the primary value goes through setProgressInternal. It clamps the value to 0..max and, on a
 * real change, has updateLayout resize the primary bar, move the thumb's left margin and tell the
 * listener. dispatchTouchEvent turns the touch x inside the padding into a progress value and
 * wraps the changes in start and stop tracking callbacks. Sizes can only be computed once the view
 * has a width, so onSizeChanged reapplies both stored values after measurement.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gardenix.lib.utils.Utils;

public class HorizontalSeekBar extends FrameLayout {

	/**
	 * Callbacks for value changes and touch gestures; fromUser is true only for changes made by
	 * dispatchTouchEvent.
	 */
	public interface OnSeekBarChangeListener {
		
		public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser);
		public void onStartTrackingTouch(HorizontalSeekBar seekBar);
		public void onStopTrackingTouch(HorizontalSeekBar seekBar);
		
	}
	
	private View backgroundView;
	private View progressView;
	private View thumbView;
	private View secondaryProgressView;
	private int progress = 0;
	private int secondaryProgress = 0;
	private int max = 100;
	/**
	 * Set on the first changing touch of a gesture and cleared on up or cancel, so
	 * onStartTrackingTouch fires at most once per gesture.
	 */
	private boolean tracking = false;
	private OnSeekBarChangeListener listener;
	/**
	 * Applied as the left and right margin of the bar container and subtracted in updateLayout's
	 * bar width. Only the margin constructor sets it before initViews reads it; the other
	 * constructors leave it at 0.
	 */
	private int margin = 0;
	
	public HorizontalSeekBar(Context context) {
		super(context);
		initViews(context);
	}

	public HorizontalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public HorizontalSeekBar(Context context, int margin) {
		super(context);
		this.margin = margin;
		initViews(context);
	}
	
	/**
	 * Sizes the secondary bar in proportion to secondaryProgress: an inner width of 300 with max
	 * 100 and a value of 50 gives 150 pixels. It returns early before measurement or when max is
	 * not positive, which also keeps the division from dividing by zero.
	 */
	private void updateSecondaryLayout() {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth() - paddingLeft - paddingRight;
		if (width <= 0 || max <= 0) {
			return;
		}
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)secondaryProgressView.getLayoutParams();
		params.width = width * secondaryProgress / max;
		secondaryProgressView.setLayoutParams(params);
	}
	
	/**
	 * Clamps to 0..max, so 130 with max 100 becomes 100. An unchanged value returns without layout
	 * or a listener call, so dragging within the same step reports nothing.
	 */
	private void setProgressInternal(int progress, boolean fromUser) {
		if (progress < 0) progress = 0;
		if (progress > max) progress = max;
		if (this.progress != progress) {
			this.progress = progress;
			updateLayout(fromUser);
		}
	}
	
	private void initViews(Context context) {
		// The container spans the full width minus the margins, is as tall as the bars and is
		// centred vertically. The bars are added to it in drawing order, so the primary bar paints
		// over the secondary bar, which paints over the background.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = margin;
		params.rightMargin = margin;
		FrameLayout progressContainer = new FrameLayout(context);
		this.addView(progressContainer, params);
		
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		backgroundView = new View(context);
		progressContainer.addView(backgroundView, params);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFFBCBAB8);
		drawable.setCornerRadius(Utils.getRealPixel2(10));
		backgroundView.setBackgroundDrawable(drawable);
		
		// The secondary and primary bars start zero wide and only get a width from the update
		// methods once the view is measured.
		params = new FrameLayout.LayoutParams(0, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		secondaryProgressView = new View(context);
		progressContainer.addView(secondaryProgressView, params);
		drawable = new GradientDrawable();
		drawable.setColor(0xFFFF5959);
		drawable.setCornerRadius(Utils.getRealPixel2(10));
		secondaryProgressView.setBackgroundDrawable(drawable);
		
		params = new FrameLayout.LayoutParams(0, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		progressView = new View(context);
		progressContainer.addView(progressView, params);
		drawable = new GradientDrawable();
		drawable.setColor(0xFFFF5959);
		drawable.setCornerRadius(Utils.getRealPixel2(10));
		progressView.setBackgroundDrawable(drawable);
		
		
		
		params = new FrameLayout.LayoutParams(Utils.getRealPixel2(28), Utils.getRealPixel2(28));
		params.gravity = Gravity.CENTER_VERTICAL;
		thumbView = new View(context);
		// The thumb is a direct child added after the container, so it draws above the bars and
		// its left margin counts from this view's padding, not from the inset container.
		this.addView(thumbView, params);
		drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setShape(GradientDrawable.OVAL);
		thumbView.setBackgroundDrawable(drawable);
		// Being clickable makes the inherited onTouchEvent accept ACTION_DOWN, so this view keeps
		// receiving the move, up and cancel events that dispatchTouchEvent reads.
		setClickable(true);
	}

	private void updateLayout(boolean fromUser) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth() - paddingLeft - paddingRight;
		if (width > 0 && max > 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressView.getLayoutParams();
			// The bar is always at least half the thumb wide. With width 300, a 28-pixel thumb,
			// margin 0, progress 50 and max 100 it is (300 - 14) * 50 / 100 + 14 = 157; at
			// progress 0 it is 14. Multiplying before dividing keeps integer precision.
			params.width = (width - (thumbView.getLayoutParams().width / 2 + margin * 2)) * progress / max + (thumbView.getLayoutParams().width / 2);
			progressView.setLayoutParams(params);
			params = (FrameLayout.LayoutParams)thumbView.getLayoutParams();
			// The margin runs from 0 to the width minus the thumb width, so the thumb never leaves
			// the bar: (300 - 28) * 50 / 100 = 136, and 272 at max.
			params.leftMargin = (width - params.width) * progress / max;
			thumbView.setLayoutParams(params);
		}
		// The listener is called even when the view is not yet measured and nothing was laid out.
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before the children and the inherited handler see the event. x is clamped to the
		// padded track and shifted so that 0 is its left end; with padding 10, a touch at 5 gives
		// 0.
		int action = event.getAction();
		int x = (int)event.getX();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth() - paddingLeft - paddingRight;
		int progress;
		if (x < paddingLeft) {
			x = paddingLeft;
		}
		if (x > width + paddingLeft) {
			x = width + paddingLeft;
		}
		x -= paddingLeft;
		if (action == MotionEvent.ACTION_DOWN) {
			// Maps the position to a value: x 150 on a 300-pixel track with max 100 gives 50. A
			// press at the current value changes nothing and sends no start callback.
			progress = x * max / width;
			if (progress != this.progress) {
				if (tracking == false) {
					tracking = true;
					if (listener != null) {
						listener.onStartTrackingTouch(this);
					}
				}
				setProgressInternal(progress, true);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			progress = x * max / width;
			if (progress != this.progress) {
				if (tracking == false) {
					tracking = true;
					if (listener != null) {
						listener.onStartTrackingTouch(this);
					}
				}
				setProgressInternal(progress, true);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Stop is reported on every up or cancel, even when no start was sent for the gesture.
			tracking = false;
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
		}
    	
    	// Passing the event on lets the clickable FrameLayout consume it, which keeps the rest of
    	// the gesture coming to this method.
    	return super.dispatchTouchEvent(event);
    }
	
	public int getMax() {
		return max;
	}
	
	public int getProgress() {
		return progress;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Only now is the width known, so progress values set before layout get drawn here. This
		// also reports the primary value to the listener with fromUser false, even if it is
		// unchanged.
		updateLayout(false);
		updateSecondaryLayout();
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	/**
	 * The new max neither clamps nor redraws the current values; it applies from the next
	 * progress, touch or size change.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		setProgressInternal(progress, false);
	}

	public void setProgressBackground(Drawable bgDrawable) {
		backgroundView.setBackgroundDrawable(bgDrawable);
	}

	public void setProgressDrawable(Drawable progressDrawable) {
		progressView.setBackgroundDrawable(progressDrawable);
	}
	
	/**
	 * Resizes the heights of the three bars and their container; the thumb keeps its size.
	 */
	public void setProgressSize(int size) {
		// These casts hold because every child was added with FrameLayout.LayoutParams, which is
		// what the inherited name LayoutParams refers to here.
		LayoutParams params = (LayoutParams)progressView.getLayoutParams();
		params.height = size;
		progressView.setLayoutParams(params);
		params = (LayoutParams)secondaryProgressView.getLayoutParams();
		params.height = size;
		secondaryProgressView.setLayoutParams(params);
		params = (LayoutParams)backgroundView.getLayoutParams();
		params.height = size;
		backgroundView.setLayoutParams(params);
		View container = (View)progressView.getParent();
		params = (LayoutParams)container.getLayoutParams();
		params.height = size;
		container.setLayoutParams(params);
	}

	/**
	 * Clamped like the primary value, but redrawn on every call and never reported to the
	 * listener.
	 */
	public void setSecondaryProgress(int progress) {
		if (progress < 0) progress = 0;
		secondaryProgress = progress > max ? max : progress;
		updateSecondaryLayout();
	}
	
	public void setSecondaryProgressDrawable(Drawable progressDrawable) {
		secondaryProgressView.setBackgroundDrawable(progressDrawable);
	}

	public void setThumb(Drawable bgDrawable) {
		thumbView.setBackgroundDrawable(bgDrawable);
	}
	
	/**
	 * Only stores the size. updateLayout reads the thumb width, so bar and thumb positions catch
	 * up at the next progress or size change.
	 */
	public void setThumbSize(int width, int height) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)thumbView.getLayoutParams();
		params.width = width;
		params.height = height;
		thumbView.setLayoutParams(params);
	}
}
