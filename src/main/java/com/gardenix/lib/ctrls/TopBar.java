package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.gardenix.lib.xiake.lib.R;

/**
 * The title bar of a page: the pages add their back button, title and actions to it. A hairline
 * runs along its bottom.
 */
public class TopBar extends RelativeLayout {
	private boolean showLine = true;
	private Paint linePaint = new Paint();

	public TopBar(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.dw_top_bar_color));
		linePaint.setColor(getResources().getColor(R.color.dw_framework_line_color));
		setWillNotDraw(false);
	}

	public void showLine(boolean show) {
		showLine = show;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(showLine) {
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), linePaint);
		}
	}
}
