/*
 * Plays view animations: a slide down with fade-in, a slide up with fade-out that hides the view,
 * and the shared load_animation resource.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.photo.R;

public class ViewAnimationHelper {

    /**
     * The view starts two of its own heights above its place, so a 50 px tall view moves in from
     * 100 px up over 600 ms while fading in over 700 ms.
     */
    public static void playEnterAnimation(View view) {
        // true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(700);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -2.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        animation.setDuration(600);
        set.addAnimation(alphaAnimation);
        set.addAnimation(animation);
        view.startAnimation(set);
    }


    /**
     * Reverses the entry motion, rising two heights in 600 ms while fading out in 400 ms. The end
     * listener sits on the translation, the longer part, and sets the view GONE so it stays out of
     * layout once the motion ends.
     */
    public static void playExitAnimation(final View view) {
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -2.0f
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        animation.setDuration(600);
        set.addAnimation(alphaAnimation);
        set.addAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(set);
    }

    public static void playLoadAnimation(Context context, View view) {
        Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        view.startAnimation(loadAnimation);
    }
}
