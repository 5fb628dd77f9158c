/*
 * Footer row for the list views that shows one of five states: a "see more" text, a spinning icon
 * with loading text, a no-more text, collapsed with no space, or hidden while keeping its space.
 * initViews builds a centred inner layout holding the icon and then the text, prepares a rotation
 * animation, and starts in STATE_NORMAL. setState is the only place that changes visibility, text
 * and animation, and each call first stops the running animation.
 */
package cn.garmevio.photo.view.refreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class LoadMoreView extends LinearLayout {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 0;
    public static final int STATE_NO_MORE = 2;
    /**
     * STATE_INVISIBLE collapses the content with View.GONE, while STATE_GONE only hides it with
     * View.INVISIBLE and keeps its height.
     */
    public static final int STATE_INVISIBLE = 3;
    public static final int STATE_GONE = 4;

    private LinearLayout contentLayout;
    private View iconView;
    private TextView textView;

    private String noMoreText = "没有更多内容";
    private String seeMoreText = "查看更多";
    private String loadingText = "正在加载...";

    private RotateAnimation loadingAnimation;

    /**
     * The last value passed to setState, including unknown values, which change nothing except
     * stopping the animation.
     */
    private int state;

    public LoadMoreView(Context context) {
        super(context);
        initViews();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        setGravity(Gravity.CENTER);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setGravity(Gravity.CENTER);
        // The inner layout wraps its content, so the outer CENTER gravity puts the icon and text
        // in the middle of the row.
        addView(contentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The icon is added before the text so it sits to the left, and both must exist before
        // setState runs below.
        initIconView();
        initTextView();
        initAnimation();
        setState(STATE_NORMAL);
    }


    private void initTextView(){
        // Gives a 10 dp margin on every side of the text.
        int size = dpToPx(getContext(), 10);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(size, size, size, size);

        textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#ff666666"));
        contentLayout.addView(textView);
    }

    private void initIconView(){
        // The icon is a 10 by 10 dp square.
        LayoutParams layoutParams = new LayoutParams(dpToPx(getContext(), 10), dpToPx(getContext(), 10));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(layoutParams);
        iconView.setBackgroundResource(R.drawable.ptr_progressbar);
        contentLayout.addView(iconView);
    }

    private void initAnimation(){
        // Ten full turns over 10000 ms, which is one turn per second at constant speed, repeated
        // until setState clears it.
        loadingAnimation = new RotateAnimation(0F, 3600F, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(10000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setFillAfter(true);
    }

    public void setState(int state){
        this.state = state;
        // Because the animation is cleared first, only STATE_LOADING leaves it running.
        iconView.clearAnimation();
        switch (state){
            case STATE_NORMAL:
                textView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                textView.setText(seeMoreText);
                contentLayout.setVisibility(VISIBLE);
                break;
            case STATE_LOADING:
                textView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                iconView.startAnimation(loadingAnimation);
                textView.setText(loadingText);
                contentLayout.setVisibility(VISIBLE);
                break;
            case STATE_NO_MORE:
                textView.setText(noMoreText);
                textView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                contentLayout.setVisibility(VISIBLE);
                break;
            case STATE_INVISIBLE:
                textView.setText("");
                textView.setVisibility(GONE);
                iconView.setVisibility(GONE);
                contentLayout.setVisibility(GONE);
                break;
            case STATE_GONE:
                // The text is not cleared here, so the earlier text is kept while it is hidden.
                textView.setVisibility(INVISIBLE);
                iconView.setVisibility(INVISIBLE);
                contentLayout.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    public int getState() {
        return state;
    }

    public int dpToPx(Context context, float dp){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; 10 dp at density 2.75 gives 27.5
        // + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    protected void setTxtNoMore(String text){
        // A null or empty text keeps the current no-more text.
        if(!TextUtils.isEmpty(text)){
            noMoreText = text;
        }
    }
}
