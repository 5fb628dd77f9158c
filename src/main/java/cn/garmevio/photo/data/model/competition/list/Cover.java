package cn.garmevio.photo.data.model.competition.list;

import cn.garmevio.photo.data.model.competition.Size145;
import cn.garmevio.photo.data.model.competition.Size440;
import cn.garmevio.photo.data.model.competition.Size750;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Each of the three sizes is null until set, so callers must check the one they read. toString
 * prints size440 first, unlike the field order.
 */
public class Cover{

	@a_2
	@c_2(a = "size145")
	private Size145 size145;

	@a_2
	@c_2(a = "size750")
	private Size750 size750;

	@a_2
	@c_2(a = "size440")
	private Size440 size440;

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
