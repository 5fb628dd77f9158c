/*
 * A hand-drawn on/off switch. Each click flips isOn, redraws and tells the OnSwitchListener, while
 * isOnSwtich sets the state without notifying anyone. onDraw paints a rounded track with a white
 * knob, at the right end when on and at the left end when off.
 */
package com.gardenix.lib.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;

import com.gardenix.lib.utils.Utils;

public class SwitchView extends View{

	public boolean isOn=false;
	OnSwitchListener switchListener;

	public SwitchView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isOn=!isOn;
				invalidate();
				if(switchListener!=null)
					switchListener.onSwitch(SwitchView.this, isOn);
			}
		});
	}
	
	public void isOnSwtich(boolean isOn){
		this.isOn=isOn;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));

		int w=getWidth();
		int h=getHeight();
		int strokeWidth=Utils.getRealPixel2(4);
		// Knob radius r and track corner radius rectR; the knob centre sits strokeWidth/2 plus r
		// in from the chosen end. For example, with w 80, strokeWidth 4 and r 24, the on centre is
		// 80-2-24 = 54 and the off centre is 2+24-1 = 25.
		int r=Utils.getRealPixel2(48)/2;
		int rectR=Utils.getRealPixel2(52)/2;
		int circleX=0;
		int bgColor=0;
		if(isOn){
			circleX=w-strokeWidth/2-r;
			bgColor=0xFFFEBF27;
		}else{
			circleX=strokeWidth/2+r-1;
			bgColor=0xFFFAFAFA;
		}
		
		RectF rectF=new RectF(0, 0, w, h);
		
		Paint bgPaint=new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(bgColor);
		canvas.drawRoundRect(rectF, rectR, rectR, bgPaint);
		
		// The off state adds a 1-px gray outline around the pale track and a gray circle one pixel
		// larger behind the knob, which gives the knob a rim.
		if(!isOn){
			bgPaint.reset();
			bgPaint.setAntiAlias(true);
			bgPaint.setColor(0xFFDDDDDD);
			bgPaint.setStyle(Paint.Style.STROKE);
			bgPaint.setStrokeWidth(1);
			canvas.drawRoundRect(rectF, rectR, rectR, bgPaint);
			
			bgPaint.reset();
			bgPaint.setAntiAlias(true);
			bgPaint.setColor(0xFFDDDDDD);
			canvas.drawCircle(circleX, h/2, r + 1, bgPaint);
		}
		
		bgPaint.reset();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(0xFFffffff);
		canvas.drawCircle(circleX, h / 2, r, bgPaint);
	}
	
	public void setOnSwitchListener(OnSwitchListener listener){
		this.switchListener=listener;
	}
	public interface OnSwitchListener{
		public void onSwitch(SwitchView view,boolean isOn);
	}


}
