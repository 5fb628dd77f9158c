package cn.garmevio.photo.data.model.center.useract;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Like and comment totals for one item. Both are ints, so they read 0 until set and are never
 * null.
 */
public class Counts{

	@a_2
	@c_2(a = "like")
	private int like;

	@a_2
	@c_2(a = "comment")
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
