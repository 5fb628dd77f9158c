/*
 * Pull-to-refresh header that PtrFrameLayout drives through its PtrUIHandler callbacks. It
 * inflates an arrow and a progress view, shows the arrow during a pull, and flips it as the pull
 * crosses the refresh offset. During a refresh it switches to the spinning progress view.
 * initAnimations builds all three animations, and setRotateAniTime rebuilds them with a new flip
 * duration. Reset and complete hide both views.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

public class PtrEHeader extends FrameLayout implements PtrUIHandler {

    private View arrowView, progressView;

    private RotateAnimation spinAnimation,arrowFlipUp,arrowFlipDown;

    /**
     * Length in milliseconds of each arrow flip; it is read only when initAnimations runs.
     */
    private int rotateDuration = 150;// ms

    public PtrEHeader(Context context) {
        super(context);
        initView(null);
    }

    public PtrEHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public PtrEHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    protected void initView(AttributeSet attrs){
        // The animations are built before inflating, and resetProgress runs after both views are
        // found because it uses them.
        initAnimations();

        View header = LayoutInflater.from(getContext()).inflate(R.layout.ptr_e_header, this);
        arrowView = header.findViewById(R.id.ptr_e_header_arrow);
        progressView = header.findViewById(R.id.ptr_e_header_progressbar);
        resetProgress();

    }

    public void setRotateAniTime(int time){
        // Zero or an unchanged value is ignored; any other value rebuilds all three animations.
        if(time != rotateDuration && time != 0){
            rotateDuration = time;
            initAnimations();
        }

    }

    private void initAnimations(){
        // Ten turns in 10000 ms, one per second, repeated until it is cleared.
        spinAnimation = new RotateAnimation(0F, 3600F, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(10000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setFillAfter(true);

        arrowFlipUp = new RotateAnimation(0F, -180F, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        arrowFlipUp.setInterpolator(new LinearInterpolator());
        arrowFlipUp.setDuration(rotateDuration);
        // Fill-after keeps the arrow at -180 degrees once the flip ends, until arrowFlipDown turns
        // it back.
        arrowFlipUp.setFillAfter(true);

        arrowFlipDown = new RotateAnimation(-180F, 0F, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        arrowFlipDown.setInterpolator(new LinearInterpolator());
        arrowFlipDown.setDuration(rotateDuration);
        arrowFlipDown.setFillAfter(true);
    }

    /**
     * 重置为初始状态
     */
    private void resetProgress() {
        resetArrow();
        progressView.clearAnimation();
        progressView.setVisibility(INVISIBLE);
    }

    /**
     * 重置箭头状态
     */
    private void resetArrow(){
        arrowView.clearAnimation();
        arrowView.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetProgress();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // A new pull shows the arrow and hides the progress view.
        progressView.setVisibility(INVISIBLE);
        arrowView.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        resetArrow();
        progressView.setVisibility(VISIBLE);
        progressView.clearAnimation();
        progressView.startAnimation(spinAnimation);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        resetArrow();
        progressView.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Example: with an offset of 100, a move from 105 to 95 flips the arrow back down and a
        // move from 95 to 105 flips it up. Both need the finger down and the PREPARE status, and a
        // position exactly on the offset triggers neither flip.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if(arrowView != null){
                    arrowView.clearAnimation();
                    arrowView.startAnimation(arrowFlipDown);
                }

            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if(arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(arrowFlipUp);
                }
            }
        }
    }
}
