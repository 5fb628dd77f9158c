/*
 * Maps a platform name and its bound flag from JSON through Gson. Unlike PartnerItem it is not
 * Serializable and carries no openid or unionid.
 */
package cn.garmevio.photo.data.model.more.bind;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One third-party platform of the bind list and whether it is bound.
 */
public class BindItem {
    @Expose
    @SerializedName(value = "platform")
    private String platform;
    /**
     * false when the key is absent.
     */
    @Expose
    @SerializedName(value = "isBind")
    private boolean isBind;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isIsBind() {
        return isBind;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }
}
