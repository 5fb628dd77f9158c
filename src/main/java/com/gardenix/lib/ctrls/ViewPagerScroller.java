/*
 * A Scroller that runs every scroll over scrollDuration milliseconds (800 by default), or
 * instantly when zero is set, ignoring any duration the caller passes.
 */
package com.gardenix.lib.ctrls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
	private int scrollDuration = 800;
	/**
	 * When true, scrolls get a duration of 0 and finish at once.
	 */
	private boolean zero;
	public ViewPagerScroller(Context context) {
		super(context);
	}
	@SuppressLint("NewApi")
	public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);
	}
	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public int getScrollDuration() {
		return scrollDuration;
	}
	public boolean isZero() {
		return zero;
	}
	public void setScrollDuration(int scrollDuration) {
		this.scrollDuration = scrollDuration;
	}
	public void setZero(boolean zero) {
		this.zero = zero;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Replaces the default duration the four-argument form would otherwise use.
		super.startScroll(startX, startY, dx, dy, zero?0:scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, zero?0:scrollDuration);
	}
}
