/*
 * Gives callers one object for the boot ad and the blog-detail ad. Update and statistics calls go
 * to AdService's static starters, which queue the work on the background service and return at
 * once. getBootDisplayAd and getBlogDisplayAd instead build a new manager and read the ad on the
 * calling thread. The click methods pass the ad URL through AdUrlUtil.processURL before opening it
 * with LinkNavigator.
 */
package cn.garmevio.photo.ui.ad;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.ui.ad.blogad.BlogAdMananger;
import cn.garmevio.photo.ui.ad.model.blog.BlogAdsItem;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;
import cn.garmevio.photo.ui.ad.pocoad.BootAdManager;
import cn.garmevio.photo.ui.ad.util.AdUrlUtil;
import cn.garmevio.photo.ui.route.LinkNavigator;

import java.util.ArrayList;

public class AdSDK {

    private static final String TAG = AdSDK.class.getSimpleName();

    /**
     * 更新用户IP
     */
    public void updateUserIp(Context context) {
        EventLogger.logInfo(TAG, "updateUserIp");
        AdService.updateUserIp(context);
    }

    /**
     * 更新开机广告
     */
    public void updateBootAd(Context context) {
        EventLogger.logInfo(TAG, "updateBootAd");
        AdService.updateBootAd(context);
    }

    /**
     * 获取开机广告实体对象
     *获取当前显示的开机广告
     */
    public AdsItem getBootDisplayAd(Context context) {
        // AdSDK holds no ad state of its own. Each call builds a new BootAdManager and returns
        // whatever it reports as the ad to display.
        BootAdManager manager = new BootAdManager();
        return manager.getTheDisplayAd();
    }

    public void bootAdTjAppOpen(Context context) {
        EventLogger.logInfo(TAG, "bootAdTjAppOpen");
        AdService.tjBootAppOpen(context);
    }

    public void bootAdTjShowCount(Context context, ArrayList<String> urls) {
        // The URLs travel to the service as an Intent string-list extra, which is why an ArrayList
        // is required rather than any List.
        AdService.tjBootAdShowCount(context, urls);
    }

    public void bootAdTjClickCount(Context context, ArrayList<String> urls) {
        AdService.tjBootAdClickCount(context, urls);
    }

    public void clickBootAd(Activity activity, String url) {
        // The raw ad URL is never opened directly; LinkNavigator receives only the processed form.
        LinkNavigator.openLink(activity, AdUrlUtil.processURL(url));
    }

    /**
     * 更新日志详情页页广告
     */
    public void updateBlogDetailAd(Context context) {
        AdService.updateBlogDetailAd(context);
    }

    /**
     * 获取当前显示的日志详情页广告
     */
    public BlogAdsItem getBlogDisplayAd(Context context) {
        // Built per call like the boot manager, so two calls may return different ads if the
        // stored data changed in between.
        BlogAdMananger manager = new BlogAdMananger();
        return manager.getTheDisplayAd();
    }

    public void blogDetailAdTjAppOpen(Context context) {
        AdService.tjBlogDetailAppOpen(context);
    }

    public void blogDetailTjShowCount(Context context, ArrayList<String> list) {
        AdService.tjBlogDetailShowCount(context, list);
    }

    public void blogAdTjClickCount(Context context, ArrayList<String> urls) {
        AdService.tjBlogDetailClickCount(context, urls);

    }

    public void clickBlogAd(Activity activity, String url) {
        // The processed URL, not the raw one, is both logged and opened.
        url = AdUrlUtil.processURL(url);
        EventLogger.logInfo(TAG, "blog to activity=============>" + url);
        LinkNavigator.openLink(activity, url);
    }
}
