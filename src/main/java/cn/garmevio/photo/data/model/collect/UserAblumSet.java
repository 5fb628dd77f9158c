package cn.garmevio.photo.data.model.collect;

import com.google.gson.a.c_2;

import java.util.ArrayList;

/**
 * Fields carry only the c_2 annotation, unlike the other sets. list is a concrete ArrayList and
 * stays null until set.
 */
public class UserAblumSet {

    @c_2(a = "hasMore")
    private boolean hasMore;

    @c_2(a = "list")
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
