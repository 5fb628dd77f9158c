/*
 * Gson model of the ret_data block, holding the ad list and the ad_monitor URLs.
 */
package cn.garmevio.photo.ui.ad.model.blog;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @用途：博客广告返回数据
 */

public class BlogRetData {
    /**
     * ad_monitor :
     * ads : [...]
     */

    @SerializedName("ad_monitor")
    private List<String> adMonitor;
    /**
     * A null list makes the response count as bad data, and an empty list clears the ad cache and
     * files.
     */
    @SerializedName("ads")
    private List<BlogAdsItem> ads;

    public void setAdMonitor(List<String> adMonitor) {
        this.adMonitor = adMonitor;
    }

    /**
     * getAdMonitor reads this back from the cache, and the JSON is kept for it even when the ad
     * list is empty.
     */
    public List<String> getAdMonitor() {
        return adMonitor;
    }

    public void setAds(List<BlogAdsItem> ads) {
        this.ads = ads;
    }

    public List<BlogAdsItem> getAds() {
        return ads;
    }

    @Override
    public String toString() {
        return "RetData{" +
                "ad_monitor = '" + adMonitor + '\'' +
                ",ads = '" + ads + '\'' +
                "}";
    }
}
