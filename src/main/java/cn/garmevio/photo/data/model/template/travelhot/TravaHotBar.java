/*
 * Mutable holder for one entry with a title, description, image, prize, status and link, all
 * strings, stored and returned without conversion.
 */
package cn.garmevio.photo.data.model.template.travelhot;

public class TravaHotBar {

    /**
     * Field names here are camelCase, unlike the snake_case fields of the other template beans, so
     * the accessors are getImgUrl and getLinkUrl rather than an underscore form.
     */
    private String title;
    private String desc;
    private String imgUrl;
    private String prize;
    private String status;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
