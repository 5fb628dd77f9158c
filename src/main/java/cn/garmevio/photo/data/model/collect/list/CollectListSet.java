/*
 * Holds one page of a collected or followed list as Gson reads it from JSON: a count, a flag
 * telling whether another page exists, and the entries as ListItem objects. Keys missing from the
 * JSON leave the count at 0, the flag false and the list null.
 */
package cn.garmevio.photo.data.model.collect.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectListSet {
    @SerializedName(value = "itemTotal")
    @Expose
    private int itemTotal;              //请求个数
    @SerializedName(value = "hasMore")
    @Expose
    private boolean hasMore;            //是否还有更多
    @SerializedName(value = "list")
    @Expose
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

    /**
     * Stores the given reference itself, so later changes to that list show through getList.
     */
    public void setList(List<ListItem> list) {
        this.list = list;
    }

    public List<ListItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "CollectListSet{itemTotal = '" + itemTotal + "',hasMore = '" + hasMore + "',list = '" + list + "'}";
    }
}
