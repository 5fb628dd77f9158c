/*
 * Holds a user's login token pair together with the owning user id and an expiry time. It is a
 * serializable holder whose four fields are set and read one by one, and nothing ties them
 * together.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * The stored login token (TokenStore.toTokenBean).
 */
public class TokenBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int user_id;
    private String access_token;
    private String refresh_token;
    /**
     * Stored as a long; nothing here compares it with the clock or refreshes the tokens when it
     * passes.
     */
    private long expire_time;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
