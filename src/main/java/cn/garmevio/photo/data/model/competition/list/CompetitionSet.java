/*
 * Wraps one page of competition entries: the list of CompetitionItem objects and a hasMore flag
 * that tells the caller whether another page can be requested.
 */
package cn.garmevio.photo.data.model.competition.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompetitionSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	/**
	 * Stays null when the response has no list key, so a caller iterating it needs a null check.
	 */
	@Expose
	@SerializedName(value = "list")
	private List<CompetitionItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<CompetitionItem> list){
		this.list = list;
	}

	public List<CompetitionItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"CompetitionSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
