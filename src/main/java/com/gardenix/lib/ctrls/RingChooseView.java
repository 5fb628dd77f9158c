/*
 * Draws a ring with a vertical tick across its top, a draggable knob on the ring and, at the
 * centre, a value proportional to how far clockwise the knob sits from the tick. onLayout sizes
 * the ring to fit the view and places the knob at the tick on the first layout only. onTouchEvent
 * turns each drag position into a clockwise angle from 0 to 360, moves the knob there, reports the
 * fraction to the listener and redraws. The angle stops at 0 and 360 rather than wrapping past the
 * tick.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

import com.gardenix.lib.utils.Utils;

public class RingChooseView extends View {
	private int ringColor = Color.GRAY;
	private int touchPointColor = Color.YELLOW;
	private int resultColor = Color.RED;
	//圆环半径
	private int ringRadius;
	private int ringWidth = Utils.getRealPixel2(20);
	private int touchPointRadius = Utils.getRealPixel2(40);
	private int resultTextSize = 80;
	private String resultText;
	private int viewWidth;
	private int viewHeight;
	private int maxValue = 360;//最大值
	private Paint paint;
	//绘制圆的中心点x
	private int centerX;
	//绘制圆的中心点y
	private int centerY;
	private int pointerX;
	private int pointerY;
	private int touchRadiusPadding = Utils.getRealPixel2(40);
	private float touchDownX;
	private float touchDownY; //手指按下点的坐标
	private float touchX;
	private float touchY;//手指当前的坐标
	private int tickLen = Utils.getRealPixel2(160);
	/**
	 * Clockwise angle from the tick at the top to the knob; the drag logic holds it between 0 and
	 * 360.
	 */
	private float sweepAngle; // 0- 360
	private float totalPercent; // 0.0- 1.0
	boolean firstLayout = true;
	public interface onPercentListener{
		public void onPercent( float percent );
	}
	private onPercentListener onPercentListener;

	public void setOnPercentListener(onPercentListener onPercentListener) {
		this.onPercentListener = onPercentListener;
	}

	public RingChooseView(Context context) {
		super(context);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
	}
	/**
	 * True when the point lies in the ring's band widened by padding on both sides: inside the
	 * outer circle and outside the inner one.
	 */
	private boolean isOnRing( float x, float y, int padding ){
		if(isInCircle(centerX, centerY, ringRadius + ringWidth/2 + padding, x, y) && !isInCircle( centerX, centerY, ringRadius - ringWidth/2 - padding, x, y)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Plain distance test; a point exactly on the radius counts as inside.
	 */
	private boolean isInCircle( int center_x, int center_y, int radius, float x, float y ){
		float deltaX = Math.abs(x - center_x) ;
		float deltaY = Math.abs(y - center_y) ;
		double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		if(length > radius){
			return false;
		}else{
			return true;
		}
	}

	public int getMaxValue() {
		return maxValue;
	}
	public int getResultColor() {
		return resultColor;
	}
	public int getResultTextSize() {
		return resultTextSize;
	}
	public String getResultTxt() {
		return resultText;
	}
	public int getRingColor() {
		return ringColor;
	}
	public int getRingRadius() {
		return ringRadius;
	}
	public int getRingWidth() {
		return ringWidth;
	}
	public int getTickLen() {
		return tickLen;
	}
	public int getTouchPointColor() {
		return touchPointColor;
	}
	public int getTouchPointRadius() {
		return touchPointRadius;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画圆环
		paint.reset();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringColor);
		canvas.drawCircle(centerX, centerY, ringRadius, paint);
		//画刻度
		paint.reset();
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringColor);
		canvas.drawLine(centerX, centerY - ringRadius - (tickLen/2), centerX , centerY - ringRadius + (tickLen/2), paint);
		//画滚动点
		paint.reset();
		paint.setStyle(Style.FILL);
		paint.setColor(touchPointColor);
		canvas.drawCircle(pointerX, pointerY, touchPointRadius, paint);
		
		//显示值
		paint.reset();
		paint.setTextSize(resultTextSize);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(resultColor);
		// The shown value scales maxValue by the angle, e.g. 90 degrees with maxValue 360 gives
		// 90.0; resultText is rewritten from this value on every draw.
		float currValue = maxValue * (sweepAngle/360);
		resultText = currValue + "";
		canvas.drawText(resultText, centerX, centerY, paint);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The radius uses the smaller side, less half the ring stroke and half the tick, and the
		// centre moves down by half the tick to leave room above. E.g. a 600 by 800 view with
		// ringWidth 20 and tickLen 160 gives 300 - 10 - 80 = 210. Any radius set earlier is
		// replaced here on each layout.
		ringRadius = viewWidth >= viewHeight ? viewHeight/2 - ringWidth/2 - tickLen/2 : viewWidth/2 - ringWidth/2 - tickLen/2;
		centerX = viewWidth/2;
		centerY = viewHeight/2 + tickLen/2;
		// Only the first layout places the knob, at the top of the ring (centerY - ringRadius), so
		// later layouts do not move it back.
		if(firstLayout){
			firstLayout = false;
			pointerX = viewWidth/2;
			pointerY = viewHeight/2 - ringRadius + tickLen/2;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			// Returning false for a press away from the knob, allowing touchRadiusPadding of extra
			// slop, declines the whole gesture, so no move events follow.
			if(!isInCircle(pointerX, pointerY, touchPointRadius + touchRadiusPadding, touchDownX, touchDownY)){//判断是否点击在滚动点上
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			touchY = event.getY();
			boolean canRotation = false;
			// At either end, 0 or 360, the knob moves only while the finger stays near it; in
			// between, any position drives it.
			if(isInCircle(pointerX, pointerY, touchPointRadius + touchRadiusPadding, touchX, touchY) && (sweepAngle == 360 || sweepAngle == 0)){
				canRotation = true;
			}else if(sweepAngle == 360 || sweepAngle == 0 ){
				canRotation = false;
			}else{
				canRotation = true;
			}
			if(canRotation){
				// These checks run as separate ifs in order, so later ones see the angle set by
				// earlier ones. Upper-left while at 180 or less snaps back to 0, so a backward
				// drag past the tick stops at the start.
				if(touchX <= centerX && touchY < centerY && sweepAngle <= 180 ){
					sweepAngle = 0;
					pointerX = centerX;
					pointerY = centerY - ringRadius;
				}
				//第一象限
				if(touchX > centerX && touchY < centerY && !(sweepAngle >= 270 && sweepAngle <= 360)){
					// Upper-right: the angle from the tick is atan(dx/dy), e.g. a touch 100 right
					// of and 100 above centre gives 45 degrees. This branch is skipped while the
					// angle is 270 to 360, so the value cannot jump from near 360 to near 0.
					float deltaX = touchX - centerX;
					float deltaY = centerY - touchY;
					float angle = (float)Math.toDegrees(Math.atan(deltaX/deltaY));
					sweepAngle = angle;
					double tick_X = Math.sin(Math.toRadians(sweepAngle));
					double tick_Y = Math.cos(Math.toRadians(sweepAngle));
					pointerX = (int) (centerX + tick_X * ringRadius);
					pointerY = (int) (centerY - tick_Y * ringRadius);
				}
				//第二象限
				if(touchX > centerX && touchY == centerY){
					sweepAngle = 90;
					pointerX = centerX + ringRadius;
					pointerY = centerY;
				}
				if(touchX > centerX && touchY > centerY){
					float deltaX = touchX - centerX;
					float deltaY = touchY - centerY;
					// Measured from the horizontal, so 90 is added; e.g. 100 right and 100 below
					// gives 135.
					float angle = (float)Math.toDegrees(Math.atan(deltaY/deltaX));
					sweepAngle = 90 + angle;
					double tick_X = Math.sin(Math.toRadians(angle));
					double tick_Y = Math.cos(Math.toRadians(angle));
					pointerX = (int) (centerX + tick_Y * ringRadius);
					pointerY = (int) (centerY + tick_X * ringRadius);
				}
				//第三象限
				if(touchX == centerX && touchY > centerY){
					sweepAngle = 180;
					pointerX = centerX;
					pointerY = centerY + ringRadius;
				}
				if(touchX < centerX && touchY > centerY){
					float deltaX = centerX - touchX;
					float deltaY = touchY - centerY;
					// Lower-left is measured from straight down, so 180 is added.
					float angle = (float)Math.toDegrees(Math.atan(deltaX/deltaY));
					sweepAngle = 180 + angle;
					double tick_X = Math.sin(Math.toRadians(angle));
					double tick_Y = Math.cos(Math.toRadians(angle));
					pointerX = (int) (centerX - tick_X * ringRadius);
					pointerY = (int) (centerY + tick_Y * ringRadius);
				}
				//第四象限
				if(touchX < centerX && touchY == centerY){
					sweepAngle = 270;
					pointerX = centerX - ringRadius;
					pointerY = centerY;
				}
				if(touchX < centerX && touchY < centerY && !(sweepAngle >= 0 && sweepAngle <= 90)){
					float deltaX = centerX - touchX;
					float deltaY = centerY - touchY;
					// Upper-left is measured from the horizontal, adding 270; it is skipped while
					// the angle is 0 to 90, so a backward drag cannot leap to the far end.
					float angle = (float)Math.toDegrees(Math.atan(deltaY/deltaX));
					sweepAngle = 270 + angle;
					double tick_X = Math.sin(Math.toRadians(angle));
					double tick_Y = Math.cos(Math.toRadians(angle));
					pointerX = (int) (centerX - tick_Y * ringRadius);
					pointerY = (int) (centerY - tick_X * ringRadius);
				}
				// Upper-right while at 180 or more pins the value at 360, the end stop.
				if(touchX >= centerX && touchY < centerY && sweepAngle >= 180 ){
					sweepAngle = 360;
					pointerX = centerX;
					pointerY = centerY - ringRadius;
				}
			}
			// The fraction is reported on every move event, even when the knob did not move.
			totalPercent = sweepAngle/360;
			if(onPercentListener != null){
				onPercentListener.onPercent(totalPercent);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger clears the touch points but keeps the angle and the knob
			// position.
			touchDownX = 0;
			touchDownY = 0;
			touchX = 0;
			touchY = 0;
			break;
		}
		return true;
	}
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	public void setResultColor(int resultColor) {
		this.resultColor = resultColor;
	}
	public void setResultTextSize(int resultTextSize) {
		this.resultTextSize = resultTextSize;
	}
	public void setResultTxt(String resultTxt) {
		this.resultText = resultTxt;
	}
	public void setRingColor(int ringColor) {
		this.ringColor = ringColor;
	}
	public void setRingRadius(int ringRadius) {
		this.ringRadius = ringRadius;
	}
	public void setRingWidth(int ringWidth) {
		this.ringWidth = ringWidth;
	}
	public void setTickLen(int tickLen) {
		this.tickLen = tickLen;
	}
	public void setTouchPointColor(int touchPointColor) {
		this.touchPointColor = touchPointColor;
	}
	public void setTouchPointRadius(int touchPointRadius) {
		this.touchPointRadius = touchPointRadius;
	}
	
	
}
