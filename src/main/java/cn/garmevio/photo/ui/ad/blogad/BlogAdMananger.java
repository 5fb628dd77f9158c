/*
 * Fetches blog banner ads from the ad server and fires tracking requests, leaving storage and ad
 * choice to BlogAdCacheManager. updateBlogDetailAd sends pos, ip and resolution as query
 * parameters, waits for the reply and hands non-empty JSON to the cache, and getTheDisplayAd later
 * reads from that cache. The tj methods request each monitor URL one after another through
 * tjRequest. Every network call here blocks the calling thread on a Volley RequestFuture.
 */
package cn.garmevio.photo.ui.ad.blogad;

import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.ad.model.blog.BlogAdsItem;
import cn.garmevio.photo.ui.ad.util.AdResolutionUtil;
import cn.garmevio.photo.ui.ad.util.AdUrlUtil;
import cn.garmevio.photo.ui.ad.util.UserIpManager;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * @用途：博客广告manager
 */

public class BlogAdMananger {
    private static final String TAG = BlogAdMananger.class.getSimpleName();

    /**
     * 线上地址
     */
    private static final String URL = "http://ads.example/?r=api/tpad/data/list";
    private UserIpManager ipManager;

    /**
     * 缓存管理类
     */
    private BlogAdCacheManager mCacheManager;



    public BlogAdMananger() {
        this.ipManager = new UserIpManager();
        mCacheManager = new BlogAdCacheManager();
    }

    /**
     * 更新详情页数据广告（同步请求）
     */
    public void updateBlogDetailAd() {
        // 01提交参数
        Map<String, Object> elements = new HashMap<>();
        elements.put("pos", "banner");
        elements.put("ip", ipManager.getUserIP());
        elements.put("resolution", AdResolutionUtil.getResolution());
        RequestFuture<String> future = RequestFuture.newFuture();
        // 02 建立url请求地址
        String httpUrl = String.format("%s&%s",URL,HttpUrlUtils.buildDeviceQueryString(elements));
        EventLogger.logInfo(TAG,"updateBlogDetailAd url=" + httpUrl);
        StringRequest request = new StringRequest(httpUrl,future,future);
        MyApplication.getRequestQueue().add(request);
        try {
            // Blocks until Volley delivers the response or an error, and a failure only prints the
            // stack trace and leaves the cache as it was.
            String json   = future.get();
            EventLogger.logInfo(TAG,json);

            if(!TextUtils.isEmpty(json) && mCacheManager != null){
                // 03  更新缓存中的东西
                mCacheManager.updateCache(json);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告监听接口请求，点击区域
     * @param clickMonitor
     */
    public void tjClickCount(List<String> clickMonitor){
        // Callers must pass a non-null list, since its size is read before the loop.
        EventLogger.logInfo(TAG,"tjClickCount=========================》" + clickMonitor.size());
        for(String url : clickMonitor){
            tjRequest(url);
        }


    }

    /**
     * 广告监听接口请求，显示区域
     * @param showMonitor
     */
    public void tjShowCount(List<String> showMonitor){
        EventLogger.logInfo(TAG,"tjShowCount=========================》" + showMonitor.size());
        for(String url : showMonitor){
            tjRequest(url);
        }

    }

    /**
     * app开启的时候用上
     */
    public void tjAppOpen(){
        // Uses the ad_monitor list from the cached response, so nothing is sent until an earlier
        // updateBlogDetailAd has stored JSON that contains it.
        List<String> list = mCacheManager.getAdMonitor();
        if(list != null && ( ! list.isEmpty())){
            EventLogger.logInfo(TAG,"tjAppOpen=========================》" + list.size());
            for(String url : list){
                tjRequest(url);
            }
        }

    }

    /**
     * 请求url
     * @param destUrl
     */
    private void tjRequest(String destUrl){
        // Lets a loop in the tj methods stop early once the thread has been interrupted, instead
        // of queueing more requests.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // 获取到广告统计地址
        String url = AdUrlUtil.processURL(destUrl);
        EventLogger.logInfo(TAG,"url=" + url);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url,future,future);
        MyApplication.getRequestQueue().add(request);
        try {
            // The response body is not used, and waiting here only makes the requests go out one
            // after another.
            String text   = future.get();
        } catch (InterruptedException e) {
            // Cancels the pending request and restores the interrupt flag, so the next tjRequest
            // in the same loop returns at the check above.
            request.cancel();
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }






    public BlogAdsItem getTheDisplayAd(){
        return mCacheManager.getTheDisplayAd();
    }





}
