/*
 * Builds view animations that are ready to start, each wrapped in a new AnimationSet on every
 * call: a fade-out, a slide in from above, and a slide out upward. All three methods take the
 * duration in milliseconds and return the set without starting it, so the caller attaches it to a
 * view.
 */
package com.gardenix.lib.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * @param durationMillis 动画持续的时间
     */
    public static AnimationSet AlphaAnimation(int durationMillis) {

        AnimationSet mAnimationSet = new AnimationSet(true);
        // Opacity goes from fully visible (1.0) to transparent (0.0). fillAfter is not set, so the
        // view is drawn at its normal opacity again once the fade ends.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0F,
                0.0F);
        mAlphaAnimation.setDuration(durationMillis);
        mAnimationSet.addAnimation(mAlphaAnimation);
        return mAnimationSet;
    }

    /**
     * @param durationMillis 动画持续的时间
     */
    public static AnimationSet inFromTopAnimation(int durationMillis) {

        AnimationSet mAnimationSet = new AnimationSet(true);
        // Y runs from -1.0 to 0.0 of the view's own height, so a view 200px tall starts 200px
        // above its place and slides down into it, while X stays fixed.
        Animation mAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mAnimation.setDuration(durationMillis);
        mAnimation.setInterpolator(new AccelerateInterpolator());
        // Holds the last frame after the set ends, so the view stays where the slide finished
        // instead of snapping back.
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mAnimation);

        return mAnimationSet;
    }

    /**
     * @param durationMillis 动画持续的时间
     */
    public static AnimationSet outToTopAnimation(int durationMillis) {

        AnimationSet mAnimationSet = new AnimationSet(true);
        // This mirrors the slide in: Y moves from 0 to -1.0 of the view's height and ends fully
        // above its place, and the -0.0 for X equals 0. With fillAfter set below, the view stays
        // there after the set ends.
        Animation mAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mAnimation.setDuration(durationMillis);
        mAnimation.setInterpolator(new AccelerateInterpolator());
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mAnimation);
        return mAnimationSet;
    }

}
