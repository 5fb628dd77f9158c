/*
 * Describes one entry of a user's act list: its cover sizes, an image URL, the act id, a title and
 * the owner's user id. It overrides equals and hashCode over all five fields, so items compare by
 * content, which List.equals relies on when BestPocoItem compares its act lists.
 */
package cn.garmevio.photo.data.model.discover.bestpocoer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActListItem {

	@Expose
	@SerializedName(value = "cover")
	private Cover cover;

	@Expose
	@SerializedName(value = "img_url")
	private String imgUrl;

	@Expose
	@SerializedName(value = "actId")
	private int actId;

	@Expose
	@SerializedName(value = "item_title")
	private String itemTitle;

	@Expose
	@SerializedName(value = "userId")
	private int userId;

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public Cover getCover() {
		return cover;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setActId(int actId) {
		this.actId = actId;
	}

	public int getActId() {
		return actId;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return 
			"ActListItem{" + 
			"cover = '" + cover + '\'' + 
			",img_url = '" + imgUrl + '\'' + 
			",actId = '" + actId + '\'' + 
			",item_title = '" + itemTitle + '\'' + 
			",userId = '" + userId + '\'' + 
			"}";
		}

	/**
	 * Compares the two ints first, then each object field null-safely: two nulls match, and a
	 * non-null value defers to its own equals, so the cover comparison runs Cover.equals. Through
	 * instanceof a subclass instance can also match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof ActListItem) {
			ActListItem that = (ActListItem) o;
			return getActId() == that.getActId() && getUserId() == that.getUserId() && (getCover() != null ? getCover().equals(that.getCover()) : that.getCover() == null) && (getImgUrl() != null ? getImgUrl().equals(that.getImgUrl()) : that.getImgUrl() == null) && (getItemTitle() != null ? getItemTitle().equals(that.getItemTitle()) : that.getItemTitle() == null);
		}
		return false;
	}

	/**
	 * Mixes the same five fields in declaration order with multiplier 31, nulls counting 0, so
	 * equal items hash alike; for example all objects null, actId 5 and userId 7 give 0, 0, 5,
	 * 155, then 4812.
	 */
	@Override
	public int hashCode() {
		int result = getCover() != null ? getCover().hashCode() : 0;
		result = 31 * result + (getImgUrl() != null ? getImgUrl().hashCode() : 0);
		result = 31 * result + getActId();
		result = 31 * result + (getItemTitle() != null ? getItemTitle().hashCode() : 0);
		result = 31 * result + getUserId();
		return result;
	}
}
