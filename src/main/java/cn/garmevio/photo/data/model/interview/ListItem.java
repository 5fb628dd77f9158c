/*
 * One interview entry parsed by Gson: a Cover holding image variants, the ints topicId, hit_count
 * and add_time, and the strings wapUrl and topicTitle. @SerializedName maps the snake_case JSON
 * keys onto camelCase fields.
 */
package cn.garmevio.photo.data.model.interview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListItem{
	@Expose
	@SerializedName(value = "cover")
	private Cover cover;

	@Expose
	@SerializedName(value = "topicId")
	private int topicId;

	@Expose
	@SerializedName(value = "wapUrl")
	private String wapUrl;

	/**
	 * The JSON key "hit_count" lands here; a missing key leaves 0.
	 */
	@Expose
	@SerializedName(value = "hit_count")
	private int hitCount;

	/**
	 * Read as a Java int, so a JSON value with a fraction or outside the int range makes Gson
	 * throw instead of truncating it.
	 */
	@Expose
	@SerializedName(value = "add_time")
	private int addTime;

	@Expose
	@SerializedName(value = "topicTitle")
	private String topicTitle;

	public void setCover(Cover cover){
		this.cover = cover;
	}

	public Cover getCover(){
		return cover;
	}

	public void setTopicId(int topicId){
		this.topicId = topicId;
	}

	public int getTopicId(){
		return topicId;
	}

	public void setWapUrl(String wapUrl){
		this.wapUrl = wapUrl;
	}

	public String getWapUrl(){
		return wapUrl;
	}

	public void setHitCount(int hitCount){
		this.hitCount = hitCount;
	}

	public int getHitCount(){
		return hitCount;
	}

	public void setAddTime(int addTime){
		this.addTime = addTime;
	}

	public int getAddTime(){
		return addTime;
	}

	public void setTopicTitle(String topicTitle){
		this.topicTitle = topicTitle;
	}

	public String getTopicTitle(){
		return topicTitle;
	}

	/**
	 * Labels each value with its JSON key, for example hit_count rather than hitCount, and wraps
	 * it in single quotes.
	 */
	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"cover = '" + cover + '\'' + 
			",topicId = '" + topicId + '\'' + 
			",wapUrl = '" + wapUrl + '\'' + 
			",hit_count = '" + hitCount + '\'' + 
			",add_time = '" + addTime + '\'' + 
			",topicTitle = '" + topicTitle + '\'' + 
			"}";
		}
}
