/*
 * Maps one comment from JSON: its ids, the author's nickname and avatar, the text, a time, deleted
 * and liked flags, and a nested reply object. Unlike in the image types, the flags arrive as JSON
 * booleans and are stored as booleans. A position field, not mapped to any key, lets callers
 * record where the item sits, and getReply lazily supplies an empty Reply so callers can use it
 * without a null check.
 */
package cn.garmevio.photo.data.model.blog.detail;

import cn.garmevio.photo.data.model.reply.list.Reply;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CmtInfoItem {

    @Expose
    @SerializedName(value = "topicId")
    private int topicId;
    /**
     * JSON boolean; Gson leaves it false when the key is absent.
     */
    @Expose
    @SerializedName(value = "hasDelete")
    private boolean hasDelete;
    @Expose
    @SerializedName(value = "cmtId")
    private int cmtId;
    @Expose
    @SerializedName(value = "nickname")
    private String nickname;
    @Expose
    @SerializedName(value = "isLiked")
    private boolean isLiked;
    @Expose
    @SerializedName(value = "avatar")
    private String avatar;
    /**
     * Plain int from the JSON; this class does no conversion or unit handling on it.
     */
    @Expose
    @SerializedName(value = "time")
    private int time;
    @Expose
    @SerializedName(value = "userId")
    private int userId;
    @Expose
    @SerializedName(value = "content")
    private String content;
    @Expose
    @SerializedName(value = "reply")
    private Reply reply;

    private int position;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public boolean isHasDelete() {
        return hasDelete;
    }

    public void setCmtId(int cmtId) {
        this.cmtId = cmtId;
    }

    public int getCmtId() {
        return cmtId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isIsLiked() {
        return isLiked;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Leaves out reply and position.
        return
                "CmtInfoItem{" +
                        "topicId = '" + topicId + '\'' +
                        ",hasDelete = '" + hasDelete + '\'' +
                        ",cmtId = '" + cmtId + '\'' +
                        ",nickname = '" + nickname + '\'' +
                        ",isLiked = '" + isLiked + '\'' +
                        ",avatar = '" + avatar + '\'' +
                        ",time = '" + time + '\'' +
                        ",userId = '" + userId + '\'' +
                        ",content = '" + content + '\'' +
                        "}";
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Creates and keeps a new Reply when the JSON had no "reply" key, so later calls return that
     * same instance and changes made through it persist.
     */
    public Reply getReply() {
        if (null == reply) {
            reply = new Reply();
        }
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }
}
