/*
 * Rotates the login background images in an ImageSwitcher every 6 seconds and keeps the name and
 * space caption views in step. setBackgrounds loads the first image and schedules showNext.
 * showNext advances the index, loads the next image and reschedules itself through the switcher's
 * message queue. fadeTransition dims the switcher and swaps in a new list near the darkest point.
 * release clears the switcher; after that, only showNext and fadeTransition check for its absence.
 */
package cn.garmevio.photo.ui.login.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.login.LoginBackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制登录页背景图和相关文字的展示
 */

public class BackgroundSwitcher {

    private List<LoginBackBean> backgrounds = new ArrayList<>();

    private Activity activity;
    private ImageSwitcher imageSwitcher;
    private TextView spaceText;
    private TextView nameText;

    /**
     * Index of the image currently on screen; restart resets it to 0.
     */
    private int currentIndex;
    /**
     * Kept as a single Runnable instance so that removeCallbacks can find and cancel the pending
     * switch.
     */
    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };
    private boolean firstShow = true;
    /**
     * Starts true and lets fadeTransition's listener swap the list once per transition. release
     * sets it to false so a running fade no longer swaps.
     */
    private boolean transitioning = true;

    public BackgroundSwitcher(Activity activity, ImageSwitcher imageSwitcher, TextView nameText, TextView spaceText) {
        this.activity = activity;
        this.imageSwitcher = imageSwitcher;
        this.spaceText = spaceText;
        this.nameText = nameText;
        initFactory();
    }

    // 切换背景
    private synchronized void showNext() {
        // Wraps to the start: with 3 images, index 2 becomes 0. With an empty list the index stays
        // 0 and the load and text calls return at once, but the next switch is still scheduled.
        if (imageSwitcher != null) {
            if (currentIndex < backgrounds.size() - 1) {
                ++currentIndex;
            } else {
                currentIndex = 0;
            }
            loadImage(currentIndex);
            updateText(currentIndex);
            scheduleNext();
        }
    }

    private void scheduleNext() {
        // Cancelling first keeps at most one switch pending. Repeated calls, such as restart
        // followed by scheduleNext in setBackgrounds, therefore don't shorten the interval.
        cancelScheduled();
        if (switchTask != null) {
            imageSwitcher.postDelayed(switchTask, 6000);
        }
    }

    private void cancelScheduled() {
        if (switchTask != null) {
            imageSwitcher.removeCallbacks(switchTask);
        }
    }

    // 刷新背景列表（不立即刷新界面显示）无动画
    public void replaceBackgrounds(List<LoginBackBean> backBeen) {
        // Copies the elements into the owned list, so later changes to the caller's list don't
        // affect the rotation.
        backgrounds.clear();
        backgrounds.addAll(backBeen);
    }

    // 设置背景列表（刷新界面显示） 有动画
    public void setBackgrounds(List<LoginBackBean> backBeen) {
        // An empty list stops the rotation and shows the built-in default drawable.
        if (backBeen.isEmpty()) {
            cancelScheduled();
            backgrounds.clear();
            imageSwitcher.setImageResource(R.drawable.poco_login_background);
        } else {
            // restart resets the index before the list is replaced, so the new list starts from
            // its first image.
            restart();
            replaceBackgrounds(backBeen);
            loadImage(0);
            updateText(0);
            // On the first call, the fades are set only after the first image is loaded, so it
            // appears without a fade. Later switches cross-fade over 3000 ms.
            imageSwitcher.setInAnimation(createFadeIn());
            imageSwitcher.setOutAnimation(createFadeOut());
            scheduleNext();
        }
    }

    // 设置切换方式
    private void initFactory() {
        // Each child view of the switcher is a full-size, center-cropped ImageView.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {

                ImageView myView = new ImageView(activity);

                myView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                return myView;

            }

        });
    }

    private boolean isOutOfRange(int index) {
        // True for any index at or past the end, for example index 0 on an empty list, where size
        // - 1 is -1.
        return (backgrounds.size() - 1) < index;
    }

    // 显示当前位置的图片
    private void loadImage(int index) {
        if (isOutOfRange(index)) return;
        // An entry with an empty photo is skipped, and the previous image stays on screen.
        if (!TextUtils.isEmpty(backgrounds.get(index).photo)) {
            Uri uri = Uri.parse(backgrounds.get(index).photo);
            imageSwitcher.setImageURI(uri);
        }
    }

    private void updateText(final int index) {
        if (isOutOfRange(index)) return;
        // The first caption is set directly. Later ones blink both texts from opaque to clear and
        // back over 3400 ms. The text changes after 1700 ms, the midpoint of that blink, when the
        // views are clear.
        if (firstShow) {
            firstShow = false;
            nameText.setText(backgrounds.get(index).name);
            spaceText.setText(backgrounds.get(index).space_url);
        } else {
            flashView(nameText);
            flashView(spaceText);
            imageSwitcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the list may have been replaced or emptied during the
                    // 1700 ms delay.
                    if (isOutOfRange(index)) return;
                    nameText.setText(backgrounds.get(index).name);
                    spaceText.setText(backgrounds.get(index).space_url);
                }
            }, 1700);
        }

    }

    // 移除待执行的轮播任务并释放视图，否则会引起泄漏
    public void release() {
        if (imageSwitcher != null) {
            imageSwitcher.removeCallbacks(switchTask);
            imageSwitcher.removeAllViews();
            imageSwitcher = null;
        }
        // 渐变中的切换不再进行
        transitioning = false;
    }

    // 从头开始轮播
    public void restart() {
        currentIndex = 0;
        // Reschedules as well, so the next switch comes a full 6 seconds after this call.
        scheduleNext();
    }

    private Animation createFadeIn() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(3000);
        return fadeIn;
    }

    private Animation createFadeOut() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(3000);
        return fadeOut;
    }

    private void flashView(View view) {

        ObjectAnimator.ofFloat(view, "alpha", 1, 0, 1).setDuration(3400).start();

    }

    public void fadeTransition(final List<LoginBackBean> backgrounds) {

        // Dims the switcher from 1 to 0.33 and back over 3000 ms. The update listener swaps in the
        // new list the first time the alpha drops below 0.35, near the darkest point, so the
        // change is masked by the dimming.
        if (imageSwitcher != null) {
            transitioning = true;
            restart();
            ObjectAnimator imageFade = ObjectAnimator.ofFloat(imageSwitcher, "alpha", 1, 0.33f, 1).setDuration(3000);
            imageFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offset = (float) animation.getAnimatedValue();//返回的值范围0-1
                    // The transitioning flag makes the swap run once; every later frame below 0.35
                    // is ignored.
                    if (offset < 0.35 && transitioning) {
                        transitioning = false;
                        setBackgrounds(backgrounds);
                    }
                }
            });
            imageFade.start();
        }
    }
}
