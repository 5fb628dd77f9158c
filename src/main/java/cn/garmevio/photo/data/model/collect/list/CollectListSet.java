package cn.garmevio.photo.data.model.collect.list;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * One page of collected entries. itemTotal and hasMore describe this page, and list holds the
 * entries themselves.
 */
public class CollectListSet {
    @c_2(a = "itemTotal")
    @a_2
    private int itemTotal;              //请求个数
    @c_2(a = "hasMore")
    @a_2
    private boolean hasMore;            //是否还有更多
    @c_2(a = "list")
    @a_2
    private List<ListItem> list;        //收藏关注列表

    public void setItemTotal(int itemTotal) {
        this.itemTotal = itemTotal;
    }

    public int getItemTotal() {
        return itemTotal;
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

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object. It
     * is null if never set.
     */
    public List<ListItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "CollectListSet{itemTotal = '" + itemTotal + "',hasMore = '" + hasMore + "',list = '" + list + "'}";
    }
}
