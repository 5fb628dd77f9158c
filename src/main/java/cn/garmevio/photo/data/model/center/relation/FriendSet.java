/*
 * Wraps a list of FriendItem entries together with a hasMore flag, as Gson reads them from a JSON
 * object with those two keys. A missing list key leaves the list null, not empty, so callers must
 * check before iterating.
 */
package cn.garmevio.photo.data.model.center.relation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	@Expose
	@SerializedName(value = "list")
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
