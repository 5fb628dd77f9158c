/*
 * Draws a centred, clickable label on a rounded background whose fill and outline change while
 * pressed. Every setter stores its value and calls refresh, which rebuilds both state shapes and
 * replaces the background, so the setters work in any order.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;

/**
 * A rounded button with an outline: inside, line and text colours for the normal and the pressed
 * state.
 */
public class LineEdgingButton extends TextView {
	/**
	 * All colours start at 0 until a setter changes them.
	 */
	private int insideNormal = 0, insidePressed = 0;
	private int lineNormal = 0, linePressed = 0;
	private int lineWidth = 0;
	private int radius = 0;

	public LineEdgingButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setClickable(true);
		refresh();
	}

	public void setInsideColor(int color) {
		setInsideColor(color, color);
	}

	public void setInsideColor(int normal, int pressed) {
		insideNormal = normal;
		insidePressed = pressed;
		refresh();
	}

	public void setLineColor(int normal, int pressed) {
		lineNormal = normal;
		linePressed = pressed;
		refresh();
	}

	public void setLineWitdth(int width) {
		lineWidth = width;
		refresh();
	}

	public void setRadius(int radius) {
		this.radius = radius;
		refresh();
	}

	public void setTextColor(int normal, int pressed) {
		// A ColorStateList uses the first state set that matches, so the pressed entry must come
		// before the empty set, which matches every state.
		setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal}));
	}

	public void setTextLeftRightPadding(int padding) {
		setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
	}

	private GradientDrawable shape(int inside, int line) {
		GradientDrawable gd = Utils.getGradientDrawable(inside, radius);
		// A width of 0 or less draws no outline.
		if(lineWidth > 0) gd.setStroke(lineWidth, line);
		return gd;
	}

	private void refresh() {
		StateListDrawable sld = Utils.newSelector(shape(insideNormal, lineNormal), shape(insidePressed, linePressed));
		setBackgroundDrawable(sld);
	}
}
