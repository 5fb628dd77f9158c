/*
 * Wraps a page of ChatItem messages plus a hasMore flag, which Gson reads from the keys hasMore
 * and list. An absent list key leaves the list null, so callers must check before iterating or
 * sizing it.
 */
package cn.garmevio.photo.data.model.chat.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListChatSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	@Expose
	@SerializedName(value = "list")
	private List<ChatItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<ChatItem> list){
		this.list = list;
	}

	public List<ChatItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"ListChatSet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
