/*
 * Records one linked third-party account as a platform, an openid, a unionid and a bound flag,
 * each bound by Gson to its JSON key.
 */
package cn.garmevio.photo.data.model.login.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A third-party account of the account settings reply.
 */
public class PartnerItem implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName(value = "platform")
    private String platform;
    @Expose
    @SerializedName(value = "openid")
    private String openid;
    /**
     * A missing key leaves any string field null and isBind false.
     */
    @Expose
    @SerializedName(value = "unionid")
    private String unionid;
    /**
     * Gson maps this field through its annotation, not through the accessor names; the getter
     * reads isIsBind because the field itself is named isBind.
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

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public boolean isIsBind() {
        return isBind;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }
}
