package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.io.Serializable;

/**
 * Shared by new_list, hot_list and CompDetailActSet.list, so a change here affects all three. It
 * declares no serialVersionUID, so Java derives one from the class shape, and any change to the
 * class makes earlier serialized copies unreadable.
 */
public class CompActItem implements Serializable {

    @c_2(a = "summary")
    @a_2
    private String summary;     //活动描述
    @c_2(a = "cover")
    @a_2
    private Cover cover;        //封面
    @c_2(a = "actId")
    @a_2
    private int actId;          //活动ID
    @c_2(a = "nickname")
    @a_2
    private String nickname;    //昵称
    @c_2(a = "link")
    @a_2
    private String link;        //活动链接
    @c_2(a = "avatar")
    @a_2
    private String avatar;      //头像
    /**
     * An int that stays 0 if never set.
     */
    @c_2(a = "time")
    @a_2
    private int time;           //活动时间
    /**
     * Kept as a String, unlike the other counts. Parse it before doing arithmetic, and expect null
     * if it was never set.
     */
    @c_2(a = "hit_count")
    @a_2
    private String hitCount;    //点击数量
    @c_2(a = "title")
    @a_2
    private String title;       //活动标题
    @c_2(a = "userId")
    @a_2
    private int userId;         //用户ID
    @c_2(a = "photoCount")
    @a_2
    private int photoCount;     //活动照片数量

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Cover getCover() {
        return cover;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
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

    public void setHitCount(String hitCount) {
        this.hitCount = hitCount;
    }

    public String getHitCount() {
        return hitCount;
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

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    @Override
    public String toString() {
        return "HotListItem{summary = '" + summary + "',cover = '" + cover + "',actId = '" + actId + "',nickname = '" + nickname + "',link = '" + link + "',avatar = '" + avatar + "',time = '" + time + "',hit_count = '" + hitCount + "',title = '" + title + "',userId = '" + userId + "',photoCount = '" + photoCount + "'}";
    }
}
