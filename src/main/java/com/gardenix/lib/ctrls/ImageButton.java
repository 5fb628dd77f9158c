/*
 * Shows one bitmap normally and another while pressed by swapping them in dispatchTouchEvent. It
 * then hands the event to a touch listener it stores itself and to the inherited onTouchEvent. The
 * bitmaps are either decoded from resource ids with BitmapFactory or passed in directly.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageButton extends ImageView {
	View.OnTouchListener touchListener;
	protected Bitmap normalBitmap = null;
	protected Bitmap pressedBitmap = null;
	public ImageButton(Context context) {
		super(context);
	}

	public ImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Decodes both resources at once and shows the normal one. The other constructors leave both
	 * bitmaps null, so no swapping happens until setButtonImage is called.
	 */
	public ImageButton(Context context, int normalId, int pressedId) {
		super(context);
		normalBitmap = BitmapFactory.decodeResource(getResources(), normalId);
		pressedBitmap = BitmapFactory.decodeResource(getResources(), pressedId);
		setImageBitmap(normalBitmap);
	}

	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	int action = event.getAction();
    	// Without a pressed bitmap, the image stays unchanged on press.
    	if (action == MotionEvent.ACTION_DOWN && pressedBitmap != null) {
    		setImageBitmap(pressedBitmap);
    	}
    	// Any of these release actions restores the normal bitmap, so a cancelled gesture does not
    	// leave the pressed image showing.
    	if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL) && normalBitmap != null) {
    		setImageBitmap(normalBitmap);
		}
    	boolean handled = false;
    	if (touchListener != null) {
			touchListener.onTouch(this, event);
			handled = true;
		}
    	// This calls onTouchEvent directly; the stored listener's return value is ignored, but a
    	// set listener keeps the gesture so the release still arrives.
    	return super.onTouchEvent(event) || handled;
    }

	public void setButtonImage(int normalId, int pressedId) {
		setScaleType(ScaleType.CENTER_INSIDE);
		normalBitmap = BitmapFactory.decodeResource(getResources(), normalId);
		pressedBitmap = BitmapFactory.decodeResource(getResources(), pressedId);
		setImageBitmap(normalBitmap);
	}
	
	public void setButtonImage(Bitmap normalBitmap, Bitmap pressedBitmap) {
		setScaleType(ScaleType.CENTER_INSIDE);
		this.normalBitmap = normalBitmap;
		this.pressedBitmap = pressedBitmap;
		setImageBitmap(this.normalBitmap);
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		touchListener = l;
	}
}
