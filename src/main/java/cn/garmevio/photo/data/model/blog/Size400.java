package cn.garmevio.photo.data.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One rendition of an image. Missing JSON keys leave the numbers at 0 and the strings null. Keep
 * serialVersionUID fixed so stored instances still load.
 */
public class Size400 implements Serializable{
	private static final long serialVersionUID = 4001L;
	@Expose
	@SerializedName(value = "itemId")
	private int itemId;

	@Expose
	@SerializedName(value = "width")
	private int width;

	@Expose
	@SerializedName(value = "url")
	private String url;

	/**
	 * Stored as the number the JSON sends. toString prints this raw value, while the accessors
	 * expose it as a boolean.
	 */
	@Expose
	@SerializedName(value = "isCollected")
	private int isCollected;

	@Expose
	@SerializedName(value = "height")
	private int height;

	@Expose
	@SerializedName(value = "desc")
	private String desc;

	public void setItemId(int itemId){
		this.itemId = itemId;
	}

	public int getItemId(){
		return itemId;
	}

	public void setWidth(int width){
		this.width = width;
	}

	public int getWidth(){
		return width;
	}

	public void setUrl(String url){
		this.url = url;
	}

	public String getUrl(){
		return url;
	}

	public void setIsCollected(boolean collected){
		this.isCollected = collected ? 1:0;
	}

	/**
	 * Only 1 counts as collected, so a JSON value of 2 or -1 reads as false.
	 */
	public boolean getIsCollected(){
		return 1 == this.isCollected;
	}

	public void setHeight(int height){
		this.height = height;
	}

	public int getHeight(){
		return height;
	}

	public void setDesc(String desc){
		this.desc = desc;
	}

	public String getDesc(){
		return desc;
	}

	@Override
 	public String toString(){
		return 
			"Size400{" + 
			"itemId = '" + itemId + '\'' + 
			",width = '" + width + '\'' + 
			",url = '" + url + '\'' + 
			",isCollected = '" + isCollected + '\'' + 
			",height = '" + height + '\'' + 
			",desc = '" + desc + '\'' + 
			"}";
		}
}
