/*
 * Holds one post as a single record: location, title, content, category, camera brand and model,
 * tags, cover image, share flags, owner user id, a locally made cid and a publishing state.
 * UploadDao queries these records using the strings given in the b_2 annotations, mainly cid,
 * user_id and state. ImageRecord rows point to a post through its cid. compareTo puts higher ids
 * first, while equals and hashCode depend only on cid.
 */
package cn.garmevio.photo.ui.send.history;

import com.c.a.a.a.h;

import java.io.Serializable;

/**
 * main_table and the b_2 strings below are the names that UploadDao's conditions use, such as cid,
 * user_id and state, so a rename here must be matched there.
 */
@h(a = "main_table")
public class BlogRecord extends BaseRecord implements Serializable, Comparable {

    /**
     * 经度
     */
    @com.c.a.a.a.b_2(a = "xcoordinate")
    private double xCoordinate;

    /**
     * 纬度
     */
    @com.c.a.a.a.b_2(a = "ycoordinate")
    private double yCoordinate;

    /**
     * 位置名称
     */
    @com.c.a.a.a.b_2(a = "location_name")
    private String locationName;

    /**
     * 位置类型
     */
    @com.c.a.a.a.b_2(a = "location_type")
    private String locationType;

    /**
     * 位置地址
     */
    @com.c.a.a.a.b_2(a = "location_addr")
    private String locationAddr;

    /**
     * 标题
     */
    @com.c.a.a.a.b_2(a = "title")
    private String title;

    /**
     * 正文内容
     */
    @com.c.a.a.a.b_2(a = "content")
    private String content;

    /**
     * 分类
     */
    @com.c.a.a.a.b_2(a = "category_name")
    private String categoryName;

    /**
     * 中文品牌名称
     */
    @com.c.a.a.a.b_2(a = "camera_brand_cn")
    private String cameraBrandCn;

    /**
     * 英文品牌名称
     */
    @com.c.a.a.a.b_2(a = "camera_brand_en")
    private String cameraBrandEn;

    /**
     * 相机型号
     */
    @com.c.a.a.a.b_2(a = "camera_type")
    private String cameraType;

    /**
     * 标签
     */
    @com.c.a.a.a.b_2(a = "tags")
    private String tags;

    /**
     * 服务器上本博文的ID
     */
    @com.c.a.a.a.b_2(a = "item_id")
    private String itemId;

    /**
     * 服务器上本博文的url
     */
    @com.c.a.a.a.b_2(a = "item_img_url")
    private String itemImgUrl;

    /**
     * The cover image is kept twice, as a server URL and as a local path in its own column; this
     * class never sets one from the other.
     */
    @com.c.a.a.a.b_2(a = "cover_img_url")
    private String coverImgUrl;

    @com.c.a.a.a.b_2(a = "cover_img_path")
    private String coverImgPath;

    @com.c.a.a.a.b_2(a = "art_id")
    private int artId;

    /**
     * An argument that is not a BlogRecord makes the cast throw ClassCastException; the ordering
     * itself comes from compareId.
     */
    @Override
    public int compareTo(Object o) {
        return compareId((BlogRecord) o);
    }

    /**
     * 是否被分享至QQ空间
     */
    @com.c.a.a.a.b_2(a = "isSharedQzone")
    private boolean sharedQzone;

    /**
     * 是否被分享至Sina
     */
    @com.c.a.a.a.b_2(a = "isSharedSina")
    private boolean sharedSina;

    /**
     * 是否被分享至微信
     */
    @com.c.a.a.a.b_2(a = "isSharedWechat")
    private boolean sharedWechat;

    /**
     * 用户ID
     */
    @com.c.a.a.a.b_2(a = "user_id")
    private int userId;

    /**
     * 本地生成的ID
     */
    @com.c.a.a.a.b_2(a = "cid")
    private String cid;


    /**
     * 是否已发布 0：草稿，1正在上传，2：已经发布，3:上传失败
     */
    @com.c.a.a.a.b_2(a = "state")
    private int state = -1;

