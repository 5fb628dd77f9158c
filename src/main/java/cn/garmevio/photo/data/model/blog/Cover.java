/*
 * Groups five sized renditions of a blog entry's cover image, each its own Size type carrying url,
 * width, height, item id, description and a collected flag. Gson fills each from the JSON key of
 * the same name, and any rendition the JSON omits stays null, so callers must null-check the size
 * they pick. Serialization reaches the nested objects too, which works because every Size type
 * also implements Serializable.
 */
package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cover implements Serializable{
	private static final long serialVersionUID = 3650238138160020872L;
	@Expose
	@SerializedName(value = "size165")
	private Size165 size165;

	@Expose
	@SerializedName(value = "size440")
	private Size440 size440;

	@Expose
	@SerializedName(value = "size230")
	private Size230 size230;

	@Expose
	@SerializedName(value = "size145")
	private Size145 size145;

	@Expose
	@SerializedName(value = "size750")
	private Size750 size750;

	public void setSize165(Size165 size165){
		this.size165 = size165;
	}

	public Size165 getSize165(){
		return size165;
	}

	public void setSize440(Size440 size440){
		this.size440 = size440;
	}

	public Size440 getSize440(){
		return size440;
	}

	public void setSize230(Size230 size230){
		this.size230 = size230;
	}

	public Size230 getSize230(){
		return size230;
	}

	public void setSize145(Size145 size145){
		this.size145 = size145;
	}

	public Size145 getSize145(){
		return size145;
	}

	public void setSize750(Size750 size750){
		this.size750 = size750;
	}

	public Size750 getSize750(){
		return size750;
	}

	/**
	 * Nested sizes print through their own toString, and a missing rendition prints as null.
	 */
	@Override
 	public String toString(){
		return 
			"Cover{" + 
			"size165 = '" + size165 + '\'' + 
			",size440 = '" + size440 + '\'' + 
			",size230 = '" + size230 + '\'' + 
			",size145 = '" + size145 + '\'' + 
			",size750 = '" + size750 + '\'' + 
			"}";
		}
}
