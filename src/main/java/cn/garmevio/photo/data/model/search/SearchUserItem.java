/*
 * Maps one row of a user search from JSON through Gson: an id, a nickname, an avatar and a
 * relation value. Because equals and hashCode depend on userId alone, hash-based collections treat
 * rows for the same user as one.
 */
package cn.garmevio.photo.data.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user of a user search page. Two items are equal when their userId is, so overlapping pages
 * can be dropped with removeAll.
 */
public class SearchUserItem {
    @Expose
    @SerializedName(value = "userId")
    private int userId;

    @Expose
    @SerializedName(value = "nickname")
    private String nickname;

    @Expose
    @SerializedName(value = "avatar")
    private String avatar;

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

    @Override
    public boolean equals(Object o) {
        // Compares only userId: two rows that both have id 7 but different nicknames are equal. A
        // subclass instance also passes the instanceof test.
        return o instanceof SearchUserItem && ((SearchUserItem) o).userId == userId;
    }

    @Override
    public int hashCode() {
        // Returns userId itself, which matches equals, so equal items share a hash.
        return userId;
    }
}
