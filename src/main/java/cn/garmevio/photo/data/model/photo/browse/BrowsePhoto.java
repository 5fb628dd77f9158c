/*
 * Bundles what a single-photo viewer needs about one picture: the work's id and link, its owner,
 * two image URLs, the photo item id, a title and a collected flag. Being Serializable, an array of
 * these can travel in an Intent extra. Every field is set one at a time and none is checked.
 */
package cn.garmevio.photo.data.model.photo.browse;

import java.io.Serializable;

/**
 * One photo handed to ViewSinglePhotoActivity (extra single_photo_arr): its work, owner, both image
 * sizes and whether the user has collected it.
 */
public class BrowsePhoto implements Serializable {

    /**
     * An explicit version keeps serialized copies readable when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

    private int actId;
    private String actLink;
    /**
     * Starts false; setCollected is the only way to change it.
     */
    private boolean collected;
    private int ownerId;
    private String ownerName;
    /**
     * bigImgUrl and smallImgUrl are independent strings; nothing here makes sure both are set.
     */
    private String bigImgUrl;
    private String smallImgUrl;
    /**
     * Reads 0 until set.
     */
    private int photoItemId;
    private String title;

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public String getActLink() {
        return actLink;
    }

    public void setActLink(String actLink) {
        this.actLink = actLink;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public int getPhotoItemId() {
        return photoItemId;
    }

    public void setPhotoItemId(int photoItemId) {
        this.photoItemId = photoItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
