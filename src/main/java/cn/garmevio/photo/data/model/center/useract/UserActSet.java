/*
 * Wraps a page of ListItem activity entries plus a hasMore flag, with the same shape as FriendSet
 * but a different element type. Gson fills both from the keys hasMore and list, and a missing list
 * stays null.
 */
package cn.garmevio.photo.data.model.center.useract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserActSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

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
			"UserActSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
