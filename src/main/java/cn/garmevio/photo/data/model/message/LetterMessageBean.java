/*
 * Gson fills each field from the JSON key of the same name. The bean keeps the values as they
 * arrive and does no formatting, sorting or counting of its own, so any display logic lives with
 * its callers.
 */
package cn.garmevio.photo.data.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One conversation of the letter list (message/get_conversation.php): the other user, the last message and its
 * time, and the count of unread messages.
 */
public class LetterMessageBean implements Serializable {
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
    @Expose
    @SerializedName(value = "content")
    private String content;
    /**
     * An int, so the reply must send a value within int range; a millisecond timestamp such as
     * 1700000000000 would not fit and would fail to parse.
     */
    @Expose
    @SerializedName(value = "time")
    private int time;
    /**
     * A plain count; a missing key reads 0, which looks the same as a conversation with nothing
     * unread.
     */
    @Expose
    @SerializedName(value = "unread")
    private int unread;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
