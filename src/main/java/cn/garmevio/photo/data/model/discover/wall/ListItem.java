/*
 * Models one item of the photo wall as Gson reads it from JSON, keeping every value as a plain
 * String or int under its @SerializedName key, and is Serializable so an item can be passed whole.
 * The thumbnail group in itemUrlArr is created on first access when absent, matching ItemUrlArr's
 * own lazy getters, so a chain such as getItemUrlArr().getSize440() never meets null. The
 * collected state is stored as the int the JSON carries but is read and written only as a boolean
 * through its two accessors.
 */
package cn.garmevio.photo.data.model.discover.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 照片广场 列表项（集合本体
 */

public class ListItem implements Serializable{
    /**
     * Keep this constant fixed; changing it breaks deserialization of items serialized with the
     * current value.
     */
    private static final long serialVersionUID = 7208326507596023278L;

    @Expose
    @SerializedName(value = "last_collecter_nickname")
    private String lastCollecterNickname;
    @Expose
    @SerializedName(value = "channel_name")
    private String channelName;
    @Expose
    @SerializedName(value = "log_id")
    private int logId;
    @Expose
    @SerializedName(value = "full_item_url")
    private String fullItemUrl;
    @Expose
    @SerializedName(value = "owner_id")
    private int ownerId;
    @Expose
    @SerializedName(value = "last_collecter_id")
    private int lastCollecterId;
    @Expose
    @SerializedName(value = "act_id")
    private int actId;
    @Expose
    @SerializedName(value = "owner_nickname")
    private String ownerNickname;
    @Expose
    @SerializedName(value = "link")
    private String link;
    /**
     * This and the other time fields are kept as the raw int from JSON; nothing in this class
     * converts or validates them.
     */
    @Expose
    @SerializedName(value = "last_vote_time")
    private int lastVoteTime;
    @Expose
    @SerializedName(value = "item_add_time")
    private int itemAddTime;
    /**
     * Unlike the String and int fields, this one is replaced in its getter by a new empty object
     * when the JSON omits it.
     */
    @Expose
    @SerializedName(value = "item_url_arr")
    private ItemUrlArr itemUrlArr;
    @Expose
    @SerializedName(value = "act_type_id")
    private int actTypeId;
    @Expose
    @SerializedName(value = "photo_item_id")
    private int photoItemId;
    @Expose
    @SerializedName(value = "act_item_id")
    private int actItemId;
    @Expose
    @SerializedName(value = "topic_id")
    private int topicId;
    @Expose
    @SerializedName(value = "item_title")
    private String itemTitle;
    @Expose
    @SerializedName(value = "add_time")
    private int addTime;
    @Expose
    @SerializedName(value = "vote_count")
    private int voteCount;
    @Expose
    @SerializedName(value = "sort_order")
    private int sortOrder;
    /**
     * The JSON value must be a number to fit this int field, and Gson writes the stored number
     * back when the item is serialized.
     */
    @Expose
    @SerializedName(value = "isCollected")
    private int isCollected;//是否收藏(收藏为1，反之为0)

    public void setLastCollecterNickname(String lastCollecterNickname) {
        this.lastCollecterNickname = lastCollecterNickname;
    }

    public String getLastCollecterNickname() {
        return lastCollecterNickname;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public int getLogId() {
        return logId;
    }

    public void setFullItemUrl(String fullItemUrl) {
        this.fullItemUrl = fullItemUrl;
    }

    public String getFullItemUrl() {
        return fullItemUrl;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setLastCollecterId(int lastCollecterId) {
        this.lastCollecterId = lastCollecterId;
    }

    public int getLastCollecterId() {
        return lastCollecterId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActId() {
        return actId;
    }

    public void setOwnerNickname(String ownerNickname) {
        this.ownerNickname = ownerNickname;
    }

    public String getOwnerNickname() {
        return ownerNickname;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setLastVoteTime(int lastVoteTime) {
        this.lastVoteTime = lastVoteTime;
    }

    public int getLastVoteTime() {
        return lastVoteTime;
    }

    public void setItemAddTime(int itemAddTime) {
        this.itemAddTime = itemAddTime;
    }

    public int getItemAddTime() {
        return itemAddTime;
    }

    public void setItemUrlArr(ItemUrlArr itemUrlArr) {
        this.itemUrlArr = itemUrlArr;
    }

    /**
     * Stores the created ItemUrlArr, so after the first call toString prints that object rather
     * than null.
     */
    public ItemUrlArr getItemUrlArr() {
        if (null == itemUrlArr) {
            itemUrlArr = new ItemUrlArr();
        }
        return itemUrlArr;
    }

    public void setActTypeId(int actTypeId) {
        this.actTypeId = actTypeId;
    }

    public int getActTypeId() {
        return actTypeId;
    }

    public void setPhotoItemId(int photoItemId) {
        this.photoItemId = photoItemId;
    }

    public int getPhotoItemId() {
        return photoItemId;
    }

    public void setActItemId(int actItemId) {
        this.actItemId = actItemId;
    }

    public int getActItemId() {
        return actItemId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 设置是否收藏
     */
    public void setIsCollected(boolean isCollected) {
        // Only 1 or 0 is ever written from here, even though Gson may have stored any other
        // number.
        if (isCollected) {
            this.isCollected = 1;
        } else {
            this.isCollected = 0;
        }
    }

    /**
     * 是否收藏
     */
    public boolean getIsCollected() {
        // Any value other than exactly 1 reads as not collected: 1 gives true, while 0, 2 or -1
        // all give false.
        return 1 == isCollected;
    }

    /**
     * Prints the raw int of isCollected rather than the boolean its getter returns, and labels
     * each value with its JSON key.
     */
    @Override
    public String toString() {
        return
                "ListItem{" +
                        "last_collecter_nickname = '" + lastCollecterNickname + '\'' +
                        ",channel_name = '" + channelName + '\'' +
                        ",log_id = '" + logId + '\'' +
                        ",full_item_url = '" + fullItemUrl + '\'' +
                        ",owner_id = '" + ownerId + '\'' +
                        ",last_collecter_id = '" + lastCollecterId + '\'' +
                        ",act_id = '" + actId + '\'' +
                        ",owner_nickname = '" + ownerNickname + '\'' +
                        ",link = '" + link + '\'' +
                        ",last_vote_time = '" + lastVoteTime + '\'' +
                        ",item_add_time = '" + itemAddTime + '\'' +
                        ",item_url_arr = '" + itemUrlArr + '\'' +
                        ",act_type_id = '" + actTypeId + '\'' +
                        ",photo_item_id = '" + photoItemId + '\'' +
                        ",act_item_id = '" + actItemId + '\'' +
                        ",topic_id = '" + topicId + '\'' +
                        ",item_title = '" + itemTitle + '\'' +
                        ",add_time = '" + addTime + '\'' +
                        ",vote_count = '" + voteCount + '\'' +
                        ",sort_order = '" + sortOrder + '\'' +
                        ",isCollected = '" + isCollected + '\'' +
                        "}";
    }
}
