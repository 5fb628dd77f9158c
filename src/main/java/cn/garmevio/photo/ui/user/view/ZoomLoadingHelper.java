/*
 * Drives a pull-to-refresh indicator inside a pull-to-zoom list. The constructor registers a
 * ZoomPullListener on the zoom view, which turns each reported pull offset into a small state
 * machine over pullState and thresholdReached and flips the arrow with rotation animations.
 * Releasing past the threshold calls the refresh listener and enters the loading state, where the
 * same ImageView swaps to the loading background and spins. While loading is true both pull
 * callbacks do nothing, so the host must call reset() once its refresh work ends, or later pulls
 * are ignored.
 */
package cn.garmevio.photo.ui.user.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.garmevio.photo.R;

public class ZoomLoadingHelper {
    /**
     * One view serves as both the arrow and the spinner; updateState swaps its background and
     * visibility.
     */
    private ImageView imageView;
    private OnZoomRefreshListener refreshListener;
    /** 拉伸视图实例 */
    private PullToZoomRecyclerViewEx zoomView;
    /** 加载中 */
    private Animation loadingAnimation;
    /** 上提释放翻转，初始向下的箭头翻转至向上 */
    private Animation arrowUpAnimation;
    /** 下拉释放翻转，初始向上的箭头翻转至向下 */
    private Animation arrowDownAnimation;

    /** 拉动状态：加载中 */
    private final int STATE_LOADING = 0;
    /** 拉动状态：上提进入释放状态 */
    private final int STATE_READY = 1;
    /** 拉动状态：下拉恢复初始状态 */
    private final int STATE_RELEASED = 2;
    /** 拉动状态：初始状态 */
    private final int STATE_NONE = -1;
    /** 拉动时的状态 */
    private int pullState = STATE_NONE;
    /** 释放后动作或正在加载中状态下为true */
    private boolean loading = false;

    public interface OnZoomRefreshListener {
        /** 拉动视图释放后的动作要执行的内容 */
        public void onRefresh();
    }

    public class ZoomPullListener implements PullToZoomBase.OnPullListener {
        /**
         * Last absolute offset seen; the next offset is compared with it to tell a growing pull
         * from a shrinking one, and it is zeroed on release.
         */
        private int lastOffset = 0;
        private int offsetDelta = 0;
        /**
         * True once a growing pull reaches 80 and until it shrinks back to 80 or less;
         * onPullReleased reads it to decide whether to refresh.
         */
        private boolean thresholdReached = false;

        @Override
        public void onPullOffsetChanged(int offset) {
            if (!loading) {
                // Offsets of 25 or less hide the indicator and drop back to STATE_NONE, discarding
                // any READY or RELEASED progress, though the direction check below still runs.
                if (Math.abs(offset) > 25) {//zoom image view is visibility
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    updateState(STATE_NONE);
                }
                // Direction picks the branch: going from 70 to 90 gives delta 20 and calls
                // onPullAboveThreshold(90), turning NONE into READY; then 90 to 70 gives -20 and
                // onPullBelowThreshold(70) turns READY into RELEASED. A zero delta counts as
                // shrinking.
                offsetDelta = Math.abs(offset) - lastOffset;
                if (offsetDelta > 0)
                    onPullAboveThreshold(Math.abs(offset));
                else
                    onPullBelowThreshold(Math.abs(offset));
                lastOffset = Math.abs(offset);
            }
        }

        @Override
        public void onPullReleased() {
            if (!loading) {
                offsetDelta = 0;
                lastOffset = 0;
                if (thresholdReached) {
                    // The listener runs before updateState(STATE_LOADING), so a listener that
                    // calls reset() synchronously is overridden and the indicator keeps spinning.
                    refreshListener.onRefresh();
                    updateState(STATE_LOADING);
                    thresholdReached = false;
                } else {
                    updateState(STATE_NONE);
                }
            }
        }

        private void onPullBelowThreshold(int lastOffset) {
            // Only a READY pull that shrinks to 80 or less flips back: it plays the 0→180 rotation
            // and clears thresholdReached, so releasing now does not refresh.
            if (lastOffset <= 80 && pullState == STATE_READY && pullState != STATE_NONE) {
                if (arrowUpAnimation != null)
                    imageView.startAnimation(arrowUpAnimation);
                pullState = STATE_RELEASED;
                thresholdReached = false;
            }
        }

        private void onPullAboveThreshold(int lastOffset) {
            if (80 <= lastOffset) {
                // Coming from NONE no arrow animation runs; only a return from RELEASED plays the
                // 180→0 rotation. thresholdReached is set at 80 or more whatever the state.
                if (pullState == STATE_NONE) {
                    pullState = STATE_READY;
                } else if (pullState == STATE_RELEASED) {
                    if (arrowDownAnimation != null)
                        imageView.startAnimation(arrowDownAnimation);
                    pullState = STATE_READY;
                }
                thresholdReached = true;
            }
        }
    }

    public ZoomLoadingHelper(PullToZoomRecyclerViewEx zoomView, ImageView imageView, OnZoomRefreshListener listener) {
        this.imageView = imageView;
        this.imageView.setAdjustViewBounds(true);
        this.refreshListener = listener;
        this.zoomView = zoomView;
        zoomView.setOnPullZoomListener(new ZoomPullListener());
        initLoadingAnimation();
        initArrowAnimations();
    }

    private void initArrowAnimations() {
        // Each arrow rotation pivots on the view centre, lasts 300 ms and keeps its end angle
        // (fillAfter) until clearAnimation in STATE_NONE.
        arrowUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(300);
        arrowUpAnimation.setFillAfter(true);

        arrowDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(300);
        arrowDownAnimation.setFillAfter(true);
    }

    private void initLoadingAnimation() {
        // 3600 degrees over 10000 ms is 360 degrees per second, repeated without end until
        // STATE_NONE clears it.
        loadingAnimation = new RotateAnimation(0, 3600, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(10000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setFillAfter(true);


    }

    /**
     * Only path out of the loading state, because both pull callbacks return early while loading
     * is true.
     */
    public void reset() {
        updateState(STATE_NONE);
    }

    /**
     * Handles STATE_NONE and STATE_LOADING only; READY and RELEASED are written straight to
     * pullState by the pull listener, so passing them here changes nothing.
     */
    private void updateState(int state) {
        switch (state) {
            case STATE_NONE:
                pullState = STATE_NONE;
                loading = false;
                imageView.setBackgroundResource(R.drawable.zoom_load_dowm);
                imageView.setVisibility(View.GONE);
                if (loadingAnimation != null || arrowUpAnimation != null || arrowDownAnimation != null) {
                    imageView.clearAnimation();
                }
                break;
            case STATE_LOADING:
                loading = true;
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.zoom_loading);
                if (loadingAnimation != null)
                    imageView.startAnimation(loadingAnimation);
                break;
        }
    }
}
