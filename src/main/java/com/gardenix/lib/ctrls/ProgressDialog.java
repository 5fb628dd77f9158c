/*
 * Wraps a Dialog that shows a spinning arc beside a one-line message inside a translucent rounded
 * box. The constructor sizes the window to the screen width, centers it horizontally and ignores
 * outside touches. It also routes the dialog's dismiss and back-key events through this object, so
 * a listener or the back-press flag can be set at any time afterwards. The spinner runs its own
 * background thread while it is attached and visible, changing the arc's angles every 50 ms and
 * asking the UI thread to redraw.
 */
package com.gardenix.lib.ctrls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class ProgressDialog {

	private Dialog dialog;
	private DialogContent content;
	private DialogInterface.OnDismissListener dismissListener;
	private boolean cancelableOnBack = false;
	
	public ProgressDialog(Context ctx) {
		dialog = new Dialog(ctx, R.style.dw_dialog);
		Window dlgWindow = dialog.getWindow();
		WindowManager.LayoutParams wlp  = dlgWindow.getAttributes();
		wlp.width = Utils.getScreenW();
		wlp.alpha = 0.97f;
		wlp.dimAmount = 0.7f;
		dlgWindow.setAttributes(wlp);
		dlgWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		content = new DialogContent(ctx);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(false);
		// Forwards to whatever listener is stored at dismiss time, so setOnDismissListener works
		// before or after show.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// With cancelableOnBack false, back is consumed and the dialog stays open; with
				// true, the dialog is dismissed here and returning false lets the Dialog's own
				// back handling run too. Other keys are left unhandled.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(cancelableOnBack) {
						dismiss();
					}
					return !cancelableOnBack;
				}
				return false;
			}
		});
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}
	
	public void setCanceledOnBackPress(boolean cancelable) {
		this.cancelableOnBack = cancelable;
	}
	
	public void setCanceledOnTouchOutside(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
	}
	
	public void setMessage(String message) {
		content.setMessage(message);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}
	
	public ProgressDialog show() {
		dialog.show();
		return this;
	}
	
	private class DialogContent extends LinearLayout {
		
		private TextView messageView;
		
		public DialogContent(Context context) {
			super(context);
			buildLayout(context);
		}

		private void buildLayout(Context context) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setStroke(1, 0x99000000);
			drawable.setColor(0x66000000);
			drawable.setCornerRadius(Utils.getRealPixel2(15));
			LayoutParams lp;
			setGravity(Gravity.CENTER_HORIZONTAL);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout lLayout = new LinearLayout(context);
			lLayout.setGravity(Gravity.CENTER_VERTICAL);
			lLayout.setMinimumWidth(Utils.getScreenW() / 2);
			lLayout.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30));
			lLayout.setBackgroundDrawable(drawable);
			addView(lLayout, lp);
			
			lp = new LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
			lp.gravity = Gravity.CENTER_VERTICAL;
			SpinnerView spinnerView = new SpinnerView(context);
			lLayout.addView(spinnerView, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = Utils.getRealPixel2(15);
			messageView = new TextView(context);
			messageView.setTextColor(0xffeeeeee);
			messageView.setTextSize(13);
			messageView.setText("正在加载...");
			// The box is at least half the screen wide and the message at most that wide; longer
			// text is cut to one line ending in an ellipsis.
			messageView.setMaxWidth(Utils.getScreenW() / 2);
			messageView.setSingleLine();
			messageView.setEllipsize(TextUtils.TruncateAt.END);
			lLayout.addView(messageView, lp);
		}
		
		private class SpinnerView extends View {
			
			private float startAngle = 0;
			private float sweepAngle = 340;
			/**
			 * These flags are written on the UI thread and read by the animation thread, hence
			 * volatile.
			 */
			private volatile boolean running = false;
			private volatile boolean growing = false;// 是否是在变长的阶段
			private volatile Thread animThread = null;
			private volatile boolean attached = false;
			
			public SpinnerView(Context context) {
				super(context);
			}
			
			public void startSpinning() {
				// Prevents a second thread from starting while one is already running.
				if(!running) {
					running = true;
					animThread = new Thread(spinTask);
					animThread.start();
				}
			}
			
			public void stopSpinning() {
				running = false;
				// Interrupting wakes the thread from its sleep so it exits at once; clearing
				// animThread keeps the old thread from resetting running if a new one has started
				// before it ends.
				if(animThread != null) {
					animThread.interrupt();
					animThread = null;
				}
			}
			
			private Runnable spinTask = new Runnable() {
				
				@Override
				public void run() {
					while(running) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							break;
						}
						
						// The sweep swings between 60 and 360 in steps of 20: from 340 it shrinks
						// to 320, 300 … 60, then grows to 80 … 360 and turns back. The start angle
						// advances 36 per tick while shrinking and 18 while growing, so the arc
						// keeps turning.
						if(sweepAngle >= 360) {
							growing = false;
							sweepAngle -= 20;
							startAngle += 36;
						} else if(sweepAngle <= 60) {
							growing = true;
							sweepAngle += 20;
							startAngle += 18;
						} else {
							if(growing) {
								sweepAngle += 20;
								startAngle += 18;
							} else {
								sweepAngle -= 20;
								startAngle += 36;
							}
						}
						// This runs off the UI thread, so the redraw must be posted rather than
						// requested with invalidate.
						postInvalidate();
					}
					// Reset so that startSpinning can launch a new thread after an interrupt,
					// unless a newer thread has already taken over.
					if(animThread == Thread.currentThread()) {
						running = false;
					}
				}
			};

			@Override
			public void draw(Canvas canvas) {
				int strokeWidth = Utils.getRealPixel2(5);
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setAntiAlias(true);
				RectF rect = null;
				
				int x = getMeasuredWidth() / 2;
				int y = getMeasuredHeight() / 2;
				// The radius uses only the width and subtracts the stroke so the arc stays inside
				// the view, which is given a square 60 by 60 size.
				int r = (getMeasuredWidth() / 2 - strokeWidth);
				
				paint.setColor(0xffdddddd);
				rect = new RectF(x - r, y - r, x + r, y + r);
				canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
			}
			
			@Override
			protected void onAttachedToWindow() {
				attached = true;
				// Starts only when visible; otherwise onVisibilityChanged starts it once the view
				// becomes visible.
				if(getVisibility() == View.VISIBLE) {
					startSpinning();
				}
				super.onAttachedToWindow();
			}
			
			@Override
			protected void onDetachedFromWindow() {
				attached = false;
				stopSpinning();
				super.onDetachedFromWindow();
			}
			
			@Override
			protected void onVisibilityChanged(View changedView, int visibility) {
				// Changes before attachment are ignored, since onAttachedToWindow checks
				// visibility itself.
				if(attached) {
					if(visibility != View.VISIBLE) {
						stopSpinning();
					} else {
						startSpinning();
					}
				}
				super.onVisibilityChanged(changedView, visibility);
			}
		}
		
		public void setMessage(String message) {
			messageView.setText(message);
		}
	}
}
