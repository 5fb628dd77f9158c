/*
 * A horizontal slider with one evenly spaced stop per label, where the user drags a bitmap thumb
 * and on release it snaps to a stop. setItems stores the labels and derives sideOffset, which
 * pulls the end stops inward so the longer end label fits. setCurSel turns an index into the
 * thumb's x position, so it runs again from onSizeChanged once the width is known. Touch handling
 * moves thumbX and sets the selection on release, and onDraw paints the track, stops, labels and
 * thumb from that shared state. With fewer than two items it behaves as a plain View.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class SliderSwitcher extends View {
	private VelocityTracker velocityTracker = null;
	private Paint paint = new Paint();
	private Paint textPaint = new Paint();
	private Rect thumbRect = new Rect();
	private Rect textBounds = new Rect();
	/**
	 * Side of the square the thumb bitmap is drawn into; the track and dots are centred vertically
	 * inside this height and the labels sit below it.
	 */
	private int thumbSize = Utils.getRealPixel2(56);
	private int dotSize = Utils.getRealPixel2(28);
	private int textOffset = Utils.getRealPixel2(5);
	private int trackHeight = Utils.getRealPixel2(6);
	/**
	 * Centre x of the thumb in view pixels, kept between the first and last stop while dragging.
	 */
	private int thumbX = thumbSize/2;
	/**
	 * Extra inset of both end stops, derived in setItems; 0 when the end labels are narrower than
	 * the thumb.
	 */
	private int sideOffset = 0;
	private Bitmap sliderBitmap;
	private String[] items;
	private int curSel = 0;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	
	public SliderSwitcher(Context context) {
		super(context);
		init(context);
	}

	public SliderSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SliderSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private int dpToPx (float dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel.
		return (int) (dp * scale + 0.5f);
	}
	
    private void init(Context context) {
		sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dw_sliderswitcher_slider);
		textPaint.setColor(0xff999999);
		textPaint.setTextSize(dpToPx(13));
		
    	final ViewConfiguration configuration = ViewConfiguration.get(context);
    	minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    	maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    	// Being clickable makes the base touch handling accept the down event, so the move and up
    	// events keep arriving here.
    	setClickable(true);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (items == null || items.length < 2) ret = super.dispatchTouchEvent(ev);
		else {
	    	// The tracker is obtained on the first event of a gesture and recycled on up or
	    	// cancel, so each gesture starts with fresh velocity data.
	    	if (velocityTracker == null) {
	            velocityTracker = VelocityTracker.obtain();
	        }
		    velocityTracker.addMovement(ev);
			
			int viewWidth = getWidth();
			int action = ev.getAction();
			int x = (int) ev.getX();
			switch (action) {
			// A down event alone does not move the thumb; it jumps to the finger on the first
			// move.
			case MotionEvent.ACTION_MOVE:
				thumbX = x;
				if (thumbX < sideOffset + thumbSize / 2) thumbX = sideOffset + thumbSize / 2;
				if (thumbX > viewWidth - thumbSize / 2 - sideOffset) thumbX = viewWidth - thumbSize / 2 - sideOffset;
				invalidate();
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Distance between the first and last stop; with width 600, thumb 56 and no side
				// offset that is 544, so three items give itemWidth 272.
				int dis = getWidth() - thumbSize - sideOffset * 2;
				int itemWidth = dis / (items.length - 1);
				int futureX = x;

		    	// Velocity is measured in pixels per 100 ms, then clamped to half a stop so a
		    	// fling shifts the landing point by at most half a stop before rounding.
		    	velocityTracker.computeCurrentVelocity(100, maxFlingVelocity);
				int xVelocity = (int)velocityTracker.getXVelocity();
				if (xVelocity > itemWidth / 2) xVelocity = itemWidth / 2;
				if (xVelocity < -itemWidth / 2) xVelocity = -itemWidth / 2;
				if (Math.abs(xVelocity) > minFlingVelocity) futureX += xVelocity;
				
				//-----set curSel--------------
				int newSel = Math.round((float)(futureX - thumbSize / 2 - sideOffset) / itemWidth);
	    		if (newSel >= items.length) newSel = items.length - 1;
	    		if (newSel < 0) newSel = 0;
		    	// On a fast release that landed more than one stop away from the old selection,
		    	// the result is pulled one stop back toward it; from 0 to 3 it becomes 2.
		    	if (Math.abs(xVelocity) > Utils.getRealPixel2(40)) {
		    		if (curSel - newSel > 1) newSel++;
		    		if (curSel - newSel < -1) newSel--;
		    	}
				if (newSel >= items.length) newSel = items.length - 1;
				setCurSel(newSel < 0 ? 0 : newSel);
				
				//---recycle velocityTracker---
		        if (velocityTracker != null) {
		        	velocityTracker.recycle();
		        	velocityTracker = null;
		        }
				
				invalidate();
				break;
			}
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	public int getCurSel() {
		return curSel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items == null || items.length <= 1) super.onDraw(canvas);
		else {
			int viewWidth = getWidth();
			int trackMargin = sideOffset;
			int cx;
			int cy;
			int left;
			int top;
			int right;
			int bottom;
			
			paint.setColor(0xffe6e6e6);
			paint.setStyle(Paint.Style.FILL);
			// Track bar centred on the thumb's vertical middle, spanning from the first stop's
			// centre to the last; filled first, then outlined.
			canvas.drawRect(thumbSize / 2 + trackMargin, (thumbSize-trackHeight)/2, viewWidth-thumbSize/2 - trackMargin, (thumbSize-trackHeight)/2 + trackHeight, paint);
			paint.setColor(0xffdddddd);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(thumbSize / 2 + trackMargin, (thumbSize-trackHeight)/2, viewWidth-thumbSize/2 - trackMargin, (thumbSize-trackHeight)/2 + trackHeight, paint);

			paint.setColor(0xffe6e6e6);
			paint.setStyle(Paint.Style.FILL);
			float dotGap = (float)(viewWidth-thumbSize - trackMargin * 2) / (items.length - 1);
			float dotPos = thumbSize / 2 + trackMargin;
			cy = thumbSize / 2;
			for (int i=0; i<items.length; i++) {
				canvas.drawCircle(dotPos + i*dotGap, cy, dotSize/2, paint);
			}
			paint.setColor(0xffdddddd);
			paint.setStyle(Paint.Style.STROKE);
			for (int i=0; i<items.length; i++) {
				canvas.drawCircle(dotPos + i*dotGap, cy, dotSize/2, paint);
			}
			
			// Refills the track interior inset by one pixel above and below, painting over the dot
			// outlines that cross the track.
			paint.setColor(0xffe6e6e6);
			paint.setStyle(Paint.Style.FILL);
			left = thumbSize/2 + trackMargin;
			top = (thumbSize-trackHeight)/2 + 1;
			right = viewWidth - thumbSize/2 - trackMargin;
			bottom = (thumbSize-trackHeight)/2 + trackHeight - 1;
			canvas.drawRect(left, top, right, bottom, paint);
			
			paint.setColor(0xff666666);
			Paint.FontMetrics pfm = paint.getFontMetrics();
			Paint.FontMetrics textPfm = textPaint.getFontMetrics();
			// Half the difference in line height between the two text sizes, used to centre the
			// smaller labels on the same band as the larger selected one.
			int curTopOffset = (int) (((pfm.bottom - pfm.top) - (textPfm.bottom - textPfm.top)) / 2);
			
			// The selected label is drawn 14 dp in dark grey with paint; the others use textPaint
			// at 13 dp in lighter grey.
			paint.setTextSize(dpToPx(14));
			for (int i=0; i<items.length; ++i) {
				if (i == curSel) {
					//bigger text
					paint.getTextBounds(items[i], 0, items[i].length(), textBounds);
					cx = (int) (dotPos + i*dotGap);
					// Shifts left by half the measured width so the label is centred under its
					// stop.
					cx -= textBounds.width() / 2;
					canvas.drawText(items[i], cx, thumbSize+textOffset - pfm.top, paint);
				} else {
					//small text
					textPaint.getTextBounds(items[i], 0, items[i].length(), textBounds);
					cx = (int) (dotPos + i*dotGap);
					cx -= textBounds.width() / 2;
					canvas.drawText(items[i], cx, thumbSize+textOffset - textPfm.top + curTopOffset, textPaint);
				}
			}
			thumbRect.left = thumbX - thumbSize / 2;
			thumbRect.top = 0;
			thumbRect.right = thumbRect.left + thumbSize;
			thumbRect.bottom = thumbRect.top + thumbSize;
			// The null source rect scales the whole bitmap into the thumb square.
			canvas.drawBitmap(sliderBitmap, null, thumbRect, paint);
		}
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes thumbX for the new width, since stop positions depend on it.
		setCurSel(curSel);
	}

	public void setCurSel(int curSel) {
		// The index is stored even before layout, so onSizeChanged can place the thumb later; it
		// is not clamped to the item range.
		this.curSel = curSel;
		if (items == null || items.length <= 1 || getWidth() <= 0) return;
		float dotGap = (float)(getWidth()-thumbSize - sideOffset * 2) / (items.length - 1);
		float dotPos = thumbSize / 2 + sideOffset;
		// With width 600, thumb 56, no side offset and three items, dotGap is 272 and index 2 puts
		// the thumb at 572.
		thumbX = (int) (dotPos + this.curSel*dotGap);
		invalidate();
	}

	public void setItems(String[] items) {
		this.items = items;
		paint.setTextSize(dpToPx(14));
		String firstLong = null;
		// Only the first and last labels are compared, since they are the ones centred on the end
		// stops.
		if (items.length > 0) {
			firstLong = items[0];
			if (items.length > 1) {
				if (items[items.length - 1].length() > firstLong.length()) firstLong = items[items.length - 1];
			}
		}
		if (firstLong != null) {
			Rect bounds = new Rect();
			paint.getTextBounds(firstLong, 0, firstLong.length(), bounds);
			// A 100 px label with a 56 px thumb gives an inset of 22, keeping the centred label
			// inside the view.
			sideOffset = (bounds.width() - thumbSize) / 2;
			if (sideOffset < 0) sideOffset = 0;
		}
		
		invalidate();
	}

}
