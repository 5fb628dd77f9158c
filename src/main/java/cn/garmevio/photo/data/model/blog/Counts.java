/*
 * Holds the like and comment tallies of a blog entry as ints parsed by Gson, with missing keys
 * left at 0.
 */
package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Counts implements Serializable{
	private static final long serialVersionUID = -5733380939167860944L;
	/**
	 * Counts has no equals override, so ListItem.equals matches two Counts only when both items
	 * share the same instance.
	 */
	@Expose
	@SerializedName(value = "like")
	private int like;

	@Expose
	@SerializedName(value = "comment")
	private int comment;

	public void setLike(int like){
		this.like = like;
	}

	public int getLike(){
		return like;
	}

	public void setComment(int comment){
		this.comment = comment;
	}

	public int getComment(){
		return comment;
	}

	@Override
 	public String toString(){
		return 
			"Counts{" + 
			"like = '" + like + '\'' + 
			",comment = '" + comment + '\'' + 
			"}";
		}
}
