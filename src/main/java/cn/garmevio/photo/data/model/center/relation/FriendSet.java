package cn.garmevio.photo.data.model.center.relation;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * One page of friends. hasMore defaults to false and list stays null until set, so callers must
 * check for null.
 */
public class FriendSet{

	@a_2
	@c_2(a = "hasMore")
	private boolean hasMore;

	@a_2
	@c_2(a = "list")
	private List<FriendItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<FriendItem> list){
		this.list = list;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's edits show through this object.
	 */
	public List<FriendItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"FriendSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
