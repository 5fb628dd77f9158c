package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * 获奖列表
 */

public class PrizeListItem {
    /**
     * This cover is this package's Cover, not the collect.list one.
     */
    @c_2(a = "cover")
    @a_2
    private Cover cover;        //作品封面
    @c_2(a = "nickname")
    @a_2
    private String nickname;    //昵称
    /**
     * An int, so it reads 0 when never set.
     */
    @c_2(a = "actId")
    @a_2
    private int actId;          //活动ID
    /**
     * The key is link_url while the field is linkUrl, and toString prints the key form.
     */
    @c_2(a = "link_url")
    @a_2
    private String linkUrl;       //作品链接
    @c_2(a = "avatar")
    @a_2
    private String avatar;      //头像
    @c_2(a = "title")
    @a_2
    private String title;       //标题
    @c_2(a = "userId")
    @a_2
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
        return "PrizeListItem{cover = '" + cover + "',nickname = '" + nickname + "',actId = '" + actId + "',link_url = '" + linkUrl + "',avatar = '" + avatar + "',title = '" + title + "',userId = '" + userId + "'}";
    }
}
