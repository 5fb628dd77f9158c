/*
 * Swaps images in a SimpleDraweeViewSwitcher from a list of URL strings. The constructor installs
 * a view factory for the switcher's children. startAnim resets state through stopAnim, copies the
 * list, shows its first entry, sets the in and out animations and creates the timer and task.
 * RepeaTimerTask, when run, moves the shared index current through the list and updates the
 * switcher on the UI thread. stopAnim cancels and drops the timer and task and sets current back
 * to 0, so each startAnim begins from the first image.
 */
package cn.garmevio.photo.ui.ad.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import cn.garmevio.photo.view.SimpleDraweeViewSwitcher;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdAniUtil {

    /**
     * Activity used both to build the switcher's child views and to post index changes back to the
     * UI thread.
     */
    private Activity mContext;
    private SimpleDraweeViewSwitcher mRootLayout;
    /**
     * Private copy of the URL list that startAnim clears and refills, so later changes to the
     * caller's list do not change what is shown.
     */
    private List<String> mData = new ArrayList<>();

    public AdAniUtil(Activity activity, SimpleDraweeViewSwitcher rootLayout) {
        this.mContext = activity;
        this.mRootLayout = rootLayout;
        addImageView();
    }

    private Timer mTimer;

    /**
     * stopAnim runs first so any earlier timer is cancelled and current is 0 before the new list
     * is shown.
     */
    public void startAnim(List<String> data) {

        //清除原有的动画
        stopAnim();

        //设置需要播放的url集合
        mData.clear();
        mData.addAll(data);
        // data must hold at least one entry, because index 0 is read here. An empty-string entry
        // is skipped by setImageUri, and the switcher keeps its old image.
        setImageUri(current);

        // Both animations hold alpha at 1 for IMG_ANIM_DURATION (500 ms).
        mRootLayout.setInAnimation(getInAnim());
        mRootLayout.setOutAnimation(getOutAnim());

        //创建定时器
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new RepeaTimerTask();
        }
    }








    /**
     * ViewSwitcher asks this factory for its child views. -1, -1 is MATCH_PARENT in both
     * directions, so each image fills the switcher and is center-cropped.
     */
    private void addImageView() {

        mRootLayout.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                SimpleDraweeView mView = new SimpleDraweeView(mContext);
                mView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return mView;
            }
        });

    }







    /**
     * Index into mData of the image on screen; startAnim, the timer task and stopAnim all share
     * it.
     */
    private int current = 0;

    /**
     * index must lie in 0..mData.size()-1, or get throws.
     */
    private void setImageUri(int index) {
        String url = mData.get(index);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(mData.get(index));
            mRootLayout.setImageURI(uri);
        }
    }



    private RepeaTimerTask mTimerTask;
    private class RepeaTimerTask extends TimerTask {
        @Override
        public void run() {

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Wraps around: with 3 URLs, current goes 0, 1, 2, 0, 1, ... The change and
                    // the view update run on the UI thread through runOnUiThread.
                    if (current < mData.size() - 1) { //判断显示图片没有已经超过了现有的图片
                        current++;
                    } else { //重新开始显示图片
                        current = 0;
                    }
                    setImageUri(current);
                }
            });
        }
    }


    /**
     * Can be called when nothing is running, because the null checks skip the cancels. The fields
     * are nulled because a cancelled Timer cannot take new tasks, so startAnim must create new
     * ones.
     */
    public void stopAnim() {
        current = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    private final static int IMG_ANIM_DURATION = 500;//动画效果时长

    public Animation getInAnim() {
        AlphaAnimation anim = new AlphaAnimation(1, 1);
        anim.setDuration(IMG_ANIM_DURATION);
        return anim;
    }

    public Animation getOutAnim() {
        AlphaAnimation anim = new AlphaAnimation(1, 1);
        anim.setDuration(IMG_ANIM_DURATION);
        return anim;
    }


}
