/*
 * Serializable holder for one size of a photo, its url, width and height, plus the photo's
 * item_id, collected flag and desc, with getters and setters only. Unset numbers read 0, collected
 * reads false and the strings read null. The accessor names keep the underscore of item_id.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

/**
 * One size of a blog photo, filled by BlogPhotoParser.
 */
public class CoverSize implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private int width;
    private int height;
    private int item_id;
    private boolean collected;
    private String desc;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
