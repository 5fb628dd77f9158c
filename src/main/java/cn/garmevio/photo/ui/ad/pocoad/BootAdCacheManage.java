/*
 * Keeps the boot ad response and its downloaded files, and picks which cached ad to show. update()
 * keeps the old cache for incomplete responses, wipes everything for an empty ad list, and
 * otherwise stores the JSON before downloading images, and videos only on Wi-Fi. getTheDisplayAd()
 * re-parses the stored JSON, filters by time window, play cap and downloaded files, draws one ad
 * by weight and records the play. One DataCache holds both the JSON under AD_JSON and a
 * PlayCountWrap per ad id.
 */
package cn.garmevio.photo.ui.ad.pocoad;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.ad.model.PlayCountWrap;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;
import cn.garmevio.photo.ui.ad.model.boot.BootWrap;
import cn.garmevio.photo.ui.ad.parse.BootAdParse;
import cn.garmevio.photo.ui.ad.util.AdFileManager;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.NetworkHelper;
import cn.garmevio.photo.util.TimeUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 开机广告缓存管理
 */
class BootAdCacheManage {

    private static final String TAG = BootAdCacheManage.class.getSimpleName();
    private static final String CACHE_KEY = "AD_JSON";
    /**保存时间一周*/
    private static final int MAX_SAVE_TIME = 60 * 60 * 24 * 7;
    private DataCache jsonManager;
    private AdFileManager fileManager;
    private Context mContext;
    private static final String CACHE_FOLDER_NAME = BootAdCacheManage.class.getSimpleName();
    /**每天播几次*/
    private static final String PLAY_TYPE_DAY = "0";
    /**播放最大*/
    private static final String PLAY_TYPE_MAX = "1";

    public BootAdCacheManage(Context context) {
        mContext = context;
        // The cache is opened with the application context; the constructor's context is kept only
        // for the Wi-Fi check in updateCache.
        jsonManager = DataCache.getInstance(MyApplication.getAppContext(), CACHE_FOLDER_NAME);
        fileManager = new AdFileManager("boot_folder");
    }

    /**
     * 更新缓存
     * @param jsonData 广告数据json
     */
    protected void update(String jsonData) {
        BootWrap wrap = BootAdParse.parseJson(jsonData);
        // 解析数据不成功
        if (isDataError(wrap)) {
            return;
        }

        // 清除广告
        if (isRemoveAds(wrap)) {
            // The JSON and all downloaded files are removed first; the JSON is then stored again
            // only if it still carries app-open monitor URLs, so tjAppOpen keeps working without
            // any ad to show.
            clearAllCacheNow();
            // 更新json
            justUpdateJson(wrap, jsonData);
        } else {
            // 下载资源
            updateCache(wrap, jsonData);
        }
    }

    /**
     * 数据是否错误
     * @param wrap 广告实体
     * @return 数据错误返回true
     */
    private boolean isDataError(BootWrap wrap) {
        // A null at any level counts as an error and leaves the previous cache untouched; an empty
        // ads list does not, and is handled by isRemoveAds.
        return wrap == null
                || wrap.getData() == null
                || wrap.getData().getRetData() == null
                || wrap.getData().getRetData().getAds() == null;
    }

    /**
     * 是否需要删除所有广告
     * @param wrap 广告数据实体
     * @return 需要 true，不需要 false
     */
    private boolean isRemoveAds(BootWrap wrap) {
        return wrap.getData().getRetData().getAds().isEmpty();
    }

    /**
     * 清除所有广告数据
     */
    private void clearAllCacheNow() {
        jsonManager.remove(CACHE_KEY);
        fileManager.clearFiles();
    }

    /**
     * 只更新json
     * @param wrap 广告数据实体
     * @param json 广告数据
     */
    private void justUpdateJson(BootWrap wrap, String json) {
        // Without monitor URLs nothing is stored, so getAdMonitor and getEligibleAds then find no
        // cached JSON.
        if (wrap.getData().getRetData().getAdMonitor() != null
                && !wrap.getData().getRetData().getAdMonitor().isEmpty()) {
            jsonManager.put(CACHE_KEY, json, MAX_SAVE_TIME);
        }
    }

