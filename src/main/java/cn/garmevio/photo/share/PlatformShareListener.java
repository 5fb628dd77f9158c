/*
 * Turns ShareSDK platform callbacks into toasts for the user. A completed share action shows a
 * success message, an error prints its stack trace and shows a failure message, and a cancel does
 * nothing. Toasts are posted through the given view, so they run on that view's UI thread
 * whichever thread delivers the callback.
 */
package cn.garmevio.photo.share;

import android.view.View;

import cn.garmevio.photo.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 分享回调处理
 */
public class PlatformShareListener implements PlatformActionListener {

    /**
     * Used only to post toast work onto the UI thread; the view itself is never shown or changed
     * here.
     */
    private View view;

    public PlatformShareListener(View view) {
        this.view = view;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the share action produces a toast; other completed actions pass silently.
        if (action == Platform.ACTION_SHARE) {//分享成功的回调
            view.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.getInstance().show("分享成功");
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        view.post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.getInstance().show("分享失败");
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }
}
