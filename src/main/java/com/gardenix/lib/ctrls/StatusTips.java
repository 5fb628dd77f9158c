/*
 * A vertical status panel that shows one state at a time: a loading spinner with text, a failure
 * message with an optional retry button, an empty-content message with an icon, or plain text.
 * Each show method sets the visibility of the icon, message, retry button and loading panel, sets
 * retryEnabled, and makes the whole panel visible. retryEnabled decides whether a tap anywhere on
 * the panel reaches the retry listener. setVisibility is overridden so every visibility change is
 * reported to a listener. The nested spinner runs a background thread that moves its arc every 20
 * ms, and it starts and stops as it is attached, detached, shown or hidden.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class StatusTips extends LinearLayout {
	private ImageView icon;
	private TextView messageText;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	private TextView retryButton;
	/**
	 * Starts false, so a tap before any show method is called does nothing.
	 */
	private boolean retryEnabled = false;
	private OnRetryListener retryListener;
	private OnVisibleChangeListener visibleChangeListener;
	/**
	 * Attached to the whole view, not to retryButton. It fires only while retryEnabled is true,
	 * which showAccessFail sets and showLoading/showNoContent/showText clear, and only if a
	 * listener is set.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (retryEnabled && retryListener != null) {
				retryListener.onRetry();
			}
		}
	};
	public interface OnRetryListener {
		void onRetry();
	}
	
	public interface OnVisibleChangeListener {
		void onVisibleChanged(boolean visible);
	}
	public StatusTips(Context context) {
		super(context);
		initView(context);
	}

	public StatusTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Children are added in stacking order: icon, message, retry button, loading panel. The
	 * loading panel holds the spinner and the loading text side by side.
	 */
	private void initView(Context context) {
		setOrientation(VERTICAL);
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			icon = new ImageView(context);
			this.addView(icon, lp);
			icon.setImageResource(R.drawable.dw_framework_nonet);
		}
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			messageText = new TextView(context);
			messageText.setTextColor(0xffaaaaaa);
			messageText.setTextSize(15);
			this.addView(messageText, lp);
		}
		{
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0xfffebf27);
			gd.setCornerRadius(Utils.getRealPixel2(40));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getScreenW() - Utils.getRealPixel2(200), Utils.getRealPixel2(80));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = Utils.getRealPixel2(50);
			retryButton = new TextView(context);
			retryButton.setTextColor(0xffffffff);
			retryButton.setTextSize(13);
			retryButton.setText("刷新重试");
			retryButton.setGravity(Gravity.CENTER);
			retryButton.setBackgroundDrawable(gd);
			this.addView(retryButton, lp);
		}
		{
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke(1, 0x77000000);
			gd.setColor(0x88000000);
			gd.setCornerRadius(Utils.getRealPixel2(10));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			loadingLayout = new LinearLayout(context);
			// Only showLoading makes the loading panel visible. Every other show method hides it
			// again.
			loadingLayout.setVisibility(View.GONE);
			loadingLayout.setGravity(Gravity.CENTER_VERTICAL);
			loadingLayout.setMinimumWidth(Utils.getRealPixel2(250));
			loadingLayout.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30));
			loadingLayout.setBackgroundDrawable(gd);
			this.addView(loadingLayout, lp);
		}
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(65), Utils.getRealPixel2(65));
			lp.gravity = Gravity.CENTER_VERTICAL;
			SpinnerView spinner = new SpinnerView(context);
			loadingLayout.addView(spinner, lp);
		}
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = Utils.getRealPixel2(15);
			loadingText = new TextView(context);
			loadingText.setTextColor(0xffeeeeee);
			loadingText.setTextSize(13);
			loadingText.setText("正在加载...");
			// Caps the text at half the screen width on a single line with an end ellipsis, so
			// long text passed to showLoading(CharSequence) is cut off rather than widening the
			// panel.
			loadingText.setMaxWidth(Utils.getScreenW()/2);
			loadingText.setSingleLine();
			loadingText.setEllipsize(TextUtils.TruncateAt.END);
			loadingLayout.addView(loadingText, lp);
		}
		// No visibility listener can be set during construction, so this first hide reports
		// nothing.
		this.setVisibility(View.GONE);
		this.setOnClickListener(clickListener);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	public void setOnRetryListener(OnRetryListener listener) {
		retryListener = listener;
	}
	
	public void setOnVisibleChangeListener(OnVisibleChangeListener listener) {
		visibleChangeListener = listener;
	}
	
	/**
	 * Reports every call, including a repeat of the current value. Only VISIBLE reports true;
	 * INVISIBLE and GONE both report false. hide() and every show method go through here.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibleChangeListener != null) {
			visibleChangeListener.onVisibleChanged(visibility == View.VISIBLE);
		}
	}

	/**
	 * The message depends on Utils.hasNetwork, but both branches show the icon, the message and
	 * the retry button. The button is hidden again when no retry listener is set. retryEnabled
	 * stays true, so a listener set later still gets taps on the panel.
	 */
	public void showAccessFail() {
		retryEnabled = true;
		if (Utils.hasNetwork(getContext())) {
			messageText.setText("读取数据失败");
			icon.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		} else {
			messageText.setText("哎呀！网络出错了~");
			icon.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		}
		if (retryListener == null) {
			retryButton.setVisibility(View.GONE);
		}
		// Resets the image because showNoContent may have replaced it.
		icon.setImageResource(R.drawable.dw_framework_nonet);
		// The listener hears "visible" before the loading panel is hidden.
		this.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * The loading text is not reset, so after showLoading("x") a later showLoading() still shows
	 * "x".
	 */
	public void showLoading() {
		retryEnabled = false;
		retryButton.setVisibility(View.GONE);
		icon.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	public void showLoading(CharSequence text) {
		showLoading();
		loadingText.setText(text);
	}

	/**
	 * 显示无内容提示
	 */
	public void showNoContent(String text) {
		retryEnabled = false;
		icon.setImageResource(R.drawable.dw_framework_nocontent);
		messageText.setText(text);
		icon.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		this.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Applies the custom image after showNoContent has set its default image, so the custom one
	 * wins.
	 */
	public void showNoContent(String text, int iconResId) {
		showNoContent(text);
		icon.setImageResource(iconResId);
	}
	
	/**
	 * Shows the message alone, with no icon and no retry.
	 */
	public void showText(String text) {
		retryEnabled = false;
		messageText.setText(text);

		messageText.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);

		this.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Draws an open arc from startAngle across sweepAngle. The angle and state fields are volatile
	 * because the animation thread writes them while draw reads them on the UI thread.
	 */
	private class SpinnerView extends View {
		private float startAngle = 0;
		private float sweepAngle = 340;
		private volatile boolean running = false;
		private volatile boolean expanding = false;
		private volatile Thread animThread = null;
		private volatile boolean attached = false;
		/**
		 * Every 20 ms the arc shrinks by 5 degrees while its start moves 12, or grows by 5 while
		 * its start moves 6. From the initial 340 (shrinking), it takes 56 steps to reach 60, then
		 * 60 steps to grow back to 360. postInvalidate is the off-thread redraw request.
		 */
		private Runnable animator = new Runnable() {
			
			@Override
			public void run() {
				while(running) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						break;
					}
					// The bounds are tested first so the direction flips exactly at 360 and at 60,
					// whatever the previous direction was.
					if (sweepAngle >= 360) {
						expanding = false;
						sweepAngle -= 5;
						startAngle += 12;
					} else if (sweepAngle <= 60) {
						expanding = true;
						sweepAngle += 5;
						startAngle += 6;
					}
					else if(expanding){
						sweepAngle += 5;
						startAngle += 6;
					}
					else {
						sweepAngle -= 5;
						startAngle += 12;
					}
					
					postInvalidate();
				}
				// Reached after an interrupt or after running is cleared. Clears running only if
				// this thread is still the current one, so a thread launched since is not ended.
				if (animThread == Thread.currentThread()) {
					running = false;
				}
			}
		};
		
		public SpinnerView(Context context) {
			super(context);
		}

		/**
		 * Does nothing while a thread is running. Otherwise each call creates a new thread.
		 */
		public void start() {
			if(running) {
				return;
			}
			
			running = true;
			animThread = new Thread(animator);
			animThread.start();
		}
		/**
		 * The interrupt breaks the thread out of its sleep at once instead of after up to 20 ms.
		 */
		public void stop() {
			running = false;
			if(animThread != null) {
				animThread.interrupt();
				animThread = null;
			}
		}

		/**
		 * The arc is centred in the view, with a radius of half the width minus the stroke width
		 * so the stroke stays inside. Only the width is used, which suits the square size given in
		 * initView. A new Paint is made on every frame.
		 */
		@Override
		public void draw(Canvas canvas) {
			int strokeWidth = Utils.getRealPixel2(5);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setAntiAlias(true);
			
			int left = getMeasuredWidth()/2;
			int top = getMeasuredHeight()/2;
			int radius = getMeasuredWidth()/2 - strokeWidth;
			
			paint.setColor(0xffdddddd);
			RectF rect = new RectF(left - radius, top - radius, left + radius, top + radius);
			canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
		}

		/**
		 * Starts only if this view's own visibility is VISIBLE. Later changes are handled in
		 * onVisibilityChanged.
		 */
		@Override
		protected void onAttachedToWindow() {
			attached = true;
			if (this.getVisibility() == View.VISIBLE) {
				start();
			}
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			attached = false;
			stop();
			super.onDetachedFromWindow();
		}

		/**
		 * Android also calls this when an ancestor changes visibility, so hiding loadingLayout or
		 * the whole panel stops the thread. Before attach nothing starts.
		 */
		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
			if (attached) {
				if (visibility != View.VISIBLE) {
					stop();
				} else {
					start();
				}
			}
			super.onVisibilityChanged(changedView, visibility);
		}
	}
}
