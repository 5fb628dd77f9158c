/*
 * Pairs a competition id with its tag name, read by Gson from the activeId and tagName keys, the
 * same keys CompetitionItem uses.
 */
package cn.garmevio.photo.data.model.competition.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagItem{

	@Expose
	@SerializedName(value = "activeId")
	private int activeId;

	@Expose
	@SerializedName(value = "tagName")
	private String tagName;

	public void setActiveId(int activeId){
		this.activeId = activeId;
	}

	public int getActiveId(){
		return activeId;
	}

	public void setTagName(String tagName){
		this.tagName = tagName;
	}

	public String getTagName(){
		return tagName;
	}

	/**
	 * The printed label is ListItem{, shared with CompetitionItem, so a log line alone does not
	 * say which type produced it.
	 */
	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"activeId = '" + activeId + '\'' + 
			",tagName = '" + tagName + '\'' + 
			"}";
		}
}
