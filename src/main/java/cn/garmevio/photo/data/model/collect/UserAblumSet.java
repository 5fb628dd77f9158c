package cn.garmevio.photo.data.model.collect;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Fields carry only the SerializedName annotation, unlike the other sets. list is a concrete ArrayList and
 * stays null until set.
 */
public class UserAblumSet {

    @SerializedName(value = "hasMore")
    private boolean hasMore;

    @SerializedName(value = "list")
    private ArrayList<UserAlbumBean> list;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public ArrayList<UserAlbumBean> getList() {
        return list;
    }

    public void setList(ArrayList<UserAlbumBean> list) {
        this.list = list;
    }
}
