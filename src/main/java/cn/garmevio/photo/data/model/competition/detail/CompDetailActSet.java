/*
 * Holds one page of a competition's recent activities as read by Gson: the CompActItem entries and
 * a flag telling whether more pages exist. A missing flag reads as false and a missing list as
 * null.
 */
package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompDetailActSet {

    @SerializedName(value = "hasMore")
    @Expose
    private boolean hasMore;            //最近活动列表是否有更多
    @SerializedName(value = "list")
    @Expose
    private List<CompActItem> list;    //最近活动列表

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setList(List<CompActItem> list) {
        this.list = list;
    }

    public List<CompActItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "ComDetailActSet{hasMore = '" + hasMore + "',list = '" + list + "'}";
    }
}
