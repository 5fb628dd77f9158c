package cn.garmevio.photo.data.model.competition.detail;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * 活动详情
 */

public class CompDetailSet {

    /**
     * Any of the three parts may be null, so check each one before use. prizeList entries use this
     * package's Cover.
     */
    @c_2(a = "act_list")
    @a_2
    private ActList actList;        //新发布 热门
    @c_2(a = "active_info")
    @a_2
    private ActiveInfo activeInfo;  //活动专题信息
    @c_2(a = "prize_list")
    @a_2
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
