/*
 * Carries one page of a blog feed as parsed by Gson: an item type string, a hasMore flag and the
 * page's ListItem entries. Nothing here validates or pages the data; it only maps JSON keys onto
 * fields.
 */
package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlogListSet {

    @Expose
    @SerializedName(value = "item_type")
    private String itemType;

    /**
     * Left at false when the key is absent, because Gson does not touch a primitive it finds no
     * value for.
     */
    @Expose
    @SerializedName(value = "hasMore")
    private boolean hasMore;

    /**
     * Stays null without a "list" key; unlike ListItem's list getters, getList does not substitute
     * an empty list.
     */
    @Expose
    @SerializedName(value = "list")
    private List<ListItem> list;

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    public List<ListItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return
                "BlogListSet{" +
                        "item_type = '" + itemType + '\'' +
                        ",hasMore = '" + hasMore + '\'' +
                        ",list = '" + list + '\'' +
                        "}";
    }
}
