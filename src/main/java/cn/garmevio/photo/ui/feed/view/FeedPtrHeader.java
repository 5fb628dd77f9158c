/*
 * Pull-to-refresh header that reacts to the frame's UI callbacks. An arrow shows while pulling and
 * flips when the pull crosses the refresh offset, a spinning progress image replaces it while
 * refreshing, and everything is hidden on reset or completion. Every position change also reports
 * the current vertical offset to an optional CallBack. A completion hook lets the header, when
 * mShowRecommend is set, show the recommend layout and hold the refresh open for
 * RecommendLayout.SHOW_TIME before resuming; otherwise it resumes at once.
 */
package cn.garmevio.photo.ui.feed.view;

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
import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class FeedPtrHeader extends FrameLayout implements PtrUIHandler {
	private View mHeadLayout;
	private View mRotateView;
	private View mProgressBar;

	private RecommendLayout recommendLayout;

	/**
	 * Read by mHook when a refresh completes and set through showRecomemd, so a change applies to
	 * the next refresh that completes.
	 */
	private boolean mShowRecommend = false;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private RotateAnimation mLoopAnimation;
	/**
	 * Duration in milliseconds of the two arrow flips; the loop spin does not use it.
	 */
	private int mRotateAniTime = 150;

	private CallBack mCallBack;

	public FeedPtrHeader(Context context) {
		super(context);
		initViews(context);
	}

	public FeedPtrHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FeedPtrHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Animations are built before inflation, and resetView runs last so the arrow, progress image
	 * and recommend layout all start invisible.
	 */
	protected void initViews(Context context) {
		buildAnimation();
		// Passing this as root attaches the inflated layout to the header and returns the header
		// itself, so mHeadLayout is this view.
		mHeadLayout = LayoutInflater.from(context).inflate(R.layout.feed_ptr_e_header, this);
		mRotateView = mHeadLayout.findViewById(R.id.feed_header_arrow);
		mProgressBar = mHeadLayout.findViewById(R.id.feed_header_progressbar);
		recommendLayout = (RecommendLayout) mHeadLayout.findViewById(R.id.feed_header_recommend);
		resetView();
	}

	/**
	 * A zero or unchanged time is ignored; any other value rebuilds all three animations, so a
	 * flip already running keeps its old duration.
	 */
	public void setRotateAniTime(int time){
		if(time != mRotateAniTime && time != 0){
			mRotateAniTime = time;
			buildAnimation();
		}
	}

	private void buildAnimation() {
		// Ten turns (3600 degrees) over 10000 ms with a linear interpolator gives a steady one
		// turn per second about the view's centre, repeated without end.
		mLoopAnimation = new RotateAnimation(0, 3600f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLoopAnimation.setInterpolator(new LinearInterpolator());
		mLoopAnimation.setDuration(10000);
		mLoopAnimation.setRepeatCount(Animation.INFINITE);
		mLoopAnimation.setFillAfter(true);

		// Fill-after keeps the arrow at -180 degrees after the flip until clearAnimation or the
		// reverse flip replaces it.
		mFlipAnimation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(mRotateAniTime);
		mFlipAnimation.setFillAfter(true);


		mReverseFlipAnimation = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(mRotateAniTime);
		mReverseFlipAnimation.setFillAfter(true);

	}


	private void resetView(){
		hideRotateView();
		hideProBar();
		hideRecommend();
	}

	private void hideRecommend(){
		recommendLayout.setVisibility(INVISIBLE);
	}

	private void showRecommend(){
		recommendLayout.setVisibility(VISIBLE);
	}

	/**
	 * clearAnimation drops any flip left in place by fill-after, so the arrow reappears unrotated.
	 */
	private void showRotateView(){
		mRotateView.clearAnimation();
		mRotateView.setVisibility(VISIBLE);
	}

	private void hideRotateView(){
		mRotateView.clearAnimation();
		mRotateView.setVisibility(INVISIBLE);
	}

	private void showProBar(){
		mProgressBar.clearAnimation();
		mProgressBar.setVisibility(VISIBLE);
	}

	private void hideProBar(){
		mProgressBar.clearAnimation();
		mProgressBar.setVisibility(INVISIBLE);
	}


	@Override
	public void onUIReset(PtrFrameLayout frame) {
		resetView();
		invalidate();
	}


	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		showRotateView();
		hideProBar();
		hideRecommend();
		invalidate();
	}


	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		hideRotateView();
		showProBar();
		// The spin starts after showProBar, whose clearAnimation would otherwise cancel it.
		mProgressBar.startAnimation(mLoopAnimation);
		invalidate();
	}


	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		resetView();
		invalidate();
	}


	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		final int mOffsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = ptrIndicator.getCurrentPosY();
		final int lastPos = ptrIndicator.getLastPosY();

		if(mCallBack != null){
			mCallBack.offsetY(currentPos);
		}

		// Flips fire only on the move that crosses the offset. With an offset of 100, last 110 and
		// current 95 turns the arrow back to 0 degrees, and last 95 and current 110 flips it to
		// -180. A move landing exactly on 100 matches neither branch. Flips also need the finger
		// down and the prepare status.
		if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				if (mRotateView != null) {
					mRotateView.clearAnimation();
					mRotateView.startAnimation(mReverseFlipAnimation);
				}
			}
		} else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				if (mRotateView != null) {
					mRotateView.clearAnimation();
					mRotateView.startAnimation(mFlipAnimation);
				}
			}
		}
		invalidate();
	}

	public void showRecomemd(boolean show){
		mShowRecommend = show;
	}

	/**
	 * The frame runs this hook when a refresh completes and waits for resume(); without the
	 * recommend flag it resumes right away.
	 */
	private PtrUIHandlerHook mHook = new PtrUIHandlerHook(){

		@Override
		public void run() {
			if(mShowRecommend){
				animateRecommend();
			}else{
				mHook.resume();
			}
		}
	};

	/**
	 * Hides the arrow and progress image, shows the recommend layout, then resumes the hook after
	 * SHOW_TIME milliseconds, so the frame's completion waits that long.
	 */
	private void animateRecommend(){
		hideProBar();
		hideRotateView();
		showRecommend();
		invalidate();
		//暂停2秒
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mHook.resume();
			}
		},RecommendLayout.SHOW_TIME);
	}

	public PtrUIHandlerHook getHook(){
		return mHook;
	}


	/**
	 * Receives the current pull offset on every position change, before any flip check.
	 */
	public interface CallBack{
		void offsetY(int y);
	}

	public void setCallBack(CallBack callBack){
		mCallBack = callBack;
	}
}
