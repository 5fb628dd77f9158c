/*
 * Three image variants keyed size1024, size145 and size750, each parsed by Gson into a type from
 * the blog model package. User holds this type under cover_space_img_url, and absent keys leave
 * null.
 */
package cn.garmevio.photo.data.model.login;

import cn.garmevio.photo.data.model.blog.Size1024;
import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size750;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoverSpaceImgUrl{

	@Expose
	@SerializedName(value = "size1024")
	private Size1024 size1024;

	@Expose
	@SerializedName(value = "size145")
	private Size145 size145;

	@Expose
	@SerializedName(value = "size750")
	private Size750 size750;

	public void setSize1024(Size1024 size1024){
		this.size1024 = size1024;
	}

	public Size1024 getSize1024(){
		return size1024;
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
	 * Quotes each nested object's own toString output, or null when that variant is missing.
	 */
	@Override
 	public String toString(){
		return 
			"CoverSpaceImgUrl{" + 
			"size1024 = '" + size1024 + '\'' + 
			",size145 = '" + size145 + '\'' + 
			",size750 = '" + size750 + '\'' + 
			"}";
		}
}
