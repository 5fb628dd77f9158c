/*
 * Maps one ad-style feed entry from JSON through Gson, with a nested Cover for its images, and
 * defines value equality over all thirteen fields. equals and hashCode read the same field set, so
 * two instances that are equal also hash alike and behave correctly in sets and as map keys. Every
 * field has a setter, so changing one after the object is placed in a hash-based collection
 * changes its hash and can make it unfindable there.
 */
package cn.garmevio.photo.data.model.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdData {
    @Expose
    @SerializedName(value = "summary")
    private String summary;
    @Expose
    @SerializedName(value = "actStatus")
    private int actStatus;
    /**
     * Its JSON key is snake_case while every other key here is camelCase or a single word, so only
     * for this field do the Java name and the key differ.
     */
    @Expose
    @SerializedName(value = "outer_web")
    private boolean outerWeb;
    @Expose
    @SerializedName(value = "actId")
    private int actId;
    @Expose
    @SerializedName(value = "link")
    private String link;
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
     * Compared in equals through Cover.equals, which in turn compares its two image sizes.
     */
    @Expose
    @SerializedName(value = "cover")
    private Cover cover;
    @Expose
    @SerializedName(value = "nickname")
    private String nickname;
    @Expose
    @SerializedName(value = "isAd")
    private boolean isAd;

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // instanceof also accepts subclasses and rejects null, so equals(null) returns false
        // without a separate null check.
        if(obj instanceof AdData){
            AdData data = (AdData) obj;
            // Primitive fields are compared with !=, and the first mismatch ends the method with
            // false.
            if(this.actStatus != data.actStatus) return false;
            if(this.outerWeb != data.outerWeb) return false;
            if(this.actId != data.actId) return false;
            if(this.isLiked != data.isLiked) return false;
            if(this.userId != data.userId) return false;
            if(this.photoCount != data.photoCount) return false;
            if(this.isAd != data.isAd) return false;
            // Each reference field uses the same null-safe rule: two nulls count as equal, null
            // against a non-null value does not, and otherwise the field's own equals decides.
            if(this.summary != null ? !this.summary.equals(data.summary) : data.summary != null) return false;
            if(this.link != null ? !this.link.equals(data.link) : data.link != null) return false;
            if(this.avatar != null ? !this.avatar.equals(data.avatar) : data.avatar != null) return false;
            if(this.title != null ? !this.title.equals(data.title) : data.title != null) return false;
            if(this.cover != null ? !this.cover.equals(data.cover) : data.cover != null) return false;
            // The last field's comparison is returned directly, so a true result here means all
            // thirteen fields matched.
            return this.nickname != null ? this.nickname.equals((data.nickname)) : data.nickname == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the fields in a fixed order with the multiplier 31, mapping null to 0 and
        // booleans to 1 or 0; for an instance with every field null, zero or false the result is
        // 0. Overflow wraps silently, which is harmless for a hash.
        int result = summary != null ? summary.hashCode() : 0;
        result = 31 * result + actStatus;
        result = 31 * result + (outerWeb ? 1 : 0);
        result = 31 * result + actId;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (isLiked ? 1 : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + userId;
        result = 31 * result + photoCount;
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (isAd ? 1 : 0);
        return result;
    }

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

    public void setOuterWeb(boolean outerWeb) {
        this.outerWeb = outerWeb;
    }

    public boolean isOuterWeb() {
        return outerWeb;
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

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    public boolean isIsAd() {
        return isAd;
    }

    /**
     * Labels outerWeb with its JSON key outer_web and prints cover through Cover's own toString.
     */
    @Override
    public String toString() {
        return
                "AdData{" +
                        "summary = '" + summary + '\'' +
                        ",actStatus = '" + actStatus + '\'' +
                        ",outer_web = '" + outerWeb + '\'' +
                        ",actId = '" + actId + '\'' +
                        ",link = '" + link + '\'' +
                        ",isLiked = '" + isLiked + '\'' +
                        ",avatar = '" + avatar + '\'' +
                        ",title = '" + title + '\'' +
                        ",userId = '" + userId + '\'' +
                        ",photoCount = '" + photoCount + '\'' +
                        ",cover = '" + cover + '\'' +
                        ",nickname = '" + nickname + '\'' +
                        ",isAd = '" + isAd + '\'' +
                        "}";
    }
}
