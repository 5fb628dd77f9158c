/*
 * Holds one image variant's URL with its width and height, all as strings straight from the JSON,
 * and gives it value-based equals and hashCode so Cover can compare covers by content.
 */
package cn.garmevio.photo.data.model.discover.bestpocoer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Size165{

	/**
	 * Width and height are kept as text, so any arithmetic needs parsing first, and a non-numeric
	 * value passes through untouched.
	 */
	@Expose
	@SerializedName(value = "width")
	private String width;

	@Expose
	@SerializedName(value = "url")
	private String url;

	@Expose
	@SerializedName(value = "height")
	private String height;

	public void setWidth(String width){
		this.width = width;
	}

	public String getWidth(){
		return width;
	}

	public void setUrl(String url){
		this.url = url;
	}

	public String getUrl(){
		return url;
	}

	public void setHeight(String height){
		this.height = height;
	}

	public String getHeight(){
		return height;
	}

	@Override
 	public String toString(){
		return 
			"Size165{" + 
			"width = '" + width + '\'' + 
			",url = '" + url + '\'' + 
			",height = '" + height + '\'' + 
			"}";
		}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Size165) {
			Size165 size165 = (Size165) o;
			return (getWidth() != null ? getWidth().equals(size165.getWidth()) : size165.getWidth() == null) && (getUrl() != null ? getUrl().equals(size165.getUrl()) : size165.getUrl() == null) && (getHeight() != null ? getHeight().equals(size165.getHeight()) : size165.getHeight() == null);
		}
		return false;
	}

	/**
	 * With width "1" and the other two null: "1" hashes to 49, then 31*49 = 1519, then 31*1519 =
	 * 47089.
	 */
	@Override
	public int hashCode() {
		int result = getWidth() != null ? getWidth().hashCode() : 0;
		result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
		result = 31 * result + (getHeight() != null ? getHeight().hashCode() : 0);
		return result;
	}
}
