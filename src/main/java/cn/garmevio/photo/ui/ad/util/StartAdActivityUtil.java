/*
 * Picks the boot ad through AdSDK and, if it has at least one icon URL, posts a delayed launch of
 * AdActivity for a result, passing the ad as the "ad_bean" extra.
 */
package cn.garmevio.photo.ui.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.garmevio.photo.ui.ad.AdActivity;
import cn.garmevio.photo.ui.ad.AdSDK;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;

/**
 * 启动页广告工具
 */
public class StartAdActivityUtil {

    private static final String TAG = StartAdActivityUtil.class.getSimpleName();

    /**
     * Launches with no delay and request code 0.
     */
    public static boolean startActivity(Activity context, Handler handler) {
        return delayStartActivityForResult(0L, context, handler, 0);
    }

    /**
     * 延时显示广告页
     *
     * @param delay 延时时间
     * @param context 上下文
     * @param handler handler
     * @param requestCode 请求code 值
     */
    public static boolean delayStartActivityForResult(long delay, final Activity context, Handler handler, final int requestCode) {
        // 若无广告,结束
        final AdsItem selectAd = selectAd(context);
        // The ad is chosen now, not when the delayed Runnable runs. A null ad, null data or a null
        // or empty icon list returns false and schedules nothing.
        if (selectAd == null || selectAd.getData() == null
                || selectAd.getData().getIcon() == null
                || selectAd.getData().getIcon().isEmpty()) {
            return false;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, AdActivity.class);
                intent.putExtra("ad_bean", selectAd);
                context.startActivityForResult(intent, requestCode);
            }
        }, delay);
        // true only means the launch was posted to handler with the given delay; the caller's
        // onActivityResult later receives requestCode.
        return true;
    }

    private static AdsItem selectAd(Context context) {
        AdSDK adSdk = new AdSDK();
        return adSdk.getBootDisplayAd(context);
    }

}
