/*
 * Carousel data for interviews: a list of SlideItem under "list" plus an integer "version", both
 * filled by Gson.
 */
package cn.garmevio.photo.data.model.interview.slide;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 类描述：采访的轮播
 */
public class InterviewSlideSet{
	@Expose
	@SerializedName(value = "list")
	private List<SlideItem> list;

	/**
	 * A missing "version" key leaves 0.
	 */
	@Expose
	@SerializedName(value = "version")
	private int version;

	public void setList(List<SlideItem> list){
		this.list = list;
	}

	public List<SlideItem> getList(){
		return list;
	}

	public void setVersion(int version){
		this.version = version;
	}

	public int getVersion(){
		return version;
	}

	/**
	 * Quotes each value, and prints null for a list that was never set.
	 */
	@Override
 	public String toString(){
		return 
			"InterviewSlideSet{" + 
			"list = '" + list + '\'' + 
			",version = '" + version + '\'' + 
			"}";
		}
}
