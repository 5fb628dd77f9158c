/*
 * Wraps one page of TagItem entries with a hasMore flag; hasMore reads false and list stays null
 * when their keys are absent from the JSON.
 */
package cn.garmevio.photo.data.model.competition.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	@Expose
	@SerializedName(value = "list")
	private List<TagItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<TagItem> list){
		this.list = list;
	}

	public List<TagItem> getList(){
		return list;
	}

	/**
	 * Nested items print through TagItem.toString.
	 */
	@Override
 	public String toString(){
		return 
			"TagSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
