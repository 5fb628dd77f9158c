/*
 * Keeps the blog ad response JSON in a DataCache under one key and the ad icon files in a local
 * folder, and picks one ad to show from that cache. updateCache parses a fresh response and then
 * does one of three things: it leaves everything as is when the structure is broken, wipes the
 * cache and files when the ad list is empty, or stores the JSON and syncs the icon files.
 * getTheDisplayAd and getAdMonitor re-parse the cached JSON on every call, so they see only what
 * the last accepted updateCache stored. The JSON string under CACHE_KEY is the only state shared
 * between the write and read paths.
 */
package cn.garmevio.photo.ui.ad.blogad;

import android.util.SparseArray;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.ad.model.blog.BlogAdWrap;
import cn.garmevio.photo.ui.ad.model.blog.BlogAdsItem;
import cn.garmevio.photo.ui.ad.parse.BlogAdParse;
import cn.garmevio.photo.ui.ad.util.AdFileManager;
import cn.garmevio.photo.util.DataCache;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * @用途：博客广告缓存管理
 */

class BlogAdCacheManager {

    private static final String TAG = BlogAdCacheManager.class.getSimpleName();

    /**
     * Derived from the class name, so renaming the class changes the folder name passed to
     * DataCache.
     */
    private static final String CACHE_FOLDER_NAME = BlogAdCacheManager.class.getSimpleName();
    /**
     * 缓存key
     */
    private static final String CACHE_KEY = "AD_JSON";

    /**
     * 最大缓存时间（秒）
     */
    private static final int MAX_SAVE_TIME = 7 * 24 * 60 * 60;
    /**
     * 缓存管理功能类
     */
    private DataCache dataCache;

    /**
     * 下载管理的功能类
     */
    private AdFileManager fileManager;

    public BlogAdCacheManager() {
        this.dataCache = DataCache.getInstance(MyApplication.getAppContext(), CACHE_FOLDER_NAME);
        // Icons are kept in their own "blog_folder" through AdFileManager, and clearAllCacheNow
        // and updateCache keep that folder in step with the JSON.
        this.fileManager = new AdFileManager("blog_folder");
    }

    /**
     * 更新缓存
     */
    protected void updateCache(String json){
        BlogAdWrap wrap = BlogAdParse.parseJson(json);
        // A null anywhere from the wrapper down to the ads list counts as bad data, and then the
        // previous cache and files are left untouched, so the last good ads stay available.
        if (isDataError(wrap)){
            // 数据错误
        }else{
            // 广告列表为空时清除全部缓存
            if(isRemoveAds(wrap)){
                clearAllCacheNow();
                // Order matters: the old JSON is removed first, so if the new response carries no
                // monitor URLs the cache ends up empty and getAdMonitor returns null.
                justUpdateJson(wrap,json);
            }else{
                updateCache(wrap,json);

            }
        }
    }

    /**
     * A、数据是否是错的
     *
     * @param blogAdWrap
     *            博客广告结构体
     */
    private boolean isDataError(BlogAdWrap blogAdWrap) {
        return blogAdWrap == null
                || blogAdWrap.getData() == null
                || blogAdWrap.getData().getRetData() == null
                || blogAdWrap.getData().getRetData().getAds() == null;
    }



    /**
     * Ads 为空时，表示广告全部置空，需要清除缓存。
     * @param blogAdWrap
     * @return
     *
     * true 需要移除全部数据
     */
    private boolean isRemoveAds(BlogAdWrap blogAdWrap) {
        // Only called after isDataError returned false, so this chain cannot hit null here.
        return blogAdWrap.getData().getRetData().getAds().isEmpty();
    }

    /**
     * 删除所有缓存数据和文件
     */
    private void clearAllCacheNow(){
        dataCache.remove(CACHE_KEY);
        fileManager.clearFiles();
    }

    /**
     * 只是更新 json
     * @param blogAdWrap
     * @param json
     */
    private void justUpdateJson(BlogAdWrap blogAdWrap,String json){
        /**
         * monitor 字段不为空时，才缓存 json 以保留监测地址
         */
        if ((blogAdWrap.getData().getRetData().getAdMonitor() != null) && ( ! blogAdWrap.getData().getRetData().getAdMonitor().isEmpty() )){
            dataCache.put(CACHE_KEY, json, MAX_SAVE_TIME);
        }
    }



    /**
     * A、更新缓存
     * 1. 拿到图片地址
     * 2. 缓存数据
     * 3. 根据地址，更新图片文件
     *
     * @param blogAdWrap
     * @param json
     */
    private void updateCache(final BlogAdWrap blogAdWrap, String json) {
        // Items without data or icons are skipped here, as in getEligibleAds.
        final List<BlogAdsItem> retAds = blogAdWrap.getData().getRetData().getAds();
        List<String> iconUrlList = new LinkedList<>();
        for (BlogAdsItem adsItem : retAds) {
            if (adsItem == null || adsItem.getData() == null || adsItem.getData().getIcon() == null) {
                continue;
            }
            // Every icon URL of every usable item goes into one flat list, so the file manager is
            // given the full set of wanted files at once.
            iconUrlList.addAll(adsItem.getData().getIcon());
        }
        // The JSON is stored as is for MAX_SAVE_TIME, 7*24*60*60 = 604800 seconds, before the icon
        // files are synced, and readers re-parse this string rather than reuse this wrap.
        dataCache.put(CACHE_KEY, json, MAX_SAVE_TIME);
        if (fileManager.updateFiles(iconUrlList)) {
        }


    }


