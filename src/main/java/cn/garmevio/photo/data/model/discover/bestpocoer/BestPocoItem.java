/*
 * Represents one user entry of the list held by BestPocoerSet: nickname, remark, avatar URL, user
 * id, a description, a relation code and the user's acts as ActListItem objects. The avatar can
 * arrive under any of three JSON keys, and its getter turns null into an empty string. equals and
 * hashCode both read through the getters, so that conversion also shapes comparison and hashing.
 */
package cn.garmevio.photo.data.model.discover.bestpocoer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BestPocoItem {

	@Expose
	@SerializedName(value = "act_list")
	private List<ActListItem> actList;

	@Expose
	@SerializedName(value = "nickname")
	private String nickname;

	@Expose
	@SerializedName(value = "remark")
	private String remark;

	/**
	 * Gson fills this from userIcon, or from avatar or user_icon when the response uses one of
	 * those names instead.
	 */
	@Expose
	@SerializedName(value = "userIcon", alternate = {"avatar", "user_icon"})
	private String userIcon;

	@Expose
	@SerializedName(value = "userId")
	private int userId;

	@Expose
	@SerializedName(value = "desc")
	private String desc;

	@Expose
	@SerializedName(value = "relation")
	private int relation;

	public void setActList(List<ActListItem> actList) {
		this.actList = actList;
	}

	public List<ActListItem> getActList() {
		return actList;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	/**
	 * Replaces a null value with "" and stores it, so after the first call the field itself is
	 * empty and toString prints an empty value rather than null.
	 */
	public String getUserIcon() {
		if(userIcon ==null){
			userIcon = "";
		}
		return userIcon;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getRelation() {
		return relation;
	}

	@Override
	public String toString() {
		return 
			"ListItem{" + 
			"act_list = '" + actList + '\'' + 
			",nickname = '" + nickname + '\'' + 
			",remark = '" + remark + '\'' + 
			",user_icon = '" + userIcon + '\'' +
			",userId = '" + userId + '\'' + 
			",desc = '" + desc + '\'' + 
			",relation = '" + relation + '\'' + 
			"}";
		}

	/**
	 * Because getUserIcon is called here, an item with a null avatar and one with "" compare
	 * equal, and the call stores "" in both. The act lists match only when List.equals finds equal
	 * ActListItem contents in the same order.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof BestPocoItem) {
			BestPocoItem that = (BestPocoItem) o;
			return getUserId() == that.getUserId() && getRelation() == that.getRelation() && (getActList() != null ? getActList().equals(that.getActList()) : that.getActList() == null) && (getNickname() != null ? getNickname().equals(that.getNickname()) : that.getNickname() == null) && (getRemark() != null ? getRemark().equals(that.getRemark()) : that.getRemark() == null) && (getUserIcon() != null ? getUserIcon().equals(that.getUserIcon()) : that.getUserIcon() == null) && (getDesc() != null ? getDesc().equals(that.getDesc()) : that.getDesc() == null);
		}
		return false;
	}

	/**
	 * Uses the same fields as equals; "" hashes to 0 just as null counts 0, keeping hashing
	 * consistent with that null-to-empty equality.
	 */
	@Override
	public int hashCode() {
		int result = getActList() != null ? getActList().hashCode() : 0;
		result = 31 * result + (getNickname() != null ? getNickname().hashCode() : 0);
		result = 31 * result + (getRemark() != null ? getRemark().hashCode() : 0);
		result = 31 * result + (getUserIcon() != null ? getUserIcon().hashCode() : 0);
		result = 31 * result + getUserId();
		result = 31 * result + (getDesc() != null ? getDesc().hashCode() : 0);
		result = 31 * result + getRelation();
		return result;
	}
}
