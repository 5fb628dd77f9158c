/*
 * Draws a faint full ring, a progress arc over it starting at the top, and a centred label. The
 * label is the percentage once progress is 0 or more, otherwise the text from setText, if any. The
 * setters invalidate so that onDraw runs again.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.gardenix.lib.utils.Utils;

/**
 * A loading ring with the percentage (0-100) in its middle, or a text while no progress is known.
 */
public class LoadingBar extends View {
	/**
	 * Below 0 means no progress is known; this is the starting value.
	 */
	private int progress = -1;
	private String text;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public LoadingBar(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Utils.getRealPixel2(6));
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(Utils.getRealPixel2(24));
		textPaint.setTextAlign(Paint.Align.CENTER);
		setMinimumWidth(Utils.getRealPixel2(120));
		setMinimumHeight(Utils.getRealPixel2(120));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = paint.getStrokeWidth();
		// A stroke straddles its path, so shrinking the oval by one stroke width keeps it inside
		// the view. In a 120 x 120 view with stroke 6, the oval spans 3 to 117 and the stroke
		// covers 0 to 120.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		rect.set(left, top, left + size, top + size);
		paint.setColor(0x55ffffff);
		canvas.drawOval(rect, paint);
		String label = text;
		if(progress >= 0) {
			paint.setColor(0xfffebf27);
			// Values above 100 draw a full ring; 25 sweeps 90 degrees clockwise from twelve
			// o'clock.
			canvas.drawArc(rect, -90, 360 * Math.min(progress, 100) / 100f, false, paint);
			label = progress + "%";
		}
		if(label != null) {
			// Moving the baseline by half of ascent plus descent puts the middle of the glyphs at
			// the middle of the view.
			canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
