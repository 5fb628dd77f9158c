/*
 * Holds one notice entry decoded from JSON by Gson: the acting user, the comment and topic it
 * refers to, a quoted photo, read and unread state, an optional link and a title. Most fields
 * carry @Expose plus a @SerializedName key, and the two snake_case keys outer_web and link_url map
 * onto camelCase fields. Three fields lack @Expose; position and showSpace also have no JSON key
 * of their own and are set from code through their setters. Absent numeric keys leave 0, absent
 * booleans leave false, and absent strings or objects leave null.
 */
package cn.garmevio.photo.data.model.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NoticeDetails {

    @Expose
    @SerializedName(value = "actId")
    private int actId;
    @Expose
    @SerializedName(value = "cmtId")
    private int cmtId;
    /**
     * isRead and unread come from separate keys, and the class never derives one from the other.
     */
    @Expose
    @SerializedName(value = "isRead")
    private boolean isRead;
    @Expose
    @SerializedName(value = "avatar")
    private String avatar;
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "userId")
    private int userId;
    @Expose
    @SerializedName(value = "noticeId")
    private int noticeId;
    @Expose
    @SerializedName(value = "content")
    private String content;
    /**
     * Nested QuotePhoto carrying the size145 image; it is null when the JSON has no quotePhoto
     * key.
     */
    @Expose
    @SerializedName(value = "quotePhoto")
    private QuotePhoto quotePhoto;
    @Expose
    @SerializedName(value = "topicId")
    private int topicId;
    @SerializedName(value = "nickname")
    private String nickname;
    @Expose
    @SerializedName(value = "time")
    private long time;
    @Expose
    @SerializedName(value = "actUserId")
    private int actUserId;
    @Expose
    @SerializedName(value = "outer_web")
    private boolean outerWeb;
    @Expose
    @SerializedName(value = "link_url")
    private String linkUrl;
    @Expose
    @SerializedName(value = "unread")
    private int unread;
    @Expose
    @SerializedName(value = "title")
    private String title;
    /**
     * Has no annotations. With a default Gson, a JSON key named position would still fill it by
     * name; with an expose-only Gson it stays 0 until setPosition is called.
     */
    private int position;
    /**
     * Like position, it has no annotations, defaults to false and is meant to be set through
     * setShowSpace.
     */
    private boolean showSpace;

    public void setCmtId(int cmtId) {
        this.cmtId = cmtId;
    }

    public int getCmtId() {
        return cmtId;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setQuotePhoto(QuotePhoto quotePhoto) {
        this.quotePhoto = quotePhoto;
    }

    public QuotePhoto getQuotePhoto() {
        return quotePhoto;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setActUserId(int actUserId) {
        this.actUserId = actUserId;
    }

    public int getActUserId() {
        return actUserId;
    }


    /**
     * Appends every JSON field except title, and adds position but not showSpace, so title and
     * showSpace never appear in this output.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("NoticeDetails{");
        sb.append("actId=").append(actId);
        sb.append(", position=").append(position);
        sb.append(", cmtId=").append(cmtId);
        sb.append(", isRead=").append(isRead);
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", userId=").append(userId);
        sb.append(", noticeId=").append(noticeId);
        sb.append(", content='").append(content).append('\'');
        sb.append(", quotePhoto=").append(quotePhoto);
        sb.append(", topicId=").append(topicId);
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", time=").append(time);
        sb.append(", actUserId=").append(actUserId);
        sb.append(", outerWeb=").append(outerWeb);
        sb.append(", linkUrl='").append(linkUrl).append('\'');
        sb.append(", unread=").append(unread);
        sb.append('}');
        return sb.toString();
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isOuterWeb() {
        return outerWeb;
    }

    public void setOuterWeb(boolean outerWeb) {
        this.outerWeb = outerWeb;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isShowSpace() {
        return showSpace;
    }

    public void setShowSpace(boolean showSpace) {
        this.showSpace = showSpace;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
