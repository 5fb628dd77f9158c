package cn.garmevio.photo.data.model.center.useract;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * One page of activity entries. hasMore defaults to false and list is null until set.
 */
public class UserActSet{

	@a_2
	@c_2(a = "hasMore")
	private boolean hasMore;

	@a_2
	@c_2(a = "list")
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

	/**
	 * Returns the stored list itself, so edits by the caller change this set.
	 */
	public List<ListItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"UserActSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
