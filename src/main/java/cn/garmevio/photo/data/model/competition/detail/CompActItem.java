/*
 * Represents one activity card in the competition detail lists and is shared by ActList and
 * CompDetailActSet. Gson fills its text, counts, author fields and cover from the JSON keys in the
 * annotations. Its cover is the competition detail Cover in this package. Numbers absent from the
 * JSON stay 0, and text or the cover stays null.
 */
package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompActItem implements Serializable {

    @SerializedName(value = "summary")
    @Expose
    private String summary;     //活动描述
    @SerializedName(value = "cover")
    @Expose
    private Cover cover;        //封面
    @SerializedName(value = "actId")
    @Expose
    private int actId;          //活动ID
    @SerializedName(value = "nickname")
    @Expose
    private String nickname;    //昵称
    @SerializedName(value = "link")
    @Expose
    private String link;        //活动链接
    @SerializedName(value = "avatar")
    @Expose
    private String avatar;      //头像
    /**
     * Stored as the int sent in the JSON; this class does no conversion to a date.
     */
    @SerializedName(value = "time")
    @Expose
    private int time;           //活动时间
    /**
     * Kept as a String, unlike photoCount. Gson's string adapter also accepts a JSON number here,
     * but any arithmetic or sorting on hits needs parsing first.
     */
    @SerializedName(value = "hit_count")
    @Expose
    private String hitCount;    //点击数量
    @SerializedName(value = "title")
    @Expose
    private String title;       //活动标题
    @SerializedName(value = "userId")
    @Expose
    private int userId;         //用户ID
    @SerializedName(value = "photoCount")
    @Expose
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
        // The output starts with the HotListItem label, so searching logs for this type must use
        // that label; hit_count is printed under its JSON key.
        return "HotListItem{summary = '" + summary + "',cover = '" + cover + "',actId = '" + actId + "',nickname = '" + nickname + "',link = '" + link + "',avatar = '" + avatar + "',time = '" + time + "',hit_count = '" + hitCount + "',title = '" + title + "',userId = '" + userId + "',photoCount = '" + photoCount + "'}";
    }
}
