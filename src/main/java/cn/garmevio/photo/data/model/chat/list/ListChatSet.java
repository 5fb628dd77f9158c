package cn.garmevio.photo.data.model.chat.list;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * One page of chat messages. hasMore defaults to false and list is null until set.
 */
public class ListChatSet{

	@a_2
	@c_2(a = "hasMore")
	private boolean hasMore;

	@a_2
	@c_2(a = "list")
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

	/**
	 * Returns the stored list itself, not a copy, and may be null.
	 */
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
