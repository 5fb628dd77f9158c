/*
 * Holds two integer tallies, like and comment, that Gson fills from the matching JSON keys, and
 * ListItem nests one under its counts key. Absent keys leave a tally at 0.
 */
package cn.garmevio.photo.data.model.center.useract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Counts{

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
