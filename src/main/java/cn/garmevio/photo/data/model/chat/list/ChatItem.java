/*
 * Represents one chat message as Gson reads it from JSON, plus two fields that have no Gson
 * annotations. Seven fields carry @Expose and @SerializedName, but isShowTime and status carry
 * neither, so a Gson instance built to require @Expose ignores them in both directions. Those two
 * then hold only what setShowTime and setStatus assign, starting at false and 0. ListChatSet holds
 * these items in its list.
 */
package cn.garmevio.photo.data.model.chat.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatItem {

    @Expose
    @SerializedName(value = "link")
    private String link;

    @Expose
    @SerializedName(value = "messageId")
    private int messageId;

    @Expose
    @SerializedName(value = "avatar")
    private String avatar;

    /**
     * Unannotated, unlike the JSON-mapped fields around it, and set through setShowTime, whose
     * parameter name drops the is prefix.
     */
    private boolean isShowTime;

    @Expose
    @SerializedName(value = "time")
    private int time;

    @Expose
    @SerializedName(value = "userId")
    private int userId;

    /**
     * Unannotated int that reads 0 until setStatus assigns it.
     */
    private int status;

    @Expose
    @SerializedName(value = "content")
    private String content;

    @Expose
    @SerializedName(value = "isSelf")
    private boolean isSelf;

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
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

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public boolean isIsSelf() {
        return isSelf;
    }

    /**
     * Lists the seven annotated fields in one line; isShowTime and status are not included.
     */
    @Override
    public String toString() {
        return
                "ListItem{" +
                        "link = '" + link + '\'' +
                        ",messageId = '" + messageId + '\'' +
                        ",avatar = '" + avatar + '\'' +
                        ",time = '" + time + '\'' +
                        ",userId = '" + userId + '\'' +
                        ",content = '" + content + '\'' +
                        ",isSelf = '" + isSelf + '\'' +
                        "}";
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
