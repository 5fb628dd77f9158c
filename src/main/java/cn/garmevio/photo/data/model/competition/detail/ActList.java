/*
 * Holds the two activity lists of a competition detail response, newly published and popular, each
 * a list of CompActItem. Gson fills them from the snake_case keys new_list and hot_list, and
 * either list stays null when its key is absent.
 */
package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 活动数据（new & hot）
 */

public class ActList {
    @SerializedName(value = "new_list")
    @Expose
    private List<CompActItem> newList;     //新发布
    @SerializedName(value = "hot_list")
    @Expose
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