    /**
     * 更新缓存
     * @param wrap 广告数据实体
     * @param json 广告数据
     */
    private void updateCache(BootWrap wrap, String json) {
        List<AdsItem> ads = wrap.getData().getRetData().getAds();
        List<String> imgs = new LinkedList<>();
        List<String> videos = new LinkedList<>();
        for (AdsItem ad : ads) {
            // Entries lacking data or an icon list add no downloads yet stay in the stored JSON;
            // getEligibleAds skips them the same way.
            if (ad == null || ad.getData() == null || ad.getData().getIcon() == null) {
                continue;
            }
            // A null or unknown type counts as an image, so only the exact "video-boot" type waits
            // for Wi-Fi.
            if (!"video-boot".equals(ad.getData().getType())) {
                imgs.addAll(ad.getData().getIcon());
            } else {
                videos.addAll(ad.getData().getIcon());
            }
        }
        // 先缓存json，防止json 没有缓存
        jsonManager.put(CACHE_KEY, json, MAX_SAVE_TIME);
        if (fileManager.updateFiles(imgs)) {
            EventLogger.logInfo(TAG,"图片下载完成");
        }

        // 只有在wifi下载才下载视频
        if (NetworkHelper.isWifiConnected(mContext)) {
            EventLogger.logInfo(TAG,"视频下载");
            // Off Wi-Fi, video ads stay ineligible, since isFilesExists fails for them until a
            // later update runs on Wi-Fi.
            fileManager.updateFiles(videos);
        }
    }

    /**
     * 得到要显示广告
     * <pre>
     * 条件：
     * 1、广告必须在有效期内
     * 2、播放次数未达到上限
     * 3、按概率算出
     * </pre>
     */
    protected AdsItem getTheDisplayAd() {
        EventLogger.logInfo(TAG,"getTheDisplayAd();");
        List<AdsItem> eligAds = getEligibleAds();
        if (eligAds == null || eligAds.isEmpty()) {
            return null;
        }

        // 按概率选出
        AdsItem ads = probability(eligAds);

        // 不存在
        if (ads.getData() == null
                || ads.getData().getIcon() == null
                || ads.getData().getIcon().isEmpty()) {
            // getEligibleAds checks the icon list only for null, so an ad with an empty list is
            // rejected here without counting a play.
            return null;
        } else {
            // The play is recorded as soon as the ad is chosen, before the caller shows it, so
            // every returned ad uses up one play.
            updatePlayTimes(ads);
            return ads;
        }
    }

    /**
     * 得到符合参加的广告
     * @return 符合条件的广告列表
     */
    private List<AdsItem> getEligibleAds() {
        // The JSON is parsed afresh on each call, so rewriting icons to local paths below changes
        // only this copy, never the stored JSON.
        BootWrap wrap = BootAdParse.parseJson(jsonManager.getString(CACHE_KEY));
        List<AdsItem> eligAds = new LinkedList<>();
        if (wrap == null
                || wrap.getData() == null
                || wrap.getData().getRetData() == null
                || wrap.getData().getRetData().getAds() == null) {
            return eligAds;
        }

        for (AdsItem ads : wrap.getData().getRetData().getAds()) {
            if (ads != null
                    && ads.getData() != null
                    && ads.getData().getIcon() != null) {
                List<String> previousImgUrl = ads.getData().getIcon();
                // begin_time, end_time and any non-empty play_times must be decimal strings;
                // otherwise Long.parseLong or Integer.parseInt throws NumberFormatException out of
                // getTheDisplayAd.
                if (rangeTime(ads)
                        && isLessThanPlayTimes(ads)
                        && fileManager.isFilesExists(previousImgUrl)) {
                    // url 转路径 拿来显示
                    ads.getData().setIcon(fileManager.pathHttpToLocal(previousImgUrl));
                    eligAds.add(ads);
                }
            }

        }

        return eligAds;
    }

    /**
     * 当前得时间是否在 url可用得时间内
     * @param ads 广告
     * @return true在范围内 false 不在范围内
     */
    private boolean rangeTime(AdsItem ads) {
        // Compared in epoch seconds with inclusive ends: begin 1000, end 2000 and now 2000 is in
        // range, now 2001 is not.
        long currentTime = System.currentTimeMillis() / 1000;
        long startTime = Long.parseLong(ads.getBeginTime());
        long endTime = Long.parseLong(ads.getEndTime());
        return startTime <= currentTime && currentTime <= endTime;
    }

