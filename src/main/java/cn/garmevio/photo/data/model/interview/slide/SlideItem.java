/*
 * One slide entry: Gson fills the image and link URLs, the title and the "outer_web" flag, which
 * @SerializedName maps to outerWeb.
 */
package cn.garmevio.photo.data.model.interview.slide;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SlideItem{

	@Expose
	@SerializedName(value = "imgUrl")
	private String imgUrl;

	/**
	 * A slide whose JSON lacks "outer_web" reads as false.
	 */
	@Expose
	@SerializedName(value = "outer_web")
	private boolean outerWeb;

	@Expose
	@SerializedName(value = "linkUrl")
	private String linkUrl;

	@Expose
	@SerializedName(value = "title")
	private String title;

	public void setImgUrl(String imgUrl){
		this.imgUrl = imgUrl;
	}

	public String getImgUrl(){
		return imgUrl;
	}

	public void setOuterWeb(boolean outerWeb){
		this.outerWeb = outerWeb;
	}

	public boolean isOuterWeb(){
		return outerWeb;
	}

	public void setLinkUrl(String linkUrl){
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl(){
		return linkUrl;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	/**
	 * Uses the JSON key outer_web as the label and quotes every value, including the boolean.
	 */
	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"imgUrl = '" + imgUrl + '\'' + 
			",outer_web = '" + outerWeb + '\'' + 
			",linkUrl = '" + linkUrl + '\'' + 
			",title = '" + title + '\'' + 
			"}";
		}
}
