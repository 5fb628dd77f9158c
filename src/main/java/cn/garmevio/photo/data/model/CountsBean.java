/*
 * Carries four int counters that stay 0 until set and are reached only through accessors.
 */
package cn.garmevio.photo.data.model;

import java.io.Serializable;

public class CountsBean implements Serializable {

	/**
	 * 首页个人页面用户的关注，粉丝,动态数bean
	 */
	private static final long serialVersionUID = 1L;
	// 用户的动态数量
	private int actCnt;
	// 用户的关注数量
	private int followCnt;
	// 用户的粉丝数量
	private int fansCnt;
	// 用户的勋章数
	private int medalCnt;

	public int getActCnt() {
		return actCnt;
	}

	public void setActCnt(int actCnt) {
		this.actCnt = actCnt;
	}

	public int getFansCnt() {
		return fansCnt;
	}

	public void setFansCnt(int fansCnt) {
		this.fansCnt = fansCnt;
	}

	public int getFollowCnt() {
		return followCnt;
	}

	public void setFollowCnt(int followCnt) {
		this.followCnt = followCnt;
	}

	public int getMedalCnt() {
		return medalCnt;
	}

	public void setMedalCnt(int medalCnt) {
		this.medalCnt = medalCnt;
	}

	@Override
	public String toString() {
		// Prints under the label UserPersonPageCountsBean, in a different order from the field
		// declarations.
		return "UserPersonPageCountsBean [actCnt=" + actCnt + ", fansCnt=" + fansCnt + ", followCnt=" + followCnt + ", medalCnt=" + medalCnt + "]";
	}

}
