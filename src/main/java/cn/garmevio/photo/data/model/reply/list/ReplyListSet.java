/*
 * Holds one page of ReplyListItem entries from the list JSON key plus the hasMore flag. A missing
 * hasMore key leaves false, and a missing list key leaves null, not an empty list.
 */
package cn.garmevio.photo.data.model.reply.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplyListSet{

	@Expose
	@SerializedName(value = "hasMore")
	private boolean hasMore;

	@Expose
	@SerializedName(value = "list")
	private List<ReplyListItem> list;

	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}

	public void setList(List<ReplyListItem> list){
		this.list = list;
	}

	public List<ReplyListItem> getList(){
		return list;
	}

	@Override
 	public String toString(){
		return 
			"ReplySet{" + 
			"hasMore = '" + hasMore + '\'' + 
			",list = '" + list + '\'' + 
			"}";
		}
}
