/*
 * Provides a two-thumb range bar: progress is the low end, shown by the white first thumb, and
 * secondProgress is the high end, shown by the orange second thumb. setProgressInternal keeps
 * progress no greater than secondProgress. On ACTION_DOWN, dispatchTouchEvent picks a thumb and
 * remembers it in touchingFirstThumb, so every later move of that gesture drives the same end.
 * updateLayout resizes the primary bar from the low value, moves only the thumb that changed and
 * hands both values to the listener. All views are direct children of this layout, and
 * onSizeChanged redraws once the width is known.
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

public class HorizontalSettingSeekBar extends FrameLayout {

	public interface OnSeekBarChangeListener {
		
		/**
		 * Every change reports both ends, whichever thumb moved.
		 */
		public void onProgressChanged(HorizontalSettingSeekBar seekBar, int progress, int secondProgress, boolean fromUser);
		public void onStartTrackingTouch(HorizontalSettingSeekBar seekBar);
		public void onStopTrackingTouch(HorizontalSettingSeekBar seekBar);
		
	}
	
	private View backgroundView, firstThumbView, secondThumbView;
	private View progressView;
	private View secondaryProgressView;
	private int progress = 0;
	private int secondaryProgress = 0;
	private int max = 100;
	/**
	 * Field initialisers run in order, so this starts at 100, the full upper end of the range;
	 * setMax resets it to the new max.
	 */
	private int secondProgress = max;
	private boolean tracking = false;
	private OnSeekBarChangeListener listener;
	/**
	 * Chosen on ACTION_DOWN and read on each move, so the active thumb cannot switch in the middle
	 * of a drag.
	 */
	private boolean touchingFirstThumb = false; 
	
	public HorizontalSettingSeekBar(Context context) {
		super(context);
		initViews(context);
	}

	public HorizontalSettingSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HorizontalSettingSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Same proportional width as the one-thumb bar: a width of 300, max 100 and a secondary value
	 * of 40 give 120 pixels.
	 */
	private void updateSecondaryLayout() {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth() - paddingLeft - paddingRight;
		if (width <= 0) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)secondaryProgressView.getLayoutParams();
		params.width = width * secondaryProgress / max;
		secondaryProgressView.setLayoutParams(params);
	}
	
	/**
	 * After clamping to 0..max, the moving end is held against the other end so the thumbs may
	 * meet but never cross; the true branch moves the low end.
	 */
	private void setProgressInternal(int progress, boolean fromUser, boolean touchingFirst) {
		if (progress < 0) progress = 0;
		if (progress > max) progress = max;
		if (touchingFirst) {
			/** check able to set left seek bar progress or not*/
			if (progress > secondProgress){
				// With secondProgress 60, dragging the first thumb to 80 stops it at 60.
				progress = secondProgress;
			}
			if (this.progress != progress) {
				this.progress = progress;
				updateLayout(fromUser, touchingFirst);
			}
		}else{
			/** check able to set right seek bar progress or not*/
			if (progress < this.progress){
				// With progress 30, dragging the second thumb to 10 leaves it at 30.
				progress = this.progress;
			}if (this.secondProgress != progress) {
				this.secondProgress = progress;
				updateLayout(fromUser, touchingFirst);
			}
		}
	}
	
	/**
	 * Children are added in drawing order: background, secondary bar, primary bar, then the first
	 * and second thumbs, so where the thumbs overlap the orange second thumb is on top. Both
	 * thumbs start at the left edge with no margin until a layout pass places them.
	 */
	private void initViews(Context context) {
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		backgroundView = new View(context);
		this.addView(backgroundView, params);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFFBCBAB8);
		drawable.setCornerRadius(Utils.getRealPixel2(10));
		backgroundView.setBackgroundDrawable(drawable);
		
		params = new FrameLayout.LayoutParams(0, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		secondaryProgressView = new View(context);
		this.addView(secondaryProgressView, params);
		drawable = new GradientDrawable();
		drawable.setColor(0xFFFF5959);
		drawable.setCornerRadius(Utils.getRealPixel2(10));
		secondaryProgressView.setBackgroundDrawable(drawable);
		
		params = new FrameLayout.LayoutParams(0, Utils.getRealPixel2(6));
		params.gravity = Gravity.CENTER_VERTICAL;
		progressView = new View(context);
		this.addView(progressView, params);
		drawable = new GradientDrawable();
		drawable.setColor(0xFFFF5959);
		drawable.setCornerRadius(Utils.getRealPixel2(10));
		progressView.setBackgroundDrawable(drawable);
		
		// Both thumbs get the same fixed size; setThumbSize later changes only the first.
		params = new FrameLayout.LayoutParams(Utils.getRealPixel2(28), Utils.getRealPixel2(28));
		params.gravity = Gravity.CENTER_VERTICAL;
		firstThumbView = new View(context);
		this.addView(firstThumbView, params);
		
		params = new FrameLayout.LayoutParams(Utils.getRealPixel2(28), Utils.getRealPixel2(28));
		params.gravity = Gravity.CENTER_VERTICAL;
		secondThumbView = new View(context);
		this.addView(secondThumbView, params);
		
		drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setShape(GradientDrawable.OVAL);
		firstThumbView.setBackgroundDrawable(drawable);
		
		drawable = new GradientDrawable();
		drawable.setColor(0xFFFF9E20);
		drawable.setShape(GradientDrawable.OVAL);
		secondThumbView.setBackgroundDrawable(drawable);
		
		setClickable(true);
	}

	private void updateLayout(boolean fromUser, boolean touchingFirst) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth() - paddingLeft - paddingRight;
		if (width > 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressView.getLayoutParams();
			// The primary bar always follows the low end: width 300, progress 25 and max 100 give
			// 75 pixels.
			params.width = width * progress / max;
			progressView.setLayoutParams(params);
			
			// Only the thumb that moved gets a new margin. The first thumb at progress 25 gets
			// (300 - 28) * 25 / 100 = 68; the second thumb at 100 gets 272.
			if (touchingFirst) {
				params = (FrameLayout.LayoutParams)firstThumbView.getLayoutParams();
				params.leftMargin = (width - params.width) * progress / max;
				firstThumbView.setLayoutParams(params);
			} else {
				params = (FrameLayout.LayoutParams)secondThumbView.getLayoutParams();
				params.leftMargin = (width - params.width) * secondProgress / max;
				secondThumbView.setLayoutParams(params);
			}
		}
		// Called even when nothing was laid out because the width was still zero.
		if (listener != null) {
			listener.onProgressChanged(this, progress, secondProgress, fromUser);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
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
			// pick the thumb nearest to the touch point
			if ((int)Math.abs(Math.abs(x) - firstThumbView.getX()) == (int)Math.abs(Math.abs(x) - secondThumbView.getX()) && secondProgress == max) {
				touchingFirstThumb = (secondProgress == max) ? true : false;
			}else{
				// Otherwise the first thumb wins only when it is strictly closer. Other ties, such
				// as both thumbs stacked at 0, go to the second thumb, which can still move right.
				touchingFirstThumb = (Math.abs(Math.abs(x) - firstThumbView.getX()) < (Math.abs(Math.abs(x) - secondThumbView.getX()))) ? true : false;
			}
			
			// Same mapping as the one-thumb bar, x * max / width, compared with the value of the
			// thumb just chosen.
			progress = x * max / width;
			if (progress != (touchingFirstThumb ? this.progress : secondProgress)) {
				if (tracking == false) {
					tracking = true;
					if (listener != null) {
						listener.onStartTrackingTouch(this);
					}
				}
				setProgressInternal(progress, true,touchingFirstThumb);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Unlike ACTION_DOWN there is no change test here, so the start callback can fire on a
			// move that changes nothing; setProgressInternal still skips unchanged values.
			progress = x * max / width;
				if (tracking == false) {
					tracking = true;
					if (listener != null) {
						listener.onStartTrackingTouch(this);
					}
				}
				setProgressInternal(progress, true, touchingFirstThumb);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Stop is sent on every up or cancel; touchingFirstThumb keeps its value until the
			// next press.
			tracking = false;
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
		}
    	
    	return super.dispatchTouchEvent(event);
    }

	/**
	 * Returns only the low end; the private high end reaches callers only through
	 * onProgressChanged.
	 */
	public int getProgress() {
		return progress;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Passing false repositions the second thumb and the primary bar for the new width; the
		// first thumb keeps the margin from its last move.
		updateLayout(false, false);
		updateSecondaryLayout();
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	/**
	 * Opens the range to its full upper end without clamping progress or redrawing.
	 */
	public void setMax(int max) {
		this.max = max;
		secondProgress = max;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setProgressBackground(Drawable bgDrawable) {
		backgroundView.setBackgroundDrawable(bgDrawable);
	}

	public void setProgressDrawable(Drawable progressDrawable) {
		progressView.setBackgroundDrawable(progressDrawable);
	}
	
	/**
	 * Only the three bars change height; both thumbs keep their size.
	 */
	public void setProgressSize(int size) {
		LayoutParams params = (LayoutParams)progressView.getLayoutParams();
		params.height = size;
		progressView.setLayoutParams(params);
		params = (LayoutParams)secondaryProgressView.getLayoutParams();
		params.height = size;
		secondaryProgressView.setLayoutParams(params);
		params = (LayoutParams)backgroundView.getLayoutParams();
		params.height = size;
		backgroundView.setLayoutParams(params);
	}

	public void setSecondaryProgress(int progress) {
		if (progress < 0) progress = 0;
		secondaryProgress = progress > max ? max : progress;
		updateSecondaryLayout();
	}
	
	public void setSecondaryProgressDrawable(Drawable progressDrawable) {
		secondaryProgressView.setBackgroundDrawable(progressDrawable);
	}

	/**
	 * Replaces only the first thumb's drawable; the second keeps its orange oval.
	 */
	public void setThumb(Drawable bgDrawable) {
		firstThumbView.setBackgroundDrawable(bgDrawable);
	}
	
	public void setThumbSize(int width, int height) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)firstThumbView.getLayoutParams();
		params.width = width;
		params.height = height;
		firstThumbView.setLayoutParams(params);
	}
}
