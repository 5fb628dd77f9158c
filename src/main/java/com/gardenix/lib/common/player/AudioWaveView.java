/*
 * Draws a scrolling bar chart of amplitudes from a WaveCreator's sample data, with a cursor
 * marking the playback position in milliseconds. Between start and stop, a 35 ms timer advances
 * the position by wall-clock time, and callers can overwrite it with setCurrentPosition. The
 * creator is started lazily on the first draw with a sample rate based on the view's size, and its
 * update callback triggers redraws.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gardenix.lib.utils.Utils;

public class AudioWaveView extends View{
	
	private long lastTime;
	
	/**
	 * Adds the real time elapsed since the last tick rather than a fixed 35 ms, so late frames do
	 * not slow the cursor.
	 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			postDelayed(this, 35);
			position += System.currentTimeMillis() - lastTime;
			lastTime = System.currentTimeMillis();
			invalidate();
		}
	};

	private void startTimer(){
		lastTime = System.currentTimeMillis();
		postDelayed(updateRunnable, 35);
	}
	private Paint bgPaint;
	private Paint playedPaint;
	private Paint cursorPaint;
	private Paint maskPaint;
	private int position;
	private final int maxPosition = 10000;
	
	private int sampleWidth = 0;
	private int sampleGap = 0;
	private boolean topCircle = false;
	
	private void init(Context context){
		sampleWidth = Utils.getRealPixel2(8);
		sampleGap = Utils.getRealPixel2(3);
		
		bgPaint = new Paint();
		bgPaint.setStrokeWidth(1);
		bgPaint.setColor(0xffd9dde0);
		
		playedPaint = new Paint();
		playedPaint.setStrokeWidth(1);
		playedPaint.setColor(0xfffec947);
		
		cursorPaint = new Paint();
		cursorPaint.setStrokeWidth(Utils.getRealPixel2(2));
		cursorPaint.setAntiAlias(true);
		cursorPaint.setColor(0xfffebf27);
		
		maskPaint = new Paint();
		maskPaint.setStrokeWidth(Utils.getRealPixel2(3));
		maskPaint.setColor(0x60f8f8f9);
		
		waveCreator = new WaveCreator();
		waveCreator.setWaveUpdateListener(new WaveCreator.WaveUpdateListener() {
			
			@Override
			public void onUpdate() {
				postInvalidate();
			}
		});
	}
	
	/**
	 * Ensures the sample rate is set from the measured width only once, on the first draw with a
	 * nonzero size.
	 */
	private boolean started = false;
	
	private WaveCreator waveCreator = null;
	
	private void drawWave(Canvas canvas){
		int totalWidth = getWidth();
		int totalHeight = getHeight();
		
		if(totalWidth == 0 || totalHeight == 0)
			return;
		
		// Reserves a 7-unit left offset, which is added back to the x positions below.
		totalWidth -= Utils.getRealPixel2(7);
		
		if(!started){
			started = true;
			// Gives about one bar width per sample across the 5 s window: a width of 1000 px with
			// 8 px bars gives 1000/5/8 = 25 samples per second.
			waveCreator.setSamplePerSec(totalWidth/5/sampleWidth);
			waveCreator.start();
		}
		
		int sampleData[] = waveCreator.getData();
	
		if(sampleData == null){
			return;
		}
		
		int duringTime = position;
		
		// 5 seconds of samples span the width; after 2.5 s the cursor stays in the middle
		int begin = 0;
		if(duringTime >= 2500){
			begin = duringTime - 2500;
		}
		
		int midY = totalHeight / 2;
		
		// Maps milliseconds to pixels at totalWidth per 5000 ms. With a width of 1000, 1000 ms
		// lands at 200 px plus the offset; from 2500 ms on, the cursor is held at 500 px plus the
		// offset.
		int currentPx = (int) (duringTime / 10000.0 * (totalWidth*2)) + Utils.getRealPixel2(7);
		
		if(currentPx > totalWidth / 2 + Utils.getRealPixel2(7))
			currentPx = totalWidth / 2 + Utils.getRealPixel2(7);

		
		// Only the sample indices covering the visible window, from begin to begin plus 5000 ms,
		// are visited.
		int beginIndex = waveCreator.posToIndex(begin);
		int endIndex = waveCreator.posToIndex(begin + 5000);
		int length = sampleData.length;
		
		long sec_during =  waveCreator.getDuration();
		int start = Utils.getRealPixel2(7);
		for(int i = beginIndex; i < endIndex; i++){
			// Converts a sample index to a time using the creator's duration over the sample
			// count, then places it relative to the window start.
			long sec = i * sec_during / length;
			int sampleX = (int) ((sec - begin)* (totalWidth*2) / 10000)+ start;
			
			if(sampleX < -10 || sampleX >= totalWidth + 10)
				continue;
			
			int num = sampleData[i];
			// num is treated as a percentage of the half-height above and below the center line.
			// Bars shorter than 6 units each way are raised to that minimum, and equal top and
			// bottom get one extra pixel so the rect is never empty.
			int samH = midY -  midY * num / 100;
			int samH2 = midY +  (totalHeight - midY) * num / 100;
			
			if(midY - samH < Utils.getRealPixel2(6))
			{	
				samH = midY - Utils.getRealPixel2(6);
				samH2 = midY + Utils.getRealPixel2(6);
			}
			
			if(samH < 0)
				samH = 0;
			
			if(samH == samH2)
				samH2 += 1;
			
			// Bars left of the cursor use the played color; the rest use the background color.
			if(sampleX < currentPx ){
				canvas.drawRect(sampleX, samH, sampleX + Utils.getRealPixel2(5), samH2, playedPaint);
			}else{
				canvas.drawRect(sampleX, samH, sampleX + Utils.getRealPixel2(5), samH2, bgPaint);
			}
		}
		// Semi-transparent mask over the lower half; setMaskColor can change its color.
		canvas.drawRect(new Rect(0, midY, totalWidth, totalHeight), maskPaint);
		canvas.drawLine(currentPx, Utils.getRealPixel2(4), currentPx, totalHeight , cursorPaint);
		// topCircle centers the knob on the top edge so half of it is clipped; otherwise the knob
		// sits fully inside, just below the top.
		if (topCircle){
			canvas.drawCircle(currentPx, 0, Utils.getRealPixel2(6) + 0.5f, cursorPaint);
		}else{
			canvas.drawCircle(currentPx, Utils.getRealPixel2(6) + 0.5f, Utils.getRealPixel2(6) + 0.5f, cursorPaint);
		}
	}
	
	private void stopTimer(){
		removeCallbacks(updateRunnable);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Forces a redraw after 500 ms, giving the creator time to produce data that was still
		// null on earlier draws.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 500);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		waveCreator.stop();
		
		stopTimer();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawWave(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	}

	public AudioWaveView(Context context) {
		super(context);
		init(context);
	}
	
	public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public AudioWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void release(){
		waveCreator.stop();
	}
	
	/**
	 * Does not invalidate; the next redraw shows position zero.
	 */
	public void reset(){
		
		stopTimer();
		position = 0;
	}
	
	public void setAudioFile(String file){
		waveCreator.setAudioFile(file);
		waveCreator.start();
		
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
			}
		}, 500);
	}
	
	/**
	 * Redraws only when the position changes, so repeated calls with the same position cost
	 * nothing.
	 */
	public void setCurrentPosition(int pos){
		if (position != pos){
			position = pos;
			invalidate();
		}
	}
	
	public void setMaskColor(int color){
		maskPaint.setColor(color);
	}
	
	public void setTopCircelStyle(boolean isCircle){
		topCircle = isCircle;
	}
	
	public void start(){
		startTimer();
	}
	
	public void stop(){
		stopTimer();
	}
	
}
