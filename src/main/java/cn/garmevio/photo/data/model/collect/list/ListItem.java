package cn.garmevio.photo.data.model.collect.list;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.io.Serializable;

/**
 * One collected entry. The serialVersionUID is fixed, and every field type it holds, Cover
 * included, must stay serializable for an item to serialize.
 */
public class ListItem implements Serializable {
    private static final long serialVersionUID = 5556155800047330499L;
    @c_2(a = "actId")
    @a_2
    private int actId;          //活动ID
    @c_2(a = "link")
    @a_2
    private String link;        //活动链接
    @c_2(a = "title")
    @a_2
    private String title;       //活动标题
    @c_2(a = "ownerId")
    @a_2
    private int ownerId;        //活动所属者ID
    @c_2(a = "userId")
    @a_2
    private int userId;         //用户ID
    @c_2(a = "actTypeId")
    @a_2
    private int actTypeId;      //活动类型ID
    @c_2(a = "cover")
    @a_2
    private Cover cover;        //活动封面
    @c_2(a = "itemId")
    @a_2
    private int itemId;         //分类ID
    @c_2(a = "topicId")
    @a_2
    private int topicId;        //专题ID
    /**
     * A raw int with no boolean accessor, unlike isCollected, so callers compare the value
     * themselves.
     */
    @c_2(a = "isDeleted")
    @a_2
    private int isDeleted;      //是否删除
    @c_2(a = "actItemId")
    @a_2
    private int actItemId;      //活动的子分类ID
    @c_2(a = "time")
    @a_2
    private int time;           //活动时间
    @c_2(a = "itemUrl")
    @a_2
    private String itemUrl;     //活动的子类分类是URL
    /**
     * Stored as an int, not a boolean: 0 means not collected and 1 means collected. The accessors
     * below translate it.
     */
    @c_2(a = "isCollected")
    @a_2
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
     * Only ever writes 1 or 0, so a value set here always reads back the same through
     * getIsCollected.
     */
    public void setIsCollected(boolean isCollected) {
        if (isCollected) {
            this.isCollected = 1;
        } else {
            this.isCollected = 0;
        }
    }

    /**
     * Only exactly 1 reads as true. Any other stored value, such as 2 or -1, reads as false.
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
        // Prints isCollected as the raw stored int, not the boolean the getter returns.
        return "ListItem{actId = '" + actId + "',link = '" + link + "',title = '" + title + "',ownerId = '" + ownerId + "',userId = '" + userId + "',actTypeId = '" + actTypeId + "',cover = '" + cover + "',itemId = '" + itemId + "',topicId = '" + topicId + "',isDeleted = '" + isDeleted + "',actItemId = '" + actItemId + "',time = '" + time + "',itemUrl = '" + itemUrl + "',isCollected = '" + isCollected + "'}";
    }

}
