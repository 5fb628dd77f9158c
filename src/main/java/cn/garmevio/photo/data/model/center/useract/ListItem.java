package cn.garmevio.photo.data.model.center.useract;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * One activity entry. The object fields (summary, counts, link, avatar, title, tags, cover,
 * nickname) stay null until set, int fields read 0 and boolean fields false.
 */
public class ListItem {

    @a_2
    @c_2(a = "summary")
    private String summary;

    @a_2
    @c_2(a = "actStatus")
    private int actStatus;

    @a_2
    @c_2(a = "counts")
    private Counts counts;

    @a_2
    @c_2(a = "actId")
    private int actId;

    @a_2
    @c_2(a = "link")
    private String link;

    @a_2
    @c_2(a = "isLiked")
    private boolean isLiked;

    @a_2
    @c_2(a = "avatar")
    private String avatar;

    @a_2
    @c_2(a = "title")
    private String title;

    @a_2
    @c_2(a = "userId")
    private int userId;

    @a_2
    @c_2(a = "photoCount")
    private int photoCount;

    @a_2
    @c_2(a = "tags")
    private List<String> tags;

    @a_2
    @c_2(a = "cover")
    private Cover cover;

    @a_2
    @c_2(a = "isBestPocoer")
    private boolean isBestPocoer;

    @a_2
    @c_2(a = "nickname")
    private String nickname;

    @a_2
    @c_2(a = "time")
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

    /**
     * May be null. Check it before reading the like or comment totals.
     */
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

    /**
     * The getter name repeats the is-prefix because the field itself is named isLiked. Renaming
     * either one breaks the accessor pair.
     */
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

    /**
     * Returns the stored list itself, not a copy, and may be null.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    /**
     * May be null, and each size inside a non-null cover may be null too.
     */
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
     * Prints every field. Nested counts and cover use their own toString, and null fields print as
     * the text null.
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
