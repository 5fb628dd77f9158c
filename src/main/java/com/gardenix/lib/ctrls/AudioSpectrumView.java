/*
 * Draws a row of thin vertical bars that bounce between per-column height limits. onSizeChanged
 * builds the bars from the view size; draw paints the current rectangles and schedules the next
 * step. The canDraw and stopped flags decide whether the loop keeps running, freezes the bars at
 * their starting heights, or leaves only the background. Visibility changes, detaching and reset
 * clear canDraw, which ends the loop at the next posted task.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.Arrays;

/**
 * Animated bars that rise and fall in a loop. Each draw posts a task delayMillis later unless one is
 * already waiting; the task steps
 * every bar and invalidates, which triggers the next draw.
 */
public class AudioSpectrumView extends View {
	private static final String TAG = "AudioSpectrumView";
	private Paint paint;
	private int viewWidth, viewHeight;
	private int specWidth = 20; // width of the vertial line
	private int specTopMargin = 10;
	private int barSlotWidth; // width of a slot space
	private int columnCount = 4;
	/**
	 * bars, barRects and barScales must cover columnCount entries; setColumnAndRange reallocates
	 * or pads them together.
	 */
	private SpectrumBar[] bars = new SpectrumBar[columnCount];
	private RectF[] barRects = new RectF[columnCount];
	/**
	 * Starting heights as percentages of the view height, one per column.
	 */
	private float[] barScales = new float[] { 100, 70, 86, 40 }; // 频闸的默认值
	private float[] columnRange; // range of every column
	private boolean showBlock; // show block effect
	private int blockHeight = 10; // height of the block effect
	private int delayMillis = 10; // configured delay in milliseconds
	/**
	 * canDraw keeps the loop running. When canDraw is false, stopped makes draw paint the frozen
	 * bars instead of leaving only the background.
	 */
	private volatile boolean canDraw = true;
	private volatile boolean stopped = false;
	private boolean framePending; // a frame task is posted and has not run yet
	private boolean drawOnAttach; // the loop was running when the view was detached
	
	/**
	 * Read once to choose rounded bars on API 22 and above.
	 */
	private int sdkVersion = Build.VERSION.SDK_INT;
	private int bgColor, specColor;
	private int barWidth = Utils.getRealPixel2(3);
	private int barGap = Utils.getRealPixel2(5);
	/**
	 * One animated column: only top moves, while left, right and bottom stay fixed. falling true
	 * means top is decreasing toward minY, which makes the bar taller on screen.
	 */
	private class SpectrumBar {
		int left, top, right, bottom;
		boolean falling = true;
		private int minY = 0, maxY = 50;

		public SpectrumBar(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public void step() {
			// Each step moves top by a fifth of the range; for example, minY 0 and maxY 60 give 12
			// px per step. At a limit, top is clamped and the direction flips.
			int diff = (maxY - minY) / 5;
			if (falling) {
				if (top > minY)
					top -= diff;// 分5步完成
				else {
					top = minY;
					falling = false;
				}
			} else {
				if (top <= maxY)
					top += diff;// 分5步完成
				else {
					top = maxY;
					falling = true;
				}
			}
		}

		public void setMinY(int minY) {
			this.minY = minY;
		}

		public void setMaxY(int maxY) {
			this.maxY = maxY;
		}
	}

	// --------------------------------------
	// Constructors
	// --------------------------------------
	public AudioSpectrumView(Context ctx) {
		this(ctx, null);
	}
	
