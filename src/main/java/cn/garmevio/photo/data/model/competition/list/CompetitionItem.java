/*
 * Holds one competition entry as Gson maps it from JSON: a cover with three image sizes, the days
 * left, a numeric id, a title, a tag name and a count. Each field is bound to the JSON key named
 * in its @SerializedName, and @Expose keeps it in when Gson is built to honor that annotation.
 */
package cn.garmevio.photo.data.model.competition.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompetitionItem{

	@Expose
	@SerializedName(value = "cover")
	private Cover cover;

	/**
	 * A key missing from the JSON leaves the int fields at 0 and the object fields at null, so 0
	 * here cannot be told apart from an absent value.
	 */
	@Expose
	@SerializedName(value = "remainingDays")
	private int remainingDays;

	@Expose
	@SerializedName(value = "activeId")
	private int activeId;

	@Expose
	@SerializedName(value = "title")
	private String title;

	@Expose
	@SerializedName(value = "tagName")
	private String tagName;

	@Expose
	@SerializedName(value = "actCount")
	private int actCount;

	public void setCover(Cover cover){
		this.cover = cover;
	}

	public Cover getCover(){
		return cover;
	}

	public void setRemainingDays(int remainingDays){
		this.remainingDays = remainingDays;
	}

	public int getRemainingDays(){
		return remainingDays;
	}

	public void setActiveId(int activeId){
		this.activeId = activeId;
	}

	public int getActiveId(){
		return activeId;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public void setTagName(String tagName){
		this.tagName = tagName;
	}

	public String getTagName(){
		return tagName;
	}

	public void setActCount(int actCount){
		this.actCount = actCount;
	}

	public int getActCount(){
		return actCount;
	}

	/**
	 * Output starts with the label ListItem{ rather than the class name, and the cover is printed
	 * through Cover.toString.
	 */
	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"cover = '" + cover + '\'' + 
			",remainingDays = '" + remainingDays + '\'' + 
			",activeId = '" + activeId + '\'' + 
			",title = '" + title + '\'' + 
			",tagName = '" + tagName + '\'' + 
			",actCount = '" + actCount + '\'' + 
			"}";
		}
}
