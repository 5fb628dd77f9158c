/*
 * Wraps one content view between a head laid out just above the top and a foot just below the
 * bottom. Touches that pull past the content's top or bottom are taken over and shift every child
 * by half the finger's travel. Releasing at or beyond the limit holds the shift at the limit, sets
 * refreshing and calls onRefresh or onLoadMore. Touches are ignored while refreshing, until
 * onRefreshFinish springs back and calls onSlidingFinish. The StyleTemplate for the side being
 * pulled receives each of its state changes.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/**
 * Holds a list: pulling it down past its top refreshes (onRefresh), pulling it up past its bottom
 * loads more (onLoadMore, while the bottom is enabled). The owner calls onRefreshFinish when done.
 */
public class PullToRefreshLayout extends RelativeLayout {
	public interface OnRefreshListener {
		public void onRefresh();
		public void onLoadMore();
		/**
		 * The head or foot has slid back after a refresh.
		 */
		public void onSlidingFinish();
	}

	/**
	 * How the head and the foot look. The states are STATE_PULL, STATE_RELEASE and STATE_REFRESHING.
	 */
	public static abstract class StyleTemplate {
		/**
		 * The context is not used here.
		 */
		public StyleTemplate(Context context) {
		}

		/**
		 * Called once when the template is set, to build its views inside the emptied head or foot
		 * frame.
		 */
		public abstract void addChildView(Context context, FrameLayout frameLayout);
		public abstract void onHeadStateChange(int state);
		public abstract void onFootStateChange(int state);
		/**
		 * onStart runs when a pull begins from rest, onRefresh when a release starts a refresh,
		 * and onFinish when onRefreshFinish ends it.
		 */
		public abstract void onStart();
		public abstract void onRefresh();
		public abstract void onFinish();
	}

	public static final int STATE_PULL = 0;
	public static final int STATE_RELEASE = 1;
	public static final int STATE_REFRESHING = 2;
	/**
	 * Refresh mode in which only the bottom (load more) can be pulled.
	 */
	public static final int MODE_BOTTOM_ONLY = 1;

	/**
	 * The default look: an arrow and a line of text.
	 */
	private static class TextTemplate extends StyleTemplate {
		private TextView text;
		private ImageView arrow;
		/**
		 * One class serves both ends; head picks the arrow image and which of the two state
		 * callbacks it reacts to.
		 */
		private boolean head;

		TextTemplate(Context context, boolean head) {
			super(context);
			this.head = head;
		}