    /**
     * 获取一个显示的广告
     * @return
     */
    protected BlogAdsItem getTheDisplayAd(){
        List<BlogAdsItem> validAds = getEligibleAds();
        // 无广告则退出
        if ((validAds == null) || (validAds.isEmpty())) {
            return null;
        }

        // 根据概率选出要展示的广告
        return probability(validAds);
    }


    /**
     * 获取有效广告，判断是否该显示
     * @return
     */
    private List<BlogAdsItem> getEligibleAds(){
        // Parsing the cached string gives fresh objects on each call, so swapping icon URLs for
        // local paths below never changes the stored JSON.
        BlogAdWrap blogAdWrap = BlogAdParse.parseJson(dataCache.get(CACHE_KEY));
        List<BlogAdsItem> blogAdsItems = new LinkedList<>();
        // 数据结构判断
        if (blogAdWrap == null
                || blogAdWrap.getData() == null
                || blogAdWrap.getData().getRetData() == null
                || blogAdWrap.getData().getRetData().getAds() == null) {
            // A missing or broken cache yields an empty list, which getTheDisplayAd turns into
            // null.
            return blogAdsItems;
        }

        for (final BlogAdsItem retItem : blogAdWrap.getData().getRetData().getAds()) {

            // 无广告就跳过
            if (retItem == null
                    || retItem.getData() == null
                    || retItem.getData().getIcon() == null) {
                continue;
            }
            // 判断范围时间

            if (rangeTime(retItem)) {
                // 获取到广告地址列表
                List<String>  tempUrls=  retItem.getData().getIcon();
                // 得到本地图片地址
                retItem.getData().setIcon(fileManager.pathHttpToLocal(tempUrls));
                // 时间范围内才添加到数据集合中
                blogAdsItems.add(retItem);
            }
        }

        return blogAdsItems;
    }

    /**
     * 判断广告是否在可展示时间内
     * @param item
     * @return  true 可以显示广告
     */
    private boolean rangeTime(BlogAdsItem item){
        // Seconds, to match the begin and end times compared below.
        long showTime = System.currentTimeMillis() / 1000;
        // Both times are parsed as long values, and a null or non-numeric value throws
        // NumberFormatException out of getTheDisplayAd.
        long startTime =  Long.parseLong(item.getBeginTime());
        long endTime =  Long.parseLong(item.getEndTime());
        // Both ends are inclusive: with begin 1000 and end 2000 the ad is shown at 1000 and at
        // 2000 but not at 2001.
        return ( (startTime <= showTime ) && (  showTime <= endTime));
    }


    /**
     * 按概率选出一个广告
     * @param items
     * @return
     */
    private BlogAdsItem probability(List<BlogAdsItem> items) {

        int sumPro = 0;
        // Defaults to the first item, which is also the result when all weights sum to zero.
        BlogAdsItem item = items.get(0);
        // A single item is returned without parsing its probability.
        if (1 == items.size()) {
            // 只有一个广告就返回即可
            item = items.get(0);
        } else {
            SparseArray<BlogAdsItem> tempArray = new SparseArray<>();
            // 概率区间绑定广告,概率值按道理应该要大于0的
            for (int i = 0; i < items.size(); i++) {
                // The running sum turns each weight into an upper bound, so weights 30, 50 and 20
                // give keys 30, 80 and 100.
                sumPro += Integer.parseInt(items.get(i).getProbability());
                // A zero weight repeats the previous sum, so that item is not added and can never
                // be picked.
                if (tempArray.indexOfKey(sumPro) < 0) {
                    tempArray.put(sumPro, items.get(i));
                }
            }

            // 得到 sumPro 的随机整数值
            if (sumPro > 0) {
                // rand lies in [0, sumPro). With keys 30, 80 and 100, a rand of 45 is first below
                // 80, which selects the second ad, so each ad's chance is its weight over the
                // total.
                int rand = new Random().nextInt(sumPro);
                // SparseArray keeps its keys sorted ascending, so the first key above rand is the
                // matching interval.
                for (int i = 0; i < tempArray.size(); i++) {
                    // 比较随机值  跟  区间上限
                    if (rand < tempArray.keyAt(i)) {
                        item = tempArray.valueAt(i);
                        break;
                    }
                }
            }
        }

        return item;
    }


    /**
     * 获取监测地址
     * @return
     */
    protected List<String> getAdMonitor(){
        BlogAdWrap blogAdWrap = BlogAdParse.parseJson(dataCache.get(CACHE_KEY));
        // Null when the cache is empty or malformed, while an empty list from the JSON is returned
        // as it is.
        return ( blogAdWrap == null || blogAdWrap.getData() == null || blogAdWrap.getData().getRetData() == null ||   blogAdWrap.getData().getRetData().getAdMonitor() == null ) ? null : blogAdWrap.getData().getRetData().getAdMonitor();
    }






}