    /**
     * cid is the key of a record: equals and hashCode use it, saveBlog looks up existing rows by
     * it, and images point to it through parentId.
     */
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isSharedQzone() {
        return sharedQzone;
    }

    public void setSharedQzone(boolean sharedQzone) {
        this.sharedQzone = sharedQzone;
    }

    public boolean isSharedSina() {
        return sharedSina;
    }

    public void setSharedSina(boolean sharedSina) {
        this.sharedSina = sharedSina;
    }

    public boolean isSharedWechat() {
        return sharedWechat;
    }

    public void setSharedWechat(boolean sharedWechat) {
        this.sharedWechat = sharedWechat;
    }

    /**
     * state starts at -1, which is none of the documented values 0 to 3. A new record therefore
     * matches none of UploadDao's state conditions until setState is called.
     */
    public int getState() {
        return state;
    }

    /**
     * UploadDao's draft, uploading, submitted and per-user delete lookups all filter on user_id,
     * so it must be set before saving for those lookups to find the record.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setXCoordinate(double xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    public double getXCoordinate() {
        return xCoordinate;
    }

    public double getYCoordinate() {
        return yCoordinate;
    }

    public void setYCoordinate(double yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getLocationAddr() {
        return locationAddr;
    }

    public void setLocationAddr(String locationAddr) {
        this.locationAddr = locationAddr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCameraBrandCn() {
        return cameraBrandCn;
    }

    public void setCameraBrandCn(String cameraBrandCn) {
        this.cameraBrandCn = cameraBrandCn;
    }

    public String getCameraBrandEn() {
        return cameraBrandEn;
    }

    public void setCameraBrandEn(String cameraBrandEn) {
        this.cameraBrandEn = cameraBrandEn;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getCoverImgPath() {
        return coverImgPath;
    }

    public void setCoverImgPath(String coverImgPath) {
        this.coverImgPath = coverImgPath;
    }

    public void setArtId(int artId){
        this.artId = artId;
    }

    @Override
    public String toString() {
        // Labels each value with its column name; coverImgUrl and artId are left out.
        return "ReleaseTableMain [xcoordinate=" + xCoordinate + ", ycoordinate=" + yCoordinate + ", location_name="
                + locationName + ", location_type=" + locationType + ", location_addr=" + locationAddr + ", title=" + title
                + ", content=" + content + ", category_name=" + categoryName + ", camera_brand_cn=" + cameraBrandCn
                + ", camera_brand_en=" + cameraBrandEn + ", camera_type=" + cameraType + ", tags=" + tags + ", item_id=" + itemId
                + ", img_url=" + itemImgUrl + ", cover_img_path=" + coverImgPath + ", state=" + state + ", isSharedQzone="
                + sharedQzone + ", isSharedSina=" + sharedSina + ", isSharedWechat=" + sharedWechat + ", user_id=" + userId + ", cid=" + cid + "]";
    }

    @Override
    public int hashCode() {
        // The hash depends only on cid, to match equals: 31 * 1 + cid.hashCode(), or 31 when cid
        // is null. Two records with the same cid but different ids or contents are therefore equal
        // and hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cid == null) ? 0 : cid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BlogRecord other = (BlogRecord) obj;
        // Two records with a null cid are equal; a null cid never equals a non-null one.
        if (cid == null) {
            if (other.cid != null)
                return false;
        } else if (!cid.equals(other.cid))
            return false;
        return true;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Sorts by descending id: with ids 7 and 3, 7 returns -1 and sorts first, 3 returns 1, and
     * equal ids return 0. The code compares the ids rather than subtracting them, so the sign is
     * right for any int values. Ordering uses id while equality uses cid, so two records can
     * compare as 0 without being equal.
     */
    public int compareId(BlogRecord blog) {
        return getId() > blog.getId() ? -1 : getId() < blog.getId() ? 1 : 0;
    }


}
