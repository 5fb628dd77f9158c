/*
 * Holds one category entry as a title, an href and an outer_web flag, with plain accessors and no
 * checks.
 */
package cn.garmevio.photo.data.model.template;

public class CategoryBar {

    private String title;
    private String href;
    /**
     * Reads false until setOuter_web runs.
     */
    private boolean outer_web;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public boolean isOuter_web() {
        return outer_web;
    }

    public void setOuter_web(boolean outer_web) {
        this.outer_web = outer_web;
    }
}
