/*
 * Draws a centred rounded panel with three rows: a level bar, a large countdown text and a hint.
 * The two setters switch modes by toggling which of the first two rows is visible, and both
 * refresh the hint from movedOut. The constructor starts in level mode with the normal hint.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;

/**
 * The overlay shown while a voice message is recorded: a level bar that follows the microphone,
 * or the seconds left near the end, and a hint that turns to "release to cancel" once the finger
 * has moved out of the record button.
 */
public class RecordVoiceTips extends RelativeLayout {

	private static final int MAX_LEVEL = 60;

	private LinearLayout panel;
	private TextView levelView;
	private TextView timeView;
	private TextView hintView;

	public RecordVoiceTips(Context context) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xb0000000);
		bg.setCornerRadius(Utils.getRealPixel2(16));
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setBackgroundDrawable(bg);
		panel.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30));
		// The panel has a fixed width of 300 scaled units and is centred, leaving 240 inside its
		// padding.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(300), LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(panel, lp);

		levelView = new TextView(context);
		levelView.setBackgroundColor(0xff6e97fe);
		panel.addView(levelView, new LinearLayout.LayoutParams(Utils.getRealPixel2(10), Utils.getRealPixel2(20)));

		timeView = new TextView(context);
		timeView.setTextColor(0xffffffff);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
		timeView.setVisibility(GONE);
		panel.addView(timeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		hintView = new TextView(context);
		hintView.setTextColor(0xffffffff);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hlp.topMargin = Utils.getRealPixel2(20);
		panel.addView(hintView, hlp);
		setHint(false);
	}

	/**
	 * level runs from 0 to 60; the bar grows with it.
	 */
	public void setAmplitudeLevelTips(int level, boolean movedOut) {
		// Out-of-range input is clamped, so -5 becomes 0 and 80 becomes 60.
		level = Math.max(0, Math.min(MAX_LEVEL, level));
		levelView.setVisibility(VISIBLE);
		timeView.setVisibility(GONE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) levelView.getLayoutParams();
		// Width grows linearly: level 0 gives 10 units, 30 gives 100 and 60 gives 190, which fits
		// inside the panel's 240.
		lp.width = Utils.getRealPixel2(10 + level * 3);
		levelView.setLayoutParams(lp);
		setHint(movedOut);
	}

	public void setTimeTips(String secondsLeft, boolean movedOut) {
		levelView.setVisibility(GONE);
		timeView.setVisibility(VISIBLE);
		// Shown exactly as given, so the caller formats the seconds.
		timeView.setText(secondsLeft);
		setHint(movedOut);
	}

	private void setHint(boolean movedOut) {
		hintView.setText(movedOut ? "松开手指，取消发送" : "手指上滑，取消发送");
		// The background is red only in the moved-out state and fully transparent otherwise.
		hintView.setBackgroundColor(movedOut ? 0xffd84b4b : 0x00000000);
	}
}
