/*
 * White welcome screen that inflates R.layout.yxy_welcome into itself and builds a spinning
 * animation for the child with id loadProgress. Every constructor calls initViews, so the child
 * view and the animation both exist as soon as the view is constructed.
 */
package cn.garmevio.photo.ui.template.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;

public class YxyWelcomeView extends RelativeLayout {

    private View loadProgressView;

    private RotateAnimation spinAnimation;

    public YxyWelcomeView(Context context) {
        super(context);
        initViews(context);
    }

    public YxyWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public YxyWelcomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.yxy_welcome, this);
        this.setBackgroundColor(Color.WHITE);
        loadProgressView = findViewById(R.id.loadProgress);
        // Ten full turns (3600 degrees) around the view's own centre over 10000 ms with a linear
        // interpolator give a steady one turn per second, repeated without end and keeping the
        // final state.
        spinAnimation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(10000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setFillAfter(true);
    }
}