	public AudioSpectrumView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// Each field's current value is the fallback when the attribute is absent; all values are
		// read before recycle.
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.dw_AudioSpectrumView);
		bgColor = ta.getColor(R.styleable.dw_AudioSpectrumView_spec_bg, Color.TRANSPARENT);
		specColor = ta.getColor(R.styleable.dw_AudioSpectrumView_spec_color, Color.RED);
		specWidth = ta.getDimensionPixelOffset(R.styleable.dw_AudioSpectrumView_spec_w, specWidth);
		specTopMargin = ta.getDimensionPixelOffset(R.styleable.dw_AudioSpectrumView_spec_top_m, specTopMargin);
		blockHeight = ta.getDimensionPixelOffset(R.styleable.dw_AudioSpectrumView_spec_block_h, blockHeight);
		showBlock = ta.getBoolean(R.styleable.dw_AudioSpectrumView_spec_block, showBlock);
		delayMillis = ta.getInt(R.styleable.dw_AudioSpectrumView_spec_interval, delayMillis);
		ta.recycle();
	}

	private void scheduleNextFrame() {
		// framePending stops repeated draws from stacking posted tasks, so only one task waits at
		// a time.
		if (!canDraw || stopped || framePending)
			return;

		framePending = true;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared first so the draw triggered below can post the next task.
				framePending = false;
				// canDraw is checked again here because reset, stop, detach or hiding may clear it
				// during the wait.
				if (!canDraw)
					return;

				// Copies each bar's stepped coordinates into the RectF that draw paints.
				for (int i = 0; i < columnCount; ++i) {
					bars[i].step();
					barRects[i].left = bars[i].left;
					barRects[i].top = bars[i].top;
					barRects[i].right = bars[i].right;
					barRects[i].bottom = bars[i].bottom;
				}
				invalidate();
			}
		}, delayMillis); // updated every delayMillis.
	}

	private void updateSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;

		// Splits the width into columnCount + 1 slots. For example, width 100 with 4 columns gives
		// 20, and since 20 <= specWidth 20, specWidth becomes 10.
		barSlotWidth = viewWidth / (columnCount + 1);
		if (barSlotWidth <= specWidth) {
			specWidth = barSlotWidth - 10;
		}

		initBars();
	}
	
	/**
	 * Recreates every bar at its starting height and creates a fresh paint, so resizing and
	 * stop(true) restart the motion from the beginning.
	 */
	private void initBars() {
		for(int i = 0; i < columnCount; i ++) {
			// For example, barWidth 3 and barGap 5 put column 2 at left 16 and right 19. Column 1
			// at 70% on a 100 px view starts with top 30.
			int left = barGap * i + barWidth * i;
			int top = (int)(viewHeight - viewHeight * (barScales[i] / 100));
			int right = left + barWidth;
			int bottom = viewHeight;
			bars[i] = new SpectrumBar(left, top, right, bottom);
			// Columns 0 and 3 swing between the top edge and 60% down; columns 1 and 2 swing
			// between 15% and 50%. Any further column keeps SpectrumBar's defaults of 0 and 50.
			switch (i) {
			case 0:
				bars[i].setMaxY((int) (viewHeight * 0.6));
				bars[i].setMinY(0);
				break;
			case 1:
				bars[i].setMaxY((int) (viewHeight * 0.5));
				bars[i].setMinY((int) (viewHeight * 0.15));
				break;
			case 2:
				bars[i].setMaxY((int) (viewHeight * 0.5));
				bars[i].setMinY((int) (viewHeight * 0.15));
				break;
			case 3:
				bars[i].setMaxY((int) (viewHeight * 0.6));
				bars[i].setMinY(0);
				break;
			}
			barRects[i] = new RectF(bars[i].left, bars[i].top, bars[i].right, bars[i].bottom);
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(specColor);
		paint.setDither(true);
		paint.setStyle(Style.FILL);
	}
	
	// --------------------------------------
	// Overrides
	// --------------------------------------

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(bgColor);
		// The filter sets anti-aliasing and bitmap filtering on every paint used on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Running: paint the bars and schedule the next step. Stopped: paint the bars without
		// scheduling. Otherwise (after reset, hiding or detaching) only the background shows.
		if(canDraw) {
			for(int i = 0; i < columnCount; i++) {
				if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					// A corner radius of half the bar width gives pill-shaped bars on API 22 and
					// above; plain rectangles are drawn below that.
					canvas.drawRoundRect(barRects[i], barWidth / 2.0f, barWidth / 2.0f, paint);
				} else {
					canvas.drawRect(barRects[i], paint);
				}
			}
			scheduleNextFrame();
		} else if(stopped){
			for(int i = 0; i < columnCount; i++) {
				if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					canvas.drawRoundRect(barRects[i], barWidth / 2.0f, barWidth / 2.0f, paint);
				} else {
					canvas.drawRect(barRects[i], paint);
				}
			}
		}
	}

	public int getDelayMillis() {
		return delayMillis;
	}

	public boolean isCanDraw() {
		return canDraw;
	}

	public boolean isShowBlock() {
		return showBlock;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Remembers whether the loop was running so onAttachedToWindow can resume it. Clearing
		// canDraw makes any waiting task return without stepping.
		drawOnAttach = canDraw;
		canDraw = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the loop that detaching ended.
		if (drawOnAttach && getVisibility() == View.VISIBLE) {
			canDraw = true;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSize(w, h); // rebuilds all spectrum bars for the new size
	}

	public void reset() {
		// Clears canDraw without setting stopped, so the next draw paints only the background and
		// the loop ends.
		canDraw = false;
		invalidate();
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setCanDraw(boolean canDraw) {
		// There is no invalidate here: setting true resumes the loop only when something else
		// triggers a draw.
		this.canDraw = canDraw;
	}
	
	public void setColumnAndRange(int columnCount, float[] range) {
		this.columnCount = columnCount;
		this.columnRange = range;
		// The bars follow the new count; a column past the four default scales starts flat.
		bars = new SpectrumBar[columnCount];
		barRects = new RectF[columnCount];
		if (barScales.length < columnCount)
			barScales = Arrays.copyOf(barScales, columnCount);
		// initBars reads viewHeight, so before the first size change every bar has zero height.
		initBars();
	}

	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	public void setShowBlock(boolean showBlock) {
		this.showBlock = showBlock;
	}

	public void setSpecColor(int specColor) {
		this.specColor = specColor;
		// paint is null until the first initBars; in that case the new colour is applied when
		// initBars creates the paint.
		if (paint != null)
			paint.setColor(specColor);
		invalidate();
	}

	public void setSpecTopM(int specTopMargin) {
		this.specTopMargin = specTopMargin;
	}

	public void setSpecW(int specWidth) {
		this.specWidth = specWidth;
	}

	@Override
	public void setVisibility(int visibility) {
		// canDraw follows the requested visibility before the base call, so hiding ends the loop
		// at its next posted task.
		canDraw = visibility == View.VISIBLE;
		super.setVisibility(visibility);
	}
	
	/**
	 * stop(true) rebuilds the bars at their starting heights and draws them once, frozen.
	 * stop(false) only clears the flag; the loop restarts once canDraw is true again and a draw
	 * runs.
	 */
	public void stop(boolean stop) {
		this.stopped = stop;
		if(this.stopped) {
			canDraw = false;
			initBars();
		}
		invalidate();
	}
}
