/*
 * A vertical layout with a header, a tab strip and a ViewPager. It scrolls itself up to maxScroll
 * so the header collapses and the tab strip stays at the top, then lets the current page's list or
 * ScrollView take further drags. onMeasure computes maxScroll and sizes the pager to fill the
 * height left below the tab strip. onInterceptTouchEvent decides who owns a drag, using stuck
 * (fully collapsed) and whether the current page's child is at its top. onTouchEvent scrolls by
 * the drag delta and flings through the OverScroller, which computeScroll applies frame by frame.
 * dispatchTouchEvent restarts a gesture as cancel plus down when ownership has to pass back to
 * this layout. Because the setters add the header, tab strip and pager with addView, call order
 * decides how they stack.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

public class StickyNavLayout extends LinearLayout {

	private View topHeaderView;
	private View navTabStrip;
	private ViewPager viewPager;
	private View toolBar;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	private float lastY;
	private boolean dragging;
	/**
	 * True exactly when scrollY equals maxScroll. Recomputed in scrollTo and before intercepting
	 * over a list.
	 */
	private boolean stuck = false;
	private int maxScroll;
	/**
	 * Set when a downward drag at the child's top restarts the gesture. While it is set, that
	 * restart is not done again.
	 */
	private boolean pullingChild = false;
	private OnScrollListener scrollListener;

	private ViewGroup currentScrollView;
	/**
	 * Reset on every DOWN, so pullingChild is cleared at most once per gesture in the MOVE branch.
	 */
	Boolean edgeReached = false;
	/**
	 * Keyed by pager position. Registering a position again replaces its entry; an unregistered
	 * position reads as null.
	 */
	SparseArray<AbsListView> absListViews = new SparseArray<AbsListView>();
	private int toolBarHeight;
	/**
	 * Subtracted from the pager height in onMeasure.
	 */
	int bottomSpace;


	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		maxFlingVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
		minFlingVelocity = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity();
	}

	private void obtainVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Looks up the list registered for the current page. A list that is GONE counts as absent, and
	 * with no entry the intercept logic takes every drag past the touch slop.
	 */
	private void getCurrentScrollView() {
		if (viewPager != null) {
			int position = viewPager.getCurrentItem();
			currentScrollView = (AbsListView) (absListViews.get(position));
			if (currentScrollView != null && currentScrollView.getVisibility() == View.GONE) {
				currentScrollView = null;
			}
		} else {
			currentScrollView = null;
		}
	}

	/**
	 * Applies each scroller step through the clamped scrollTo, so a fling cannot leave the range
	 * from 0 to maxScroll.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
			if (scrollListener != null) {
				scrollListener.onScrolled(this, getScrollX(), getScrollY());
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getAction();
		float y = e.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			edgeReached = false;
			// If an earlier pull left pullingChild set while not collapsed, and the list has since
			// left its top, the flag is cleared so the next downward drag at the top can restart
			// the gesture again.
			if (pullingChild && !stuck) {
				AbsListView absListView;
				absListView = (AbsListView) currentScrollView;
				if (absListView != null) {
					View child = absListView.getChildAt(absListView.getFirstVisiblePosition());
					boolean atTop = child != null && child.getTop() == 0;
					if (!atTop) {
						pullingChild = false;
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			getCurrentScrollView();
			if (currentScrollView instanceof ScrollView) {
				if (currentScrollView.getScrollY() == 0 && stuck && dy > 0 && !pullingChild) {
					pullingChild = true;
					// Dispatching the event as CANCEL ends the child's gesture. The copy, turned
					// into DOWN, then starts a fresh one, so the next MOVE past the slop can be
					// intercepted by this layout.
					e.setAction(MotionEvent.ACTION_CANCEL);
					MotionEvent e2 = MotionEvent.obtain(e);
					dispatchTouchEvent(e);
					e2.setAction(MotionEvent.ACTION_DOWN);
					return dispatchTouchEvent(e2);
				}
			} else if (currentScrollView instanceof AbsListView) {
				AbsListView absListView = (AbsListView) currentScrollView;
				View child = absListView.getChildAt(absListView.getFirstVisiblePosition());

				boolean atTop = child != null && child.getTop() == 0;
				if (!pullingChild && atTop && dy > 0) {
					pullingChild = true;
					e.setAction(MotionEvent.ACTION_CANCEL);
					MotionEvent e2 = MotionEvent.obtain(e);
					dispatchTouchEvent(e);
					e2.setAction(MotionEvent.ACTION_DOWN);
					return dispatchTouchEvent(e2);
				}
				// Once the list has moved off its top during a pull while not collapsed, the pull
				// ends. This happens once per gesture.
				if (pullingChild && !stuck && !atTop && !edgeReached) {
					pullingChild = false;
					edgeReached = true;
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	/**
	 * The fling range is 0 to maxScroll. invalidate leads to computeScroll running the animation.
	 */
	public void fling(int velocityY) {
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScroll);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean intercepted = false;
		int action = e.getAction();
		float y = e.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			getCurrentScrollView();
			if (Math.abs(dy) > touchSlop) {
				dragging = true;
				if (currentScrollView instanceof ScrollView) {
					// For a ScrollView, the layout takes the drag when the header is not
					// collapsed, or when the ScrollView is at scroll 0 and the finger moves down.
					if (!stuck || currentScrollView.getScrollY() == 0 && dy > 0) {
						obtainVelocityTracker();
						velocityTracker.addMovement(e);
						lastY = y;
						return true;
					}

				} else if (currentScrollView instanceof AbsListView) {
					AbsListView absListView = (AbsListView) currentScrollView;
					View child = absListView.getChildAt(absListView.getFirstVisiblePosition());
					this.stuck = getScrollY() == maxScroll;
					boolean atTop = child != null && child.getTop() == 0;
					// Takes an upward drag while the header is still partly shown, or a downward
					// drag when the list is at its top. For example, with the header half
					// collapsed and the finger moving up 30 px past the slop, the layout scrolls
					// instead of the list.
					if (!this.stuck && dy < 0 || atTop && dy > 0) {
						obtainVelocityTracker();
						velocityTracker.addMovement(e);
						lastY = y;
						return true;
					}
				} else if (currentScrollView == null) {
					obtainVelocityTracker();
					velocityTracker.addMovement(e);
					lastY = y;
					return true;
				}

			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			recycleVelocityTracker();
			break;
		}
		intercepted = intercepted || super.onInterceptTouchEvent(e);
		return intercepted;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, with a measured height of 1000, a tab strip of 100, a toolbar of 120 and
		// bottomSpace 0, the pager height is 780; with a header of 400, maxScroll is 280. The
		// children were already measured by the super call, so the new lp.height takes effect on a
		// later measure pass. The toolbar height comes from getHeight, which is 0 until the
		// toolbar has been laid out.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (viewPager != null) {
			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) viewPager.getLayoutParams();
			 maxScroll = topHeaderView.getMeasuredHeight();
			 int tabHeight=0;
				if(navTabStrip!=null){
					tabHeight=navTabStrip.getMeasuredHeight();
				}
				if(toolBar!=null){
					
				 toolBarHeight = toolBar.getHeight();
				 maxScroll -= toolBarHeight;
				lp.height = getMeasuredHeight() - bottomSpace+(-tabHeight+ -toolBar.getHeight());
				}else{
				lp.height = getMeasuredHeight() - bottomSpace+(-tabHeight );
				}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean consumed = false;
		// Every event, DOWN included, goes into the tracker so ACTION_UP can compute a velocity.
		obtainVelocityTracker();
		velocityTracker.addMovement(e);

		int action = e.getAction();
		float y = e.getY();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = y;
			consumed = true;
			break;

		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
			}

			if (dragging) {
				// Moving the finger up gives a negative dy, which scrolls the content up. The
				// result is clamped by scrollTo.
				scrollBy(0, (int) -dy);
				if (scrollListener != null) {
					scrollListener.onScrolled(this, getScrollX(), getScrollY());
				}

				// Once fully collapsed with the finger still moving up, the event is re-dispatched
				// as DOWN so the child takes the rest of the gesture and scrolls itself.
				if (getScrollY() >= maxScroll) {
					if (dy < 0) {

						e.setAction(MotionEvent.ACTION_DOWN);
						dispatchTouchEvent(e);
						pullingChild = false;

					}
				}
			}
			lastY = y;
			break;

		case MotionEvent.ACTION_UP:
			dragging = false;
			// Velocity is in pixels per second, capped at maxFlingVelocity. An upward swipe is
			// negative, so it is negated to increase scrollY.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocityY) > minFlingVelocity) {
				fling(-velocityY);
			}
			recycleVelocityTracker();
			break;

		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			recycleVelocityTracker();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		}

		consumed = consumed || super.onTouchEvent(e);
		return consumed;
	}

	/**
	 * Clamps to the range 0 to maxScroll. For example, with maxScroll 280, scrollTo(0, 300)
	 * scrolls to 280. stuck is recomputed even when the position does not change.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (y < 0) {
			y = 0;
		}
		if (y > maxScroll) {
			y = maxScroll;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}

		this.stuck = getScrollY() == maxScroll;

	}

	public void setAbsListView(AbsListView absListView, int position) {
		absListViews.put(position, absListView);
	}

	/**
	 * Takes effect at the next measure.
	 */
	public void setExratBottomSpace(int b) {
		bottomSpace = b;
	}

	public void setNavTabStrip(View v) {
		navTabStrip = v;
		addView(v);
	}

	public void setNavTabStrip(View v, LinearLayout.LayoutParams lp) {
		navTabStrip = v;
		addView(v, lp);
	}

	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	/**
	 * The toolbar is not added to this layout; only its height is used in onMeasure.
	 * postInvalidate only redraws, so the new height counts from the next measure.
	 */
	public void setTooBar(View v) {
		toolBar = v;
		postInvalidate();
	}

	/**
	 * Must be set before a pager is measured, since onMeasure reads the header height whenever the
	 * pager is set.
	 */
	public void setTopHeardView(View v) {
		topHeaderView = v;
		addView(v);
	}

	public void setTopHeardView(View v, LinearLayout.LayoutParams lp) {
		topHeaderView = v;
		addView(v, lp);
	}

	public void setViewPager(ViewPager vp) {
		viewPager = vp;
		addView(vp);
	}

	public void setViewPager(ViewPager vp, LinearLayout.LayoutParams lp) {
		viewPager = vp;
		addView(vp, lp);
	}

	public static interface OnScrollListener {
		public void onScrolled(StickyNavLayout stickNavLayout, int x, int y);
	}

}