    /**
     * 播放次数是否小于最大播放次数
     * @param ads 广告
     * @return
     *  <br/>true 小于最大次数
     *  <br/>false 大于或等于
     */
    private boolean isLessThanPlayTimes(AdsItem ads) {
        if (ads == null) {
            return false;
        }

        String id = ads.getId();
        if (TextUtils.isEmpty(ads.getData().getPlayType())) {
            return true;
        }

        if (TextUtils.isEmpty(ads.getData().getPlayTimes())) {
            return true;
        }

        String playType = ads.getData().getPlayType();
        int maxPlayTimes = Integer.parseInt(ads.getData().getPlayTimes());

        // No PlayCountWrap under this id means the ad has never been shown, so it is allowed.
        PlayCountWrap obj = (PlayCountWrap) jsonManager.getObject(id);
        if (obj == null) {
            return true;
        }

        if (PLAY_TYPE_MAX.equals(playType)) {
            return isLessByMax(obj.getPlayCount(), maxPlayTimes);
        } else if (PLAY_TYPE_DAY.equals(playType)){
            return isLessByDay(obj.getLastPlayTime(), obj.getPlayCount(), maxPlayTimes);
        }

        // A play_type other than "0" or "1" is never capped.
        return true;
    }

    /**
     * 当天当次数小于最大次数
     * @param lastPlayTime 时间
     * @param currPlayTimes 当前次数
     * @param maxPlayTimes 最大次数
     * @return 不是同一天或次数小于最大次数返回 true
     */
    private boolean isLessByDay(long lastPlayTime, int currPlayTimes, int maxPlayTimes) {
        // An earlier day lifts the daily cap: cap 3, count 3, last play yesterday gives true.
        return !TimeUtils.isSameDay(lastPlayTime) || currPlayTimes < maxPlayTimes;
    }

    /**
     * 播的次数小于最大次数
     * @param currPlayTimes 当前播放的次数
     * @param maxPlayTimes 最大次数
     * @return true 小于
     *  <br/>false 不小于
     */
    private boolean isLessByMax(int currPlayTimes, int maxPlayTimes) {
        return currPlayTimes < maxPlayTimes;
    }

    /**
     * 根据权重去广告
     * @param list 候选广告
     * @return 去到的广告
     */
    private AdsItem probability(List<AdsItem> list) {
        // The first ad is the fallback, returned for a single candidate and when all weights sum
        // to zero.
        AdsItem retAds = list.get(0);
        if (1 == list.size()) {
            retAds = list.get(0);
        } else {
            SparseArray<AdsItem> sps = new SparseArray<>();
            int probabilitys = 0;
            for (int i = 0; i < list.size();i++) {
                // Keys are running totals of the weights; a weight of 0 repeats the previous total
                // and the indexOfKey check keeps the earlier ad, so zero-weight ads are never
                // drawn.
                probabilitys += Integer.parseInt(list.get(i).getProbability());
                if (sps.indexOfKey(probabilitys) < 0) {
                    sps.put(probabilitys, list.get(i));
                }
            }

            if (probabilitys > 0) {
                Random random = new Random();
                // Draw in [0, total) and take the first key above it: weights 20, 30, 50 give keys
                // 20, 50, 100, so a draw of 35 picks the second ad.
                int probability = random.nextInt(probabilitys);
                for (int i = 0; i < sps.size(); i++) {
                    if (probability < sps.keyAt(i)) {
                        retAds = sps.valueAt(i);
                        break;
                    }
                }
            }
        }

        return retAds;
    }

    /**
     * 更新已播次数
     * @param ads 广告
     */
    private void updatePlayTimes(AdsItem ads) {
        String id = ads.getId();
        String type = ads.getData().getPlayType();

        PlayCountWrap wrap = (PlayCountWrap) jsonManager.getObject(id);

        int playCount;
        // Daily-capped ads restart at 1 on a new day; other ads keep counting up across days.
        if (wrap == null) {
            // 从没播过
            playCount = 1;
        } else if (PLAY_TYPE_DAY.equals(type) && !TimeUtils.isSameDay(wrap.getLastPlayTime())) {
            // 当天没播过
            playCount = 1;
        } else {
            // 正常其他
            playCount = wrap.getPlayCount() + 1;
        }
        PlayCountWrap newWrap = new PlayCountWrap();
        newWrap.setLastPlayTime(System.currentTimeMillis());
        newWrap.setPlayCount(playCount);
        jsonManager.put(id, newWrap);
    }

    /**
     * 得到app_open 监控地址列表
     * @return 启动监控列表
     */
    protected List<String> getAdMonitor() {
        // Returns null when no JSON is cached, for instance after an empty ad list arrived without
        // monitor URLs.
        BootWrap wrap = BootAdParse.parseJson(jsonManager.getString(CACHE_KEY));
        if (wrap == null
                || wrap.getData() == null
                || wrap.getData().getRetData() == null
                || wrap.getData().getRetData().getAdMonitor() == null) {
            return null;
        }

        return wrap.getData().getRetData().getAdMonitor();
    }
}
