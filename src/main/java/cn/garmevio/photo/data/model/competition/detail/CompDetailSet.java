/*
 * Top-level model of a competition detail response. It ties together the new and hot activity
 * lists in ActList, the topic header in ActiveInfo and the prize-winning works as PrizeListItem
 * entries. Gson maps the snake_case keys act_list, active_info and prize_list onto these camelCase
 * fields. Any part missing from the JSON stays null, so each getter's result needs a null check.
 */
package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 活动详情
 */

public class CompDetailSet {

    @SerializedName(value = "act_list")
    @Expose
    private ActList actList;        //新发布 热门
    @SerializedName(value = "active_info")
    @Expose
    private ActiveInfo activeInfo;  //活动专题信息
    @SerializedName(value = "prize_list")
    @Expose
    private List<PrizeListItem> prizeList;  //获奖作品列表

    public void setActList(ActList actList) {
        this.actList = actList;
    }

    public ActList getActList() {
        return actList;
    }

    public void setActiveInfo(ActiveInfo activeInfo) {
        this.activeInfo = activeInfo;
    }

    public ActiveInfo getActiveInfo() {
        return activeInfo;
    }

    public void setPrizeList(List<PrizeListItem> prizeList) {
        this.prizeList = prizeList;
    }

    public List<PrizeListItem> getPrizeList() {
        return prizeList;
    }

    @Override
    public String toString() {
        return "CompDetailSet{act_list = '" + actList + "',active_info = '" + activeInfo + "',prize_list = '" + prizeList + "'}";
    }
}
