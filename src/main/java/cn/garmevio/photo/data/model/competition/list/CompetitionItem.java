package cn.garmevio.photo.data.model.competition.list;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Plain holder with getters and setters. No setter checks its value, so null, negative or zero
 * values are kept as given.
 */
public class CompetitionItem{

	@a_2
	@c_2(a = "cover")
	private Cover cover;

	/**
	 * remainingDays, activeId and actCount are 0, and title, tagName and cover are null, until
	 * something sets them.
	 */
	@a_2
	@c_2(a = "remainingDays")
	private int remainingDays;

	@a_2
	@c_2(a = "activeId")
	private int activeId;

	@a_2
	@c_2(a = "title")
	private String title;

	@a_2
	@c_2(a = "tagName")
	private String tagName;

	@a_2
	@c_2(a = "actCount")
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
