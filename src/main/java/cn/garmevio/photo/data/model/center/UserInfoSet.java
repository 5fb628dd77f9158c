/*
 * Wraps one User object that Gson fills from the JSON key named in the annotation; a reply without
 * that key leaves user null.
 */
package cn.garmevio.photo.data.model.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user-center reply: {"user": {...}}.
 */
public class UserInfoSet implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName(value = "user")
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
