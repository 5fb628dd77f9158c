/*
 * Holds a topicId and cmtId pair that Gson decodes from the keys of the same names. An absent key
 * leaves its int at 0, which callers cannot tell apart from a real id of 0.
 */
package cn.garmevio.photo.data.model.reply.add;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info{

	@Expose
	@SerializedName(value = "topicId")
	private int topicId;

	@Expose
	@SerializedName(value = "cmtId")
	private int cmtId;

	public void setTopicId(int topicId){
		this.topicId = topicId;
	}

	public int getTopicId(){
		return topicId;
	}

	public void setCmtId(int cmtId){
		this.cmtId = cmtId;
	}

	public int getCmtId(){
		return cmtId;
	}

	@Override
 	public String toString(){
		return 
			"Info{" + 
			"topicId = '" + topicId + '\'' + 
			",cmtId = '" + cmtId + '\'' + 
			"}";
		}
}
