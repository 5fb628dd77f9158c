/*
 * Gson and Serializable model that holds a play count and a last play time under the JSON keys
 * playCount and lastPlayTime, and only stores and exposes them.
 */
package cn.garmevio.photo.ui.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @用途：广告开屏显示 视频播放次数的统计数据
 */

public class PlayCountWrap  implements Serializable{

    /**
     * A fixed version id keeps earlier serialized instances loadable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5468117052608512598L;

    /**
     * 播放的次数
     */
    @SerializedName("playCount")
    private int playCount;
    /**
     * 最后播放的具体时间
     */
    @SerializedName("lastPlayTime")
    private long lastPlayTime;


    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    @Override
    public String toString() {
        return "PlayCountWrap{" +
                "playCount = '" + playCount + '\'' +
                ",lastPlayTime = '" + lastPlayTime + '\'' +
                "}";
    }
}
