/*
 * Mutable holder for one linked image entry with a title, a long add_time, a hit count and an
 * outer_web flag; getters return fields as stored with no conversion.
 */
package cn.garmevio.photo.data.model.template;

public class SkillBar {

    private String img_url;
    private String link_url;
    private String title;
    private long add_time;
    /**
     * Kept as a String, not a number, so any arithmetic or sorting by it needs parsing first, and
     * it is null when unset.
     */
    private String hit_count;
    private boolean outer_web;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getHit_count() {
        return hit_count;
    }

    public void setHit_count(String hit_count) {
        this.hit_count = hit_count;
    }

    public boolean isOuter_web() {
        return outer_web;
    }

    public void setOuter_web(boolean outer_web) {
        this.outer_web = outer_web;
    }
}
