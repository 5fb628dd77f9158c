package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * 活动数据（new & hot）
 */

public class ActList {
    /**
     * Either list is null when never set. The getters return the stored reference, so check before
     * iterating.
     */
    @c_2(a = "new_list")
    @a_2
    private List<CompActItem> newList;     //新发布
    @c_2(a = "hot_list")
    @a_2
    private List<CompActItem> hotList;    //热门

    public void setNewList(List<CompActItem> newList) {
        this.newList = newList;
    }

    public List<CompActItem> getNewList() {
        return newList;
    }

    public void setHotList(List<CompActItem> hotList) {
        this.hotList = hotList;
    }

    public List<CompActItem> getHotList() {
        return hotList;
    }

    @Override
    public String toString() {
        return "ActList{new_list = '" + newList + "',hot_list = '" + hotList + "'}";
    }
}
