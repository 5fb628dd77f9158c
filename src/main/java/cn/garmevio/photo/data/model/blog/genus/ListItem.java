/*
 * Plain holder of a channel's three strings. Each one is null until it is set, and none is checked
 * or trimmed.
 */
package cn.garmevio.photo.data.model.blog.genus;

/**
 * A channel: its title (the genus name), a subtitle and a picture.
 */
public class ListItem {

    private String title;
    private String subTitle;
    /**
     * Kept as a string only; nothing here loads the picture or checks the address.
     */
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
