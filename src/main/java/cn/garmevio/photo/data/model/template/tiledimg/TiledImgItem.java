/*
 * Gson-mapped model of one tile: image URL, link URL, title and pixel size, with plain accessors.
 */
package cn.garmevio.photo.data.model.template.tiledimg;

import com.google.gson.annotations.SerializedName;

public class TiledImgItem
{
	/**
	 * The snake_case keys img_url and link_url map onto camelCase fields; width, title and height
	 * keep the same name in JSON.
	 */
	@SerializedName("img_url") private String imgUrl;
	@SerializedName("width") private int width;
	@SerializedName("link_url") private String linkUrl;
	@SerializedName("title") private String title;
	@SerializedName("height") private int height;

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl()
	{
		return linkUrl;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getHeight()
	{
		return height;
	}

	@Override
	public String toString()
	{
		// Labels the output ItemsItem and prints each field under its JSON key name with the value
		// single-quoted, e.g. width = '300'.
		return 
			"ItemsItem{" + 
			"img_url = '" + imgUrl + '\'' + 
			",width = '" + width + '\'' + 
			",link_url = '" + linkUrl + '\'' + 
			",title = '" + title + '\'' + 
			",height = '" + height + '\'' + 
			"}";
	}
}
