/*
 * Plays an animated image inside a View. A background thread steps through the frames of a
 * GifResource, sleeps each frame's delay and posts an invalidate so onDraw stretches the current
 * bitmap over the view. Attach and detach, visibility changes, play/stop and setGifResource start
 * and stop that thread, coordinating through the active, paused and threadRunning flags shared
 * with it. setImageFile and setImageResource blank the view, then install the resource once its
 * first frame has loaded. onMeasure sizes wrap_content sides from the image dimensions.
 */
package com.gardenix.lib.common.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gardenix.lib.utils.Utils;

public class GifView extends View {
	
	/**
	 * Frame being shown; written by the player thread and read by onDraw on the UI thread.
	 */
	private Bitmap bitmap = null;
	/**
	 * Once clear() sets this false the player loop exits, and nothing in this class sets it back
	 * to true.
	 */
	private boolean active = true;
	/**
	 * While true the player loop polls every 10 ms without advancing frames.
	 */
	private boolean paused = false;
	private GifResource gifResource = null;
	/**
	 * Keeps startPlayer from launching a second thread; reset by stopPlayer, or by the runnable
	 * when its loop ends without being cancelled.
	 */
	private boolean threadRunning = false;
	private Rect destRect = new Rect();
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Index of the last frame returned; starting at 0 means the first frame drawn is index 1 when
	 * there are at least two frames.
	 */
	private int frameIndex = 0;
	/**
	 * Stays -1 until a resource with positive dimensions is set, so until then onMeasure falls
	 * back to the default measurement.
	 */
	private int gifWidth = -1;
	private int gifHeight = -1;
	private PlayerRunnable playerRunnable = null;
	
	public GifView(Context context) {
		super(context);
	}
	
	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Advances with wraparound while holding the frames list lock, the same lock clear() takes;
	 * with 3 frames an index of 2 becomes 0. Returns null when there is no resource or the list is
	 * empty.
	 */
	private GifDecoderFrame nextFrame()
	{
		GifDecoderFrame frame = null;
		if (gifResource != null) {
			
			synchronized (gifResource.frames) {
				
				if (gifResource.frames.size() > 0) {
					
					frameIndex = (frameIndex + 1) % gifResource.frames.size();
					frame = gifResource.frames.get(frameIndex);
				}
			}
		}
		return frame;
	}
	
	private void startPlayer() {
		
		if (! threadRunning) {
			
			threadRunning = true;
			if (playerRunnable == null) {
				
				playerRunnable = new PlayerRunnable();
			}
			new Thread(playerRunnable).start();	
		}
	}
	
	/**
	 * Cancelling only sets a flag, so the old thread can finish its current sleep. threadRunning
	 * is cleared at once, which lets the next startPlayer launch a fresh runnable while the old
	 * one winds down.
	 */
	private void stopPlayer() {
		
		if (playerRunnable != null) {
			
			playerRunnable.cancel();
			playerRunnable = null;
		}
		threadRunning = false;
	}
	
	public void clear() {

		if (gifResource != null) {
			
			synchronized (gifResource.frames) {
				
				gifResource.frames.clear();
			}
		}
		active = false;
	}

	@Override
	protected void onAttachedToWindow() {

		if (active && !paused && gifResource != null)
			startPlayer();
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopPlayer();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (bitmap != null) {
			int width = getWidth();
			int height = getHeight();
			// The bitmap is stretched to the full view bounds, ignoring its aspect ratio; the draw
			// filter smooths the scaling.
			destRect.set(0, 0, width, height);
			canvas.setDrawFilter(drawFilter);
			canvas.drawBitmap(bitmap, null, destRect, null);
		}

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When one side is wrap_content, the other side is resolved first and the wrapped side
		// follows the image ratio: a 200x100 image with height resolved to 300 gets width
		// 200*300/100 = 600. When both sides wrap, the image size goes through getRealPixel2.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT && gifWidth > 0 && gifHeight > 0) {
			int width = Utils.getRealPixel2(gifWidth);
			int height = Utils.getRealPixel2(gifHeight);
			width = Math.max(width, getSuggestedMinimumWidth());
			height = Math.max(height, getSuggestedMinimumHeight());
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		} else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && gifWidth > 0 && gifHeight > 0) {
			int height = resolveSize(layoutParams.height, heightMeasureSpec);
			int width = gifWidth * height / gifHeight;
			width = Math.max(width, getSuggestedMinimumWidth());
			height = Math.max(height, getSuggestedMinimumHeight());
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		} else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT && gifWidth > 0 && gifHeight > 0) {
			int width = resolveSize(layoutParams.width, widthMeasureSpec);
			int height = gifHeight * width / gifWidth;
			width = Math.max(width, getSuggestedMinimumWidth());
			height = Math.max(height, getSuggestedMinimumHeight());
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		
		if (visibility != View.VISIBLE) {
			
			stopPlayer();
		} else if (active && !paused && gifResource != null) {
			
			startPlayer();
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	public void play() {

		paused = false;
		startPlayer();
	}

	/**
	 * A null resource or one without positive dimensions blanks the view and stops playback.
	 * Otherwise layout is requested only when the size changes, and playback starts unless stop()
	 * paused it.
	 */
	public void setGifResource(GifResource gifResource) {
		
		this.gifResource = gifResource;
		if (gifResource == null || gifResource.width <= 0 || gifResource.height <= 0) {
			
			bitmap = null;
			invalidate();
			stopPlayer();
		} else {
			if (gifWidth != gifResource.width || gifHeight != gifResource.height) {
				gifWidth = gifResource.width;
				gifHeight = gifResource.height;
				requestLayout();
			}
			if (!paused) 
				startPlayer();
		}
	}

	public void setImageFile(String gifPath) {

		// Clearing first keeps the previous animation from showing while the new one loads; only
		// onFirstFrame acts, and onFinish does nothing.
		setGifResource(null);
		new GifLoader().loadGif(gifPath, 2, new GifLoader.GifLoaderListener() {
			
			@Override
			public void onFirstFrame(GifResource gifResource) {
				
				setGifResource(gifResource);
			}
			
			@Override
			public void onFinish(GifResource gifResource) {
				
			}
		});
	}

	public void setImageResource(int resid) {

		setGifResource(null);
		new GifLoader().loadGif(getResources(), resid, 2, new GifLoader.GifLoaderListener() {
			
			@Override
			public void onFirstFrame(GifResource gifResource) {
				
				setGifResource(gifResource);
			}
			
			@Override
			public void onFinish(GifResource gifResource) {
				
			}
		});
	}

	public void stop() {

		paused = true;
		stopPlayer();
	}
	
	private class PlayerRunnable implements Runnable {

		private boolean cancelled = false;
		
		public void cancel() {
			
			cancelled = true;
		}
		
		@Override
		public void run() {
			
			while (active && !cancelled) {
				if (!paused) {
					
					GifDecoderFrame frame = nextFrame();
					// A frame whose image is null is skipped with no sleep, so the loop goes
					// straight on to the next one.
					if (frame != null && (bitmap = frame.getImage()) != null) {
						
						long delay = frame.delay;
						GifView.this.postInvalidate();
						try {
							
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							
							break;
						}
					}
				} else {
					
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			// A cancelled runnable leaves the flag alone, because stopPlayer already reset it and
			// a newer thread may now own it.
			if (!cancelled)
				threadRunning = false;
		}
		
	}
}
