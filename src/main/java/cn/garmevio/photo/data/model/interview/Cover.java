/*
 * Groups four image variants of a cover, each parsed by Gson from its own key into a type from the
 * blog model package. Any key absent from the JSON leaves its field null, so callers should check
 * before reading a variant.
 */
package cn.garmevio.photo.data.model.interview;

import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size165;
import cn.garmevio.photo.data.model.blog.Size230;
import cn.garmevio.photo.data.model.blog.Size400;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover{

	@Expose
	@SerializedName(value = "size165")
	private Size165 size165;

	@Expose
	@SerializedName(value = "size230")
	private Size230 size230;

	@Expose
	@SerializedName(value = "size400")
	private Size400 size400;

	@Expose
	@SerializedName(value = "size145")
	private Size145 size145;

	public void setSize165(Size165 size165){
		this.size165 = size165;
	}

	public Size165 getSize165(){
		return size165;
	}

	public void setSize230(Size230 size230){
		this.size230 = size230;
	}

	public Size230 getSize230(){
		return size230;
	}

	public void setSize400(Size400 size400){
		this.size400 = size400;
	}

	public Size400 getSize400(){
		return size400;
	}

	public void setSize145(Size145 size145){
		this.size145 = size145;
	}

	public Size145 getSize145(){
		return size145;
	}

	/**
	 * Prints the variants in the order 165, 230, 400, 145, each in quotes, with null for a missing
	 * variant.
	 */
	@Override
 	public String toString(){
		return 
			"Cover{" + 
			"size165 = '" + size165 + '\'' + 
			",size230 = '" + size230 + '\'' + 
			",size400 = '" + size400 + '\'' + 
			",size145 = '" + size145 + '\'' + 
			"}";
		}
}
