/*
 * Wraps one page of BestPocoItem users with a hasMore flag for paging.
 */
package cn.garmevio.photo.data.model.discover.bestpocoer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BestPocoerSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	@Expose
	@SerializedName(value = "list")
	private List<BestPocoItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<BestPocoItem> list){
		this.list = list;
	}

	public List<BestPocoItem> getList(){
		return list;
	}

	/**
	 * No equals override exists here, so two sets compare by identity even when their lists match;
	 * only the items themselves define content equality.
	 */
	@Override
 	public String toString(){
		return 
			"BestPocoerSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
