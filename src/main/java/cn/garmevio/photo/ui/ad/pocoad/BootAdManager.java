/*
 * Fetches the boot ad list from the ad server, hands the response to BootAdCacheManage, and
 * reports impressions, clicks and app opens by requesting monitor URLs. Every network call goes
 * through Volley's shared queue and then blocks on a RequestFuture, so these methods must run off
 * the main thread, where Volley delivers its results. getTheDisplayAd and tjAppOpen read only what
 * an earlier updateBootAd stored.
 */
package cn.garmevio.photo.ui.ad.pocoad;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;
import cn.garmevio.photo.ui.ad.util.AdResolutionUtil;
import cn.garmevio.photo.ui.ad.util.AdUrlUtil;
import cn.garmevio.photo.ui.ad.util.UserIpManager;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.HttpUrlUtils;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 开机广告管理类
 */
public class BootAdManager {

    private final String TAG = BootAdManager.class.getSimpleName();
    /**
     * The base address already carries a query string, so the device parameters are appended with
     * '&'.
     */
    private final static String URL = "http://ads-union.example/?r=api/tpad/data/list";
    private Context context;
    /**广告缓存类*/
    private BootAdCacheManage mAdCacheManage;
    /**获取外网ip*/
    private UserIpManager ipManager;

    public BootAdManager() {
        context = MyApplication.getAppContext();
        mAdCacheManage = new BootAdCacheManage(context);
        ipManager = new UserIpManager();
    }

    /**
     * 更新开机广告
     */
    public void updateBootAd() {
        Map<String, Object> query = new HashMap<>();
        query.put("pos", "boot");
        query.put("ip", ipManager.getUserIP());
        query.put("resolution", AdResolutionUtil.getResolution());
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = String.format("%s&%s", URL, HttpUrlUtils.buildDeviceQueryString(query));
        EventLogger.logInfo(TAG,"updateBootAd url=" + url);
        StringRequest resultWrapListRequest =
                new StringRequest(url, future, future);
        MyApplication.getRequestQueue().add(resultWrapListRequest);
        try {
            // Blocks until Volley answers; an interrupt or request failure is only printed,
            // leaving the cache as it was.
            String result = future.get();
            if (!TextUtils.isEmpty(result) && mAdCacheManage != null) {
                mAdCacheManage.update(result);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取源文件得到js脚本内容
     * @param context 上下文对象
     * @return js
     */
    public String injectJS(Context context) {
        // Reads the "ad_a" asset line by line, ending every line with '\n', so the result ends
        // with a newline even if the asset does not. A missing asset returns null, and a read
        // error midway returns the text read so far.
        String result = null;
        try {
            InputStream in = context.getAssets().open("ad_a");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 统计点击次数
     * @param urls url 地址列表
     */
    public void tjClickCount(List<String> urls) {
        // The list must be non-null; each URL is requested in turn, waiting for one response
        // before sending the next.
        EventLogger.logInfo(TAG,"tjClickCount===========================>" + urls.size());
        for (String url : urls) {
            tjRequest(url);
        }
    }

    /**
     * 统计展示次数
     * @param urls url 地址列表
     */
    public void tjShowCount(List<String> urls) {
        EventLogger.logInfo(TAG,"tjShowCount===========================>" + urls.size());
        for (String url : urls) {
            tjRequest(url);
        }
    }

    /**
     * 统计app启动次数
     */
    public void tjAppOpen() {
        // Monitor URLs come from the cached response; nothing is sent when none are cached.
        List<String> urls = mAdCacheManage.getAdMonitor();
        if (urls == null || urls.isEmpty()) {
            return;
        }

        EventLogger.logInfo(TAG,"tjAppOpen===========================>" + urls.size());
        for (String url : urls) {
            tjRequest(url);
        }
    }

    /**
     * 统计请求
     * @param url 监控地址
     */
    private void tjRequest(String url) {
        // processURL rewrites the monitor URL before sending; the response body is ignored, the
        // wait only orders the requests, and failures are only printed.
        url = AdUrlUtil.processURL(url);
        EventLogger.logInfo(TAG,"tjRequest===========================>" + url);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest resultWrapListRequest =
                new StringRequest(url, future, future);
        MyApplication.getRequestQueue().add(resultWrapListRequest);
        try {
            String result = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到要显示的广告
     * @return 得到的广告
     */
    public AdsItem getTheDisplayAd() {
        // Each non-null result has already counted as a play toward the ad's cap.
        return mAdCacheManage.getTheDisplayAd();
    }
}