		@Override
		public void addChildView(Context context, FrameLayout frameLayout) {
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			arrow = new ImageView(context);
			arrow.setImageResource(head ? R.drawable.dw_refresh_arrow_down : R.drawable.dw_refresh_arrow_up);
			layout.addView(arrow, new LinearLayout.LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30)));
			text = new TextView(context);
			text.setTextColor(0xff999999);
			text.setPadding(Utils.getRealPixel2(16), 0, 0, 0);
			layout.addView(text);
			// Its height matches getLimit, the height the frame gets in onLayout.
			frameLayout.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100)));
			show(STATE_PULL);
		}

		private void show(int state) {
			text.setText(state == STATE_REFRESHING ? R.string.dw_refresh_refreshing_text
					: state == STATE_RELEASE ? R.string.dw_refresh_release_text : R.string.dw_refresh_down_text);
			arrow.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
			// Rotated 180 degrees in the release state, where letting go starts a refresh.
			arrow.setRotation(state == STATE_RELEASE ? 180 : 0);
		}

		@Override
		public void onHeadStateChange(int state) {
			if(head) show(state);
		}

		@Override
		public void onFootStateChange(int state) {
			if(!head) show(state);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onFinish() {
			show(STATE_PULL);
		}
	}

	private FrameLayout headLayout;
	private FrameLayout footLayout;
	private StyleTemplate headStyle;
	private StyleTemplate footStyle;
	private OnRefreshListener listener;
	/**
	 * 0 allows both directions; MODE_BOTTOM_ONLY turns off pulling down.
	 */
	private int refreshMode;
	private boolean bottomEnable = true;
	private boolean refreshing;
	private float downY;
	private float lastY;
	/**
	 * The current shift of all children: positive while the head shows, negative while the foot
	 * shows, 0 at rest.
	 */
	private int pullDistance;
	private int touchSlop;

	public PullToRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headLayout = new FrameLayout(context);
		footLayout = new FrameLayout(context);
		setHeadStyle(new TextTemplate(context, true));
		setFootStyle(new TextTemplate(context, false));
		// Head and foot are added first, so the content view comes after them.
		addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshMode(int mode) {
		refreshMode = mode;
	}

	public void setBottomEnable(boolean enable) {
		bottomEnable = enable;
	}

	public void setHeadStyle(StyleTemplate style) {
		headLayout.removeAllViews();
		headStyle = style;
		style.addChildView(getContext(), headLayout);
	}

	public void setFootStyle(StyleTemplate style) {
		footLayout.removeAllViews();
		footStyle = style;
		style.addChildView(getContext(), footLayout);
	}

	/**
	 * The first child that is neither head nor foot, or null when there is none.
	 */
	private View getContent() {
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child != headLayout && child != footLayout) return child;
		}
		return null;
	}

	private int getLimit() {
		return Utils.getRealPixel2(100);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int limit = getLimit();
		// Both frames sit outside the bounds, each one limit high, and come into view only through
		// the translation from setPull.
		headLayout.layout(0, -limit, r - l, 0);
		footLayout.layout(0, b - t, r - l, b - t + limit);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getContent();
		if(refreshing || content == null) return false;
		switch(ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Only a move beyond the touch slop toward an end the content cannot scroll past is
			// taken over; canScrollVertically(-1) being false means the content is at its top.
			if(dy > touchSlop && refreshMode != MODE_BOTTOM_ONLY && !content.canScrollVertically(-1)) return true;
			if(dy < -touchSlop && bottomEnable && !content.canScrollVertically(1)) return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(refreshing) return false;
		switch(ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN keeps the later events of the gesture coming here.
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// downY may have been set in onInterceptTouchEvent, so the slop travel counts too.
			// Halving adds resistance: a 300 px drag shifts the children by 150.
			int distance = (int)((ev.getY() - downY) / 2);
			if(refreshMode == MODE_BOTTOM_ONLY && distance > 0) distance = 0;
			if(!bottomEnable && distance < 0) distance = 0;
			setPull(distance);
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setPull(int distance) {
		// The release state begins at exactly the limit.
		int state = Math.abs(distance) >= getLimit() ? STATE_RELEASE : STATE_PULL;
		// onStart fires only when leaving rest; at 0 no state callback runs.
		if(pullDistance == 0 && distance != 0) {
			(distance > 0 ? headStyle : footStyle).onStart();
		}
		pullDistance = distance;
		if(distance > 0) headStyle.onHeadStateChange(state);
		else if(distance < 0) footStyle.onFootStateChange(state);
		for(int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(distance);
		}
	}

	private void release() {
		int limit = getLimit();
		// Short of the limit, the pull springs back without a refresh.
		if(Math.abs(pullDistance) < limit) {
			setPull(0);
			return;
		}
		boolean head = pullDistance > 0;
		refreshing = true;
		// Snaps to exactly the limit, whatever the overshoot.
		setPull(head ? limit : -limit);
		if(head) {
			headStyle.onHeadStateChange(STATE_REFRESHING);
			headStyle.onRefresh();
			if(listener != null) listener.onRefresh();
		} else {
			footStyle.onFootStateChange(STATE_REFRESHING);
			footStyle.onRefresh();
			if(listener != null) listener.onLoadMore();
		}
	}

	public void onRefreshFinish() {
		// Nothing to do when the layout is neither refreshing nor pulled.
		if(!refreshing && pullDistance == 0) return;
		refreshing = false;
		(pullDistance >= 0 ? headStyle : footStyle).onFinish();
		setPull(0);
		if(listener != null) listener.onSlidingFinish();
	}
}
