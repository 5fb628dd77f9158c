/*
 * Describes one prize-winning work in a competition detail response, with its cover, author,
 * activity id, link, title and user id, filled by Gson from the JSON keys in the annotations. The
 * cover uses the competition detail Cover in this package. Ids default to 0, and text fields to
 * null, when the key is missing.
 */
package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 获奖列表
 */

public class PrizeListItem {
    @SerializedName(value = "cover")
    @Expose
    private Cover cover;        //作品封面
    @SerializedName(value = "nickname")
    @Expose
    private String nickname;    //昵称
    @SerializedName(value = "actId")
    @Expose
    private int actId;          //活动ID
    /**
     * The JSON key is link_url, not the plain link key of CompActItem, so changing this annotation
     * would leave the field null.
     */
    @SerializedName(value = "link_url")
    @Expose
    private String linkUrl;       //作品链接
    @SerializedName(value = "avatar")
    @Expose
    private String avatar;      //头像
    @SerializedName(value = "title")
    @Expose
    private String title;       //标题
    @SerializedName(value = "userId")
    @Expose
    private int userId;         //用户ID

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Cover getCover() {
        return cover;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Prints linkUrl under its JSON key link_url rather than its field name.
        return "PrizeListItem{cover = '" + cover + "',nickname = '" + nickname + "',actId = '" + actId + "',link_url = '" + linkUrl + "',avatar = '" + avatar + "',title = '" + title + "',userId = '" + userId + "'}";
    }
}
