/*
 * One page of interview entries, with the entries in "list" and a boolean "hasMore" beside them.
 */
package cn.garmevio.photo.data.model.interview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterviewSet{
	/**
	 * A missing "hasMore" key leaves this false, the same as an explicit false.
	 */
	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	/**
	 * Null when the key is absent; an empty JSON array gives an empty list.
	 */
	@Expose
	@SerializedName(value = "list")
	private List<ListItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<ListItem> list){
		this.list = list;
	}

	public List<ListItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"InterviewSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
