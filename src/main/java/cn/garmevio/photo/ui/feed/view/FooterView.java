/*
 * Footer row for a list that shows one of four states: a completion text, a spinning progress
 * image with a loading text, a no-more text, or nothing. setState switches the visibility and text
 * of the image, the text view and the wrapping layout. The view starts in STATE_COMPLETE.
 */
package cn.garmevio.photo.ui.feed.view;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FooterView extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NO_MORE = 2;
    /**
     * Hides the whole wrapping layout with GONE, so the footer takes no space.
     */
    public static final int STATE_UNABLED = 3;

    /**
     * Source retention means the annotation only lets lint check that callers pass one of the four
     * constants; it is gone at runtime.
     */
    @IntDef({STATE_LOADING, STATE_COMPLETE, STATE_NO_MORE, STATE_UNABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FooterState {
    }

    private ImageView mProgressBar;
    private TextView mTxtTv;

    private SpannableStringBuilder txtComplete;
    private SpannableStringBuilder txtLoading;
    private SpannableStringBuilder txtNoMore;

    private RotateAnimation mLoopAnimation;

    private @FooterState
    int mCurrentState;

    private RelativeLayout containtLayout;

    public FooterView(Context context) {
        super(context);
        initView();
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.model_footer_view, this);
        setGravity(Gravity.CENTER);
        containtLayout = (RelativeLayout) findViewById(R.id.model_footer_view_wrap);

        mProgressBar = (ImageView) findViewById(R.id.model_footer_view_pro);
        mTxtTv = (TextView) findViewById(R.id.model_footer_view_txt);
        // Lets clickable spans in the texts, such as one passed to setTxtNoMore, respond to taps.
        mTxtTv.setMovementMethod(LinkMovementMethod.getInstance());
        buildAnimation();

        txtComplete = new SpannableStringBuilder();
        txtLoading = new SpannableStringBuilder();
        txtNoMore = new SpannableStringBuilder();

        txtComplete.append("查看更多");
        txtLoading.append("正在加载...");
        txtNoMore.append("没有更多内容");

        // Must come after the view lookups and text setup, because setState uses both.
        setState(STATE_COMPLETE);
    }


    private void buildAnimation() {
        // Ten turns over 10000 ms, linear and repeating, gives one steady turn per second.
        mLoopAnimation = new RotateAnimation(0, 3600f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mLoopAnimation.setInterpolator(new LinearInterpolator());
        mLoopAnimation.setDuration(10000);
        mLoopAnimation.setRepeatCount(Animation.INFINITE);
        mLoopAnimation.setFillAfter(true);
    }

    /**
     * Only later setState(STATE_NO_MORE) calls show the new text; a footer already in that state
     * keeps the old one.
     */
    public void setTxtNoMore(SpannableStringBuilder txtStr) {
        txtNoMore = txtStr;
    }


    /**
     * A value outside the four constants still updates mCurrentState but changes no view.
     */
    public void setState(@FooterState int state) {
        mCurrentState = state;
        // Clearing first stops the spin when leaving STATE_LOADING; only the loading case starts
        // it again.
        mProgressBar.clearAnimation();

        switch (state) {
            case STATE_COMPLETE: //加载完毕
                mProgressBar.setVisibility(GONE);
                mTxtTv.setVisibility(VISIBLE);
                mTxtTv.setText(txtComplete);
                containtLayout.setVisibility(VISIBLE);
                break;
            case STATE_LOADING: //正在加载
                mTxtTv.setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                mProgressBar.startAnimation(mLoopAnimation);
                mTxtTv.setText(txtLoading);
                containtLayout.setVisibility(VISIBLE);
                break;
            case STATE_NO_MORE: //没有更多信息
                mTxtTv.setText(txtNoMore);
                mTxtTv.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                containtLayout.setVisibility(VISIBLE);
                break;
            case STATE_UNABLED: //不显示
                mTxtTv.setText("");
                mTxtTv.setVisibility(GONE);
                mProgressBar.setVisibility(GONE);
                containtLayout.setVisibility(GONE);
                break;
        }
    }

}
