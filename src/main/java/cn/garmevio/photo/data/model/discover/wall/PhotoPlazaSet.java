/*
 * Wraps one JSON response of photo-wall items: a list of ListItem plus a hasMore flag, both mapped
 * by Gson through @SerializedName.
 */
package cn.garmevio.photo.data.model.discover.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 照片广场 集合
 */

public class PhotoPlazaSet {

    @Expose
    @SerializedName(value = "hasMore")
    private boolean hasMore;
    @Expose
    @SerializedName(value = "list")
    private List<ListItem> list;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    /**
     * Unlike the lazy getters of its items, this returns null when the JSON had no list key, so
     * callers must check before iterating.
     */
    public List<ListItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return
                "PhotoPlazaSet{" +
                        "hasMore = '" + hasMore + '\'' +
                        ",list = '" + list + '\'' +
                        "}";
    }
}
