/*
 * Gson model of one ad: its image data, slot, selection weight, display window, id and two lists
 * of monitor URLs. BlogAdCacheManager only offers items whose data and icon list are present and
 * whose time window includes the current second, and it picks among them by weight.
 */
package cn.garmevio.photo.ui.ad.model.blog;

import cn.garmevio.photo.ui.ad.model.boot.ImgData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @用途：广告的详细字段
 */

public class BlogAdsItem implements Serializable {


    private static final long serialVersionUID = -3208913314881067605L;

    /**
     * In the cached JSON its icon list holds remote URLs, and getEligibleAds replaces them with
     * local file paths on the parsed copy it returns.
     */
    @SerializedName("data")
    private ImgData data;
    /**
     * 广告位
     */
    @SerializedName("pos")
    private String pos;
    @SerializedName("show_monitor")
    private List<String> showMonitor;
    /**
     * 概率
     */
    @SerializedName("probability")
    private String probability;
    /**
     * 结束时间（秒）
     */
    @SerializedName("end_time")
    private String endTime;
    /**
     * 开始时间（秒）
     */
    @SerializedName("begin_time")
    private String beginTime;
    @SerializedName("id")
    private String id;
    @SerializedName("click_monitor")
    private List<String> clickMonitor;

    public void setData(ImgData data) {
        this.data = data;
    }

    public ImgData getData() {
        return data;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getPos() {
        return pos;
    }

    public void setShowMonitor(List<String> showMonitor) {
        this.showMonitor = showMonitor;
    }

    public List<String> getShowMonitor() {
        return showMonitor;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    /**
     * Parsed with Integer.parseInt as a relative weight when more than one ad is eligible, and a
     * non-numeric value throws there.
     */
    public String getProbability() {
        return probability;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Both times are strings that the cache manager parses as long values in seconds and compares
     * with both ends inclusive.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setClickMonitor(List<String> clickMonitor) {
        this.clickMonitor = clickMonitor;
    }

    public List<String> getClickMonitor() {
        return clickMonitor;
    }

    @Override
    public String toString() {
        return "AdsItem{" +
                "data = '" + data + '\'' +
                ",pos = '" + pos + '\'' +
                ",show_monitor = '" + showMonitor + '\'' +
                ",probability = '" + probability + '\'' +
                ",end_time = '" + endTime + '\'' +
                ",begin_time = '" + beginTime + '\'' +
                ",id = '" + id + '\'' +
                ",click_monitor = '" + clickMonitor + '\'' +
                "}";
    }
}
