/*
 * Describes one entry of a user activity list as Gson reads it from JSON: text and links as
 * strings, ids and counts as ints, flags as booleans, and two nested objects, Counts and Cover.
 * UserActSet holds these entries in its list. Primitive fields fall back to 0 or false when their
 * key is absent, while the String, List and nested-object fields fall back to null.
 */
package cn.garmevio.photo.data.model.center.useract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListItem {

    @Expose
    @SerializedName(value = "summary")
    private String summary;

    @Expose
    @SerializedName(value = "actStatus")
    private int actStatus;

    /**
     * Nested tallies object that is null when the JSON has no counts key, so getCounts().getLike()
     * needs a null check first.
     */
    @Expose
    @SerializedName(value = "counts")
    private Counts counts;

    @Expose
    @SerializedName(value = "actId")
    private int actId;

    @Expose
    @SerializedName(value = "link")
    private String link;

    /**
     * The accessors keep the full field name after the is or set prefix, so they are named
     * isIsLiked and setIsLiked.
     */
    @Expose
    @SerializedName(value = "isLiked")
    private boolean isLiked;

    @Expose
    @SerializedName(value = "avatar")
    private String avatar;

    @Expose
    @SerializedName(value = "title")
    private String title;

    @Expose
    @SerializedName(value = "userId")
    private int userId;

    @Expose
    @SerializedName(value = "photoCount")
    private int photoCount;

    /**
     * Tags arrive as a JSON array of strings; an absent key leaves this null rather than an empty
     * list.
     */
    @Expose
    @SerializedName(value = "tags")
    private List<String> tags;

    @Expose
    @SerializedName(value = "cover")
    private Cover cover;

    /**
     * Boolean read from the isBestPocoer key that is false when the key is absent, and reached
     * through isIsBestPocoer and setIsBestPocoer.
     */
    @Expose
    @SerializedName(value = "isBestPocoer")
    private boolean isBestPocoer;

    @Expose
    @SerializedName(value = "nickname")
    private String nickname;

    /**
     * Time is read into a 32-bit int, so the JSON number must fit in int range or Gson reports a
     * parse error.
     */
    @Expose
    @SerializedName(value = "time")
    private int time;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setActStatus(int actStatus) {
        this.actStatus = actStatus;
    }

    public int getActStatus() {
        return actStatus;
    }

    public void setCounts(Counts counts) {
        this.counts = counts;
    }

    public Counts getCounts() {
        return counts;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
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

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Cover getCover() {
        return cover;
    }

    public void setIsBestPocoer(boolean isBestPocoer) {
        this.isBestPocoer = isBestPocoer;
    }

    public boolean isIsBestPocoer() {
        return isBestPocoer;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    /**
     * Concatenates every field into one line, and nested counts and cover add their own toString
     * output: counts with like 3 and comment 1 appears as counts = 'Counts{like = '3',comment =
     * '1'}', and a null nested object prints as null.
     */
    @Override
    public String toString() {
        return
                "ListItem{" +
                        "summary = '" + summary + '\'' +
                        ",actStatus = '" + actStatus + '\'' +
                        ",counts = '" + counts + '\'' +
                        ",actId = '" + actId + '\'' +
                        ",link = '" + link + '\'' +
                        ",isLiked = '" + isLiked + '\'' +
                        ",avatar = '" + avatar + '\'' +
                        ",title = '" + title + '\'' +
                        ",userId = '" + userId + '\'' +
                        ",photoCount = '" + photoCount + '\'' +
                        ",tags = '" + tags + '\'' +
                        ",cover = '" + cover + '\'' +
                        ",isBestPocoer = '" + isBestPocoer + '\'' +
                        ",nickname = '" + nickname + '\'' +
                        ",time = '" + time + '\'' +
                        "}";
    }
}
