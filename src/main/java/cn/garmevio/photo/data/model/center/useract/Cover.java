/*
 * Groups three image variants, each of its own type from the blog model package, which Gson reads
 * from the keys size440, size145 and size750; ListItem nests one as its cover. Any variant missing
 * from the JSON stays null, and toString then prints null inside the quotes for it.
 */
package cn.garmevio.photo.data.model.center.useract;

import cn.garmevio.photo.data.model.blog.Size145;
import cn.garmevio.photo.data.model.blog.Size440;
import cn.garmevio.photo.data.model.blog.Size750;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cover{

	@Expose
	@SerializedName(value = "size440")
	private Size440 size440;

	@Expose
	@SerializedName(value = "size145")
	private Size145 size145;

	@Expose
	@SerializedName(value = "size750")
	private Size750 size750;

	public void setSize440(Size440 size440){
		this.size440 = size440;
	}

	public Size440 getSize440(){
		return size440;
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

	@Override
 	public String toString(){
		return 
			"Cover{" + 
			"size440 = '" + size440 + '\'' + 
			",size145 = '" + size145 + '\'' + 
			",size750 = '" + size750 + '\'' + 
			"}";
		}
}
