/*
 * Describes one entry in the collected list, with the ids, text, links, cover, time and markers of
 * an activity, filled by Gson from the key named in each annotation. Every id, flag and time is a
 * plain int, so a key missing from the JSON reads back as 0, and a missing string or cover reads
 * back as null. The collection marker is kept as the raw number from the JSON, but callers see it
 * only as a boolean through its setter and getter.
 */
package cn.garmevio.photo.data.model.collect.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem implements Serializable {
    /**
     * Stream version for Java serialization; changing it makes items serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 5556155800047330499L;
    @SerializedName(value = "actId")
    @Expose
    private int actId;          //活动ID
    @SerializedName(value = "link")
    @Expose
    private String link;        //活动链接
    @SerializedName(value = "title")
    @Expose
    private String title;       //活动标题
    @SerializedName(value = "ownerId")
    @Expose
    private int ownerId;        //活动所属者ID
    @SerializedName(value = "userId")
    @Expose
    private int userId;         //用户ID
    @SerializedName(value = "actTypeId")
    @Expose
    private int actTypeId;      //活动类型ID
    @SerializedName(value = "cover")
    @Expose
    private Cover cover;        //活动封面
    @SerializedName(value = "itemId")
    @Expose
    private int itemId;         //分类ID
    @SerializedName(value = "topicId")
    @Expose
    private int topicId;        //专题ID
    /**
     * Kept as the raw int from the JSON with no boolean conversion, unlike isCollected below.
     */
    @SerializedName(value = "isDeleted")
    @Expose
    private int isDeleted;      //是否删除
    @SerializedName(value = "actItemId")
    @Expose
    private int actItemId;      //活动的子分类ID
    /**
     * Stored as the int sent in the JSON; nothing in this class converts it to a date or checks
     * its range.
     */
    @SerializedName(value = "time")
    @Expose
    private int time;           //活动时间
    @SerializedName(value = "itemUrl")
    @Expose
    private String itemUrl;     //活动的子类分类是URL
    /**
     * Gson writes the JSON number straight into this int and bypasses the boolean setter, so
     * values other than 0 or 1 can end up stored here.
     */
    @SerializedName(value = "isCollected")
    @Expose
    private int isCollected;    //有没被收藏（=0 代表没收藏 =1 代表已经收藏）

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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setActTypeId(int actTypeId) {
        this.actTypeId = actTypeId;
    }

    public int getActTypeId() {
        return actTypeId;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Cover getCover() {
        return cover;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setActItemId(int actItemId) {
        this.actItemId = actItemId;
    }

    public int getActItemId() {
        return actItemId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    /**
     * Maps true to 1 and false to 0, the two values the JSON uses for this field.
     */
    public void setIsCollected(boolean isCollected) {
        if (isCollected) {
            this.isCollected = 1;
        } else {
            this.isCollected = 0;
        }
    }

    /**
     * Only exactly 1 reads as collected; 0, a missing key (default 0) or any other number such as
     * 2 returns false.
     */
    public boolean getIsCollected() {
        if (1 == isCollected) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Prints the raw int for isCollected, not the boolean the getter returns.
        return "ListItem{actId = '" + actId + "',link = '" + link + "',title = '" + title + "',ownerId = '" + ownerId + "',userId = '" + userId + "',actTypeId = '" + actTypeId + "',cover = '" + cover + "',itemId = '" + itemId + "',topicId = '" + topicId + "',isDeleted = '" + isDeleted + "',actItemId = '" + actItemId + "',time = '" + time + "',itemUrl = '" + itemUrl + "',isCollected = '" + isCollected + "'}";
    }

}
