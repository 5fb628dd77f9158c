/*
 * Describes an entry bar much like EditorEntryBar: string icon sizes, an item ratio, a maximum
 * count and a list of ItemsBean. Its items add a background string and their own integer icon
 * size, iconW and iconH, and have no icon string. Nothing here keeps the bar-level and item-level
 * sizes in step.
 */
package cn.garmevio.photo.data.model.template;

import java.util.List;

public class EntryBar {

    /**
     * icon_width and icon_height are strings at the bar level, while each item's iconW and iconH
     * are ints. Code reading both must parse one and not the other.
     */
    private String icon_width;
    private String icon_height;
    /**
     * Only stored; nothing here applies it to item_w or item_h.
     */
    private double item_ratio;
    /**
     * Only stored; the items list is not cut down to this count.
     */
    private int max_number;
    private List<ItemsBean> items;

    public String getIcon_width() {
        return icon_width;
    }

    public void setIcon_width(String icon_width) {
        this.icon_width = icon_width;
    }

    public String getIcon_height() {
        return icon_height;
    }

    public void setIcon_height(String icon_height) {
        this.icon_height = icon_height;
    }

    public double getItem_ratio() {
        return item_ratio;
    }

    public void setItem_ratio(double item_ratio) {
        this.item_ratio = item_ratio;
    }

    public int getMax_number() {
        return max_number;
    }

    public void setMax_number(int max_number) {
        this.max_number = max_number;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * A separate type from EditorEntryBar.ItemsBean and AdBanner.ItemsBean despite the same name,
     * so code using more than one must qualify which one it means.
     */
    public static class ItemsBean {

        private String img_url;
        private String link_url;
        private String title;
        /**
         * A free string; no format is checked.
         */
        private String background;
        private boolean outer_web;
        /**
         * item_w and item_h read 0 until set.
         */
        private int item_w;
        private int item_h;
        /**
         * iconW and iconH are in camelCase while the other fields use underscores, so any
         * name-based mapping has to match each spelling exactly.
         */
        private int iconW;
        private int iconH;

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

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public boolean isOuter_web() {
            return outer_web;
        }

        public void setOuter_web(boolean outer_web) {
            this.outer_web = outer_web;
        }

        public int getItem_w() {
            return item_w;
        }

        public void setItem_w(int item_w) {
            this.item_w = item_w;
        }

        public int getItem_h() {
            return item_h;
        }

        public void setItem_h(int item_h) {
            this.item_h = item_h;
        }

        public int getIconW() {
            return iconW;
        }

        public void setIconW(int iconW) {
            this.iconW = iconW;
        }

        public int getIconH() {
            return iconH;
        }

        public void setIconH(int iconH) {
            this.iconH = iconH;
        }
    }
}
