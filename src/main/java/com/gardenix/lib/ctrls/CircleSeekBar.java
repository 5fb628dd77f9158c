/*
 * Circular seek bar: a frame layout holding a full-size track view, painted by a custom ring
 * drawable, and a thumb view placed with margins. Progress is clamped to 0..max and turned into an
 * angle in radians, zero at the top and growing clockwise; that shared angle both moves the thumb
 * and sets the sweep of the drawn arc. Touches are converted to an angle around the view centre,
 * then to progress, and reported to the listener as start, change and stop events. The ring radius
 * is set in onSizeChanged or setThumbSize, so thumb placement is only meaningful once the view has
 * a size.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class CircleSeekBar extends FrameLayout {
	/**
	 * Callbacks for the seek bar; fromUser is true only when the change came from a touch, false
	 * for setProgress and size or thumb updates.
	 */
	public interface OnSeekBarChangeListener {
		public void onStartTrackingTouch(CircleSeekBar seekBar);
		public void onStopTrackingTouch(CircleSeekBar seekBar);
		public void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser);
	}
	
	private View trackView, thumbView;
	private OnSeekBarChangeListener listener;
	
	private int progress = 0;
	/**
	 * Radians in [0, 2π], kept in step with progress by updateProgress and read by both the touch
	 * handler and the ring drawable.
	 */
	private double angle = 0;
	private int max = 100;
	private int progressSize = Utils.getRealPixel2(30);
	private int barColor = 0xfffebf27;
	private int trackColor = 0xfffff8ea;
	private int thumbSize = Utils.getRealPixel2(96);
	/**
	 * Radius of the ring's centre line in pixels; stays 0 until the first size change.
	 */
	private float radius = 0;
	private PointF thumbPosition = new PointF();
	/**
	 * True once onStartTrackingTouch has been sent for the current gesture, so it is sent at most
	 * once per gesture.
	 */
	private boolean tracking = false;

	public CircleSeekBar(Context context) {
		super(context);
		initViews(context);
	}
	
	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Screen y grows downward, so an angle of -π/2 gives a point straight above the centre.
	 */
	private PointF pointOnCircle(float radius, double angle) {
		PointF pnt = new PointF();
		pnt.x = (float) (radius * Math.cos(angle));
		pnt.y = (float) (radius * Math.sin(angle));
		return pnt;
	}
	
	private void checkPadding() {
		int lpad = this.getPaddingLeft();
		int rpad = this.getPaddingRight();
		int w = this.getWidth() - lpad - rpad;
		if (w > 0) {
			
		}
	}
	
	/**
	 * Clamps to [0, max] and only updates and notifies when the value actually changes, so
	 * repeated equal values send no callback.
	 */
	private void setProgressInternal(int value, boolean fromUser) {
		if (value < 0) {
			value = 0;
		}
		if (value > max) {
			value = max;
		}
		if (this.progress != value) {
			this.progress = value;
			this.updateProgress(fromUser);
		}
	}
	
	private void initViews(Context context) {
		//init track view
		FrameLayout.LayoutParams trackLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		trackLayout.gravity = Gravity.CENTER_VERTICAL;
		this.trackView = new View(context);
		this.addView(this.trackView, trackLayout);
		// ringDrawable is declared lower down, but instance initializers run right after super(),
		// so it is already set when the constructor calls initViews.
		this.trackView.setBackgroundDrawable(this.ringDrawable);
		
		//init thumb view
		FrameLayout.LayoutParams thumbLayout = new FrameLayout.LayoutParams(this.thumbSize, this.thumbSize);
		this.thumbView = new View(context);
		this.addView(this.thumbView, thumbLayout);
		
		this.thumbView.setBackgroundResource(R.drawable.dw_coin_icon);
		
		// Being clickable makes the layout's own touch handling accept ACTION_DOWN, so it keeps
		// receiving the MOVE and UP events of the gesture.
		this.setClickable(true);
	}
	
	private void updateProgress(boolean fromUser) {
		angle = 6.2831853071795862 * progress / max;
		// The quarter-turn offset puts progress 0 at the top: with max 100 and progress 25, angle
		// is π/2, the offset angle is 0, and the thumb sits at (radius, 0), the right side.
		thumbPosition = pointOnCircle(radius, angle - 6.2831853071795862 / 4);
		
		// The view center less half the thumb, plus the offset, is the thumb's top-left corner.
		// Its center then lands on the ring, which is drawn around the view center.
		int x = (int) (getWidth()/2 - thumbSize/2 + thumbPosition.x);
		int y = (int) (getHeight()/2 - thumbSize/2 + thumbPosition.y);
		// Copies only width and height from the thumb's current params.
		FrameLayout.LayoutParams thumbLayout = new FrameLayout.LayoutParams(this.thumbView.getLayoutParams());
		thumbLayout.setMargins(x, y, x + thumbLayout.width, y + thumbLayout.height);
		thumbView.setLayoutParams(thumbLayout);
		
		// The ring drawable reads angle, so the track must redraw to show the new arc.
		trackView.invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        double newAngle;
        // A disabled bar passes events through unchanged and never alters progress.
        if (!isEnabled()) {
            result = super.dispatchTouchEvent(event);
        } else {
            int action = event.getAction();
            // use the center of the component

            float dx = event.getX() - getWidth() / 2;
            float dy = event.getY() - getHeight() / 2;
            // a positive angle in radians, starting from the top
            newAngle = (Math.atan2(dy, dx) + 2.5 * Math.PI) % (2 * Math.PI);
            // A jump of more than half a turn means the finger crossed the top; the angle is
            // pinned to the end it came from. At 1.8π a move to 0.1π becomes 2π (max); at 0.2π a
            // move to 1.9π becomes 0.
            if (Math.abs(newAngle - angle) > Math.PI){
                if (angle >= (1.5f * Math.PI) && angle <= (2 * Math.PI) && (newAngle) < angle) {
                    newAngle = 2 * Math.PI;
                } else if (angle >= 0 && angle <= (0.5f * Math.PI) && (newAngle) > angle) {
                    newAngle = 0;
                }
            }
            
            // The cast truncates, so a value reaches max only when newAngle is exactly 2π.
            int value = (int) (newAngle / (2 * Math.PI) *  max);
            if (action == MotionEvent.ACTION_DOWN) {
            	if (value != progress) {
                	if (!tracking) {
                        tracking = true;
                        if (listener != null) {
                            listener.onStartTrackingTouch(this);
                        }
                    }
                    setProgressInternal(value, true);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (value != progress) {
                    if (!tracking) {
                        tracking = true;
                        if (listener != null) {
                            listener.onStartTrackingTouch(this);
                        }
                    }
                    setProgressInternal(value, true);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                tracking = false;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
            }
            result = super.dispatchTouchEvent(event);
            
        }
        return result;
    }
	
	public int getMax() {
		return max;
	}
	
	public int getProgress() {
		return progress;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Half the shorter side, minus half the thumb, keeps the thumb inside the view: w=400,
		// h=300, thumbSize=90 gives 150 - 45 = 105.
		this.radius = w < h ? w/2 : h/2;
		this.radius -= this.thumbSize/2;
		// Places the thumb for the new size; this calls the listener even when progress itself did
		// not change.
		updateProgress(false);
		checkPadding();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setBarColor(int value) {
		this.barColor = value;
		trackView.invalidate();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The thumb is hidden while disabled, leaving only the ring.
		this.thumbView.setVisibility(enabled ? VISIBLE : GONE);
		super.setEnabled(enabled);
	}
	
	public void setMax(int value) {
		this.max = value;
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}
	
	public void setProgress(int value) {
		this.setProgressInternal(value, false);
	}
	
	public void setProgressSize(int size) {
		this.progressSize = size;
	}
	
	public void setSecondaryProgress(int value) {
		if (value < 0) {
			value = 0;
		}
		if (value > max) {
			value = max;
		}
		checkPadding();
	}
	
	public void setThumb(Drawable drawable) {
		this.thumbView.setBackgroundDrawable(drawable);
	}
	
	public void setThumbSize(int w, int h) {
		// Only the width is stored, and it drives both radius and centring.
		this.thumbSize = w;
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
		layout.width = w;
		layout.height = h;
		thumbView.setLayoutParams(layout);
		int vw = getWidth();
		int vh = getHeight();
		if (vw > 0 && vh > 0) {
			// Same radius rule as onSizeChanged, applied only once the view has a size.
			this.radius = (vw < vh ? vw/2 : vh/2) - this.thumbSize/2;
			updateProgress(false);
		}
	}
	
	private Drawable ringDrawable = new Drawable() {
		@Override
		public void draw(Canvas canvas) {
			int w = CircleSeekBar.this.getMeasuredWidth();
			int h = CircleSeekBar.this.getMeasuredHeight();
			if (w <= 0 || h <= 0) {
				return;
			}
			// Three layers are drawn: the full track circle, thin rings along the track's outer
			// and inner edges, then the progress arc with round end caps.
			Paint paint = new Paint();
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(progressSize);
			paint.setAntiAlias(true);
			
			int cx = CircleSeekBar.this.getMeasuredWidth()/2;
			int cy = CircleSeekBar.this.getMeasuredHeight()/2;
			RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			
			paint.setColor(trackColor);
			// drawArc takes degrees clockwise from three o'clock, so -90 starts at the top;
			// pointOnCircle works in radians.
			canvas.drawArc(rect, -90, 360, false, paint);
			
			//draw schadow for progress bar
			RectF rect1 = new RectF(cx - radius - progressSize/2, cy - radius - progressSize/2,
					cx + radius + progressSize/2, cy + radius + progressSize/2);
			paint.setStrokeWidth(1);
			paint.setColor(0xfffff0cd);
			canvas.drawArc(rect1, -90, 360, false, paint);
			rect1 = new RectF(cx - radius + progressSize/2, cy - radius + progressSize/2,
					cx + radius - progressSize/2, cy + radius - progressSize/2);
			canvas.drawArc(rect1, -90, 360, false, paint);
			
			paint.setColor(barColor);
			paint.setStyle(Style.FILL);
			// round caps at both ends of the progress arc
			PointF thumbA = pointOnCircle(radius, -1.5271630954950384);
			canvas.drawCircle(cx + thumbA.x, cy + thumbA.y, progressSize/2, paint);
			// Maps a full turn to 357.5 degrees of sweep starting from -87.5: progress 50 of 100
			// gives angle π and a sweep of 178.75.
			float sweepAngle = (float) (357.5 * angle / (2 * Math.PI));
			// At very small sweeps only the start cap is drawn, as a dot.
			if (sweepAngle > 2.5f) {
				PointF thumbB = pointOnCircle(radius, angle - 1.552796327569757);
				canvas.drawCircle(cx + thumbB.x, cy + thumbB.y, progressSize/2, paint);
				paint.setStyle(Style.STROKE);
				RectF rect2 = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
				paint.setStrokeWidth(CircleSeekBar.this.progressSize);
				canvas.drawArc(rect2, -87.5f, sweepAngle, false, paint);
			}
		}
		
		@Override
	    public int getOpacity() {
	        // Only the ring is painted, so the rest of the view stays see-through.
	        return PixelFormat.TRANSLUCENT;
	    }
		
		@Override
		public void setAlpha(int alpha) {}
		
		@Override
		public void setColorFilter(ColorFilter cf) {}
	};
}
