/*
 * Draws a horizontal bar as two rounded rectangles: a full-size background and, on top, a fill
 * whose width is the measured width scaled by progress over max. Setters clamp progress into
 * 0..max and only change fields and paint colors; they do not request a redraw themselves.
 */
package com.gardenix.lib.ctrls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {
	private int progressColor = 0xfffebf27; 
	private int bgColor = 0xffdddddd;
	private int max = 100;
	private int progress = 0;
	private int radius = 0;
	
	private Paint bgPaint, progressPaint;
	
	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAntiAlias(true);
		
		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setAntiAlias(true);
	}
	
	public int getMax() {
		return max;
	}
	
	public int getProgress() {
		return progress;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		// 先画背景
		RectF bgRect = new RectF(0, 0, w, h);
		// 再画进度条
		RectF progressRect = new RectF(0, 0, (float)w * progress / max, h);
		
		canvas.drawRoundRect(bgRect, radius, radius, bgPaint);
		canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
		// Schedules the next draw from inside this one, so the view keeps redrawing and setter
		// changes show up on the following frame.
		invalidate();
	}
	
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		bgPaint.setColor(this.bgColor);
	}

	public void setColor(int color) {
		progressColor = color;
		progressPaint.setColor(progressColor);
	}
	
	public void setMax(int max) {
		// A negative max becomes 0, and progress is pulled down so it never exceeds the new max.
		this.max = max < 0 ? 0 : max;
		if(this.progress > this.max) {
			this.progress = this.max;
		}
	}
	
	public void setProgress(int progress) {
		if(progress < 0) {
			progress = 0;
		}
		this.progress = progress > max ? max : progress;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
}
