/*
 * Holds an IM access token and its expiry, mapped by Gson from the access_token and expire keys.
 * The bean only stores them and never checks whether the token is still valid.
 */
package cn.garmevio.photo.data.model.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The "info" of get_push_sys_im_token.php: the IM access token and its expiry.
 */
public class ImTokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName(value = "access_token")
    private String accessToken;
    /**
     * Kept as a long, with its unit left to the reply; a missing key reads 0.
     */
    @Expose
    @SerializedName(value = "expire")
    private long expire;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
