/*
 * Describes one listed user for Gson: an id, a nickname, an avatar and a relation value, each
 * bound to the JSON key of the same name. Unlike SearchUserItem it does not override equals, so
 * two rows for the same user stay distinct in collections.
 */
package cn.garmevio.photo.data.model.center.relation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One row of a follow/fan list.
 */
public class FriendItem implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName(value = "userId")
    private int userId;
    @Expose
    @SerializedName(value = "nickname")
    private String nickname;
    @Expose
    @SerializedName(value = "avatar")
    private String avatar;
    /**
     * Kept as a raw int with no meaning assigned here; a missing key leaves 0.
     */
    @Expose
    @SerializedName(value = "relation")
    private int relation;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
