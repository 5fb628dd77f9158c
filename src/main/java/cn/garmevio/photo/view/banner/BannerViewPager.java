/*
 * A ViewPager that turns its own pages on a timer and settles touch conflicts with its parent. One
 * Runnable, posted with postDelayed, moves one page and then reposts itself, so the loop runs
 * until it is stopped, paused or released. Touches, drag state and window visibility stop and
 * restart that loop. Touch events also feed a GestureDetector that reports single taps.
 * Accumulated horizontal and vertical movement decides whether the parent may intercept the
 * gesture.
 */
package cn.garmevio.photo.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BannerViewPager extends ViewPager implements View.OnTouchListener {
    private boolean touching;
    private GestureDetector gestureDetector;
    private float downX, downY, totalDx, totalDy;
    private boolean interceptTouch = true;
    private OnSingleTapListener singleTapListener;

    /**
     * Direction 1 scrolls forward and 2 scrolls backward; any other value keeps the current page
     * while the timer keeps running.
     */
    private int direction = 1;
    private int showTime = 5000;
    /**
     * Set by pauseAutoScroll and cleared by resumeAutoScroll. While it is true, startAutoScroll
     * posts nothing, so restarts from touches or drag state have no effect.
     */
    private boolean paused;

    public BannerViewPager(Context context) {
        super(context);
        init();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (BannerViewPager.this.singleTapListener != null) {
                BannerViewPager.this.singleTapListener.onSingleTap(BannerViewPager.this);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 恢复轮播
     */
    public void resumeAutoScroll() {
        paused = false;
        startAutoScroll();
    }

    /**
     * 暂停轮播
     */
    public void pauseAutoScroll() {
        paused = true;
        stopAutoScroll();
    }

    /**
     * 开始轮播
     */
    public void startAutoScroll() {
        // Any pending run is removed before posting, so repeated calls leave one timer, not
        // several. After release the task is null and nothing is posted.
        if (autoScrollTask != null && !paused) {
            stopAutoScroll();
            postDelayed(autoScrollTask, showTime);
        }
    }

    /**
     * 停止轮播
     */
    public void stopAutoScroll() {
        removeCallbacks(autoScrollTask);
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToPage(direction);
        }
    };

    /**
     * 释放资源
     */
    public void release() {
        autoScrollTask = null;
    }

    /**
     * Moves one page in the given direction, wrapping at the ends, then reschedules through
     * startAutoScroll, which is what keeps the loop going.
     */
    private synchronized void scrollToPage(final int direction) {
        PagerAdapter adapter = this.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            int pos = getCurrentItem();
            switch (direction) {
                case 1:
                    pos++;
                    // Example: with count 5 at page 5, moving forward gives 6, which is past
                    // count, so the pager goes to page 0.
                    if (pos > count) {
                        pos = 0;
                    }
                    break;
                case 2:
                    pos--;
                    if (pos < 0) {
                        pos = count;
                    }
                    break;
            }
            setCurrentItem(pos);
        }
        startAutoScroll();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this view is inflated from layout XML. Dragging stops the timer, and
        // settling back to idle restarts it.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    BannerViewPager.this.startAutoScroll();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    BannerViewPager.this.stopAutoScroll();
                }
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window pauses the loop and showing it resumes it. Both go through paused, so
        // a pause made by calling pauseAutoScroll is also undone when the window is shown again.
        if (visibility == View.VISIBLE) {
            resumeOnShown();
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            pauseOnHidden();
        }
    }

    private void pauseOnHidden() {
        if (!paused) {
            pauseAutoScroll();
        }
    }

    private void resumeOnShown() {
        if (paused) {
            resumeAutoScroll();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, so single taps are reported whichever branch runs
        // below.
        gestureDetector.onTouchEvent(event);
        final float x = event.getRawX();
        final float y = event.getRawY();
        switch (event.getAction()) {
            // ACTION_DOWN falls through to ACTION_MOVE. The reference point was just set, so both
            // totals stay 0, the equality test passes, and the parent is told not to intercept
            // from the very first event.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                totalDx = totalDy = 0;
                downX = x;
                downY = y;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Each move adds its distance from the reference point. Example: moves of (8,2)
                // and then (6,1) give totals of 14 and 3, so the pager keeps control; because
                // horizontal leads, the reference point is reset each time.
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                totalDx += dx;
                totalDy += dy;
                final float detaDx = totalDx - totalDy;
                if (totalDx > totalDy || Math.abs(totalDx - totalDy) < 0.00001f) {
                    interceptTouch = true;
                    downX = x;
                    downY = y;
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                } else {
                    // Vertical movement leads, so the parent may take the gesture. The reference
                    // point stays put, so later moves keep measuring from it.
                    interceptTouch = false;
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (interceptTouch) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        // Actions other than down, move, cancel or up leave touching unchanged. Up and cancel try
        // to restart the timer.
        if (touching) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
        // Returning false lets ViewPager's own touch handling still run, so swiping works as
        // usual.
        return false;
    }

    public void setSingleTapLisener(OnSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    public interface OnSingleTapListener {
        void onSingleTap(View view);
    }
}
