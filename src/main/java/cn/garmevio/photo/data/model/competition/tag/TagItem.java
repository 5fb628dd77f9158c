package cn.garmevio.photo.data.model.competition.tag;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * activeId defaults to 0 and tagName to null. Setters store values unchecked and unchanged.
 */
public class TagItem{

	@a_2
	@c_2(a = "activeId")
	private int activeId;

	@a_2
	@c_2(a = "tagName")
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

	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"activeId = '" + activeId + '\'' + 
			",tagName = '" + tagName + '\'' + 
			"}";
		}
}
