/*
 * Lays a ViewPager over the whole view and, near the bottom, a row of round points, one per page,
 * with the current page's point brightened. setPages makes a CBPageAdapter and rebuilds the
 * points. Page changes from swipes, point clicks or the timer all go through onPageSelected to
 * recolour them. startTurning schedules turnTask on this view's message queue, and the task
 * reposts itself until stopTurning.
 */
package com.gardenix.lib.ctrls;

import java.util.List;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardenix.lib.utils.Utils;

/**
 * A banner of pages that turns by itself every few seconds, with a row of points that shows the
 * current page.
 */
public class ConvenientBanner<T> extends RelativeLayout {
	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private ViewPager viewPager;
	private LinearLayout pointsLayout;
	private CBPageAdapter<T> adapter;
	private boolean pointClickable;
	private boolean turning;
	private long turningTime;

	private Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			// The flag stops a run that was already taken from the queue when stopTurning ran.
			if(!turning) return;
			// Wraps to the first page: with 3 pages and current 2, (2 + 1) % 3 = 0. With fewer
			// than 2 pages nothing moves, but the task keeps rescheduling.
			if(adapter != null && adapter.getCount() >= 2) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
			postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context) {
		super(context);
		viewPager = new ViewPager(context);
		viewPager.setId(Utils.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pointsLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = Utils.getRealPixel2(16);
		// Must be added with lp before setPageIndicatorAlign, which reads these layout params back
		// and casts them.
		addView(pointsLayout, lp);
		setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePoints();
			}
		});
	}

	public void setPages(CBPageAdapter.CBViewHolderCreator holderCreator, List<T> items) {
		adapter = new CBPageAdapter<T>(holderCreator, items);
		viewPager.setAdapter(adapter);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if(adapter != null) adapter.notifyDataSetChanged();
		// Points are rebuilt from scratch on each call; with no adapter the row ends up empty.
		pointsLayout.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for(int i = 0; i < count; i++) {
			final int index = i;
			View point = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(14), Utils.getRealPixel2(14));
			lp.leftMargin = lp.rightMargin = Utils.getRealPixel2(6);
			pointsLayout.addView(point, lp);
			point.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// pointClickable is read at click time, so toggling it later also affects
					// existing points.
					if(pointClickable) viewPager.setCurrentItem(index);
				}
			});
		}
		updatePoints();
	}

	private void updatePoints() {
		for(int i = 0; i < pointsLayout.getChildCount(); i++) {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.OVAL);
			// Opaque white marks the current page and half-transparent white the rest.
			gd.setColor(i == viewPager.getCurrentItem() ? 0xffffffff : 0x80ffffff);
			pointsLayout.getChildAt(i).setBackgroundDrawable(gd);
		}
	}

	public void setPointViewVisible(boolean visible) {
		pointsLayout.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setPointClickable(boolean clickable) {
		pointClickable = clickable;
	}

	public void setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams)pointsLayout.getLayoutParams();
		// All three rules are cleared first, because the params keep earlier rules and only the
		// chosen alignment should remain.
		lp.removeRule(ALIGN_PARENT_LEFT);
		lp.removeRule(ALIGN_PARENT_RIGHT);
		lp.removeRule(CENTER_HORIZONTAL);
		lp.addRule(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT
				: align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
		pointsLayout.setGravity(Gravity.CENTER);
		pointsLayout.setLayoutParams(lp);
	}

	public void startTurning(long time) {
		// Stopping first removes any pending task, so only one chain of turns is ever queued.
		stopTurning();
		turning = true;
		turningTime = time;
		postDelayed(turnTask, time);
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turnTask);
	}
}
