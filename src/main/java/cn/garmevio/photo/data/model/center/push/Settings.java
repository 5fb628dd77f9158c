/*
 * Holds six integer push-preference values that Gson maps from the JSON keys named in each
 * @SerializedName, with plain getters and setters for reading or changing them. Each field is a
 * primitive int, so a key absent from the JSON leaves that field at 0 rather than null. The
 * @Expose marks matter only to a Gson instance built to require them.
 */
package cn.garmevio.photo.data.model.center.push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings{

	@Expose
	@SerializedName(value = "pushComment")
	private int pushComment;

	@Expose
	@SerializedName(value = "pushFollow")
	private int pushFollow;

	@Expose
	@SerializedName(value = "pushFeeds")
	private int pushFeeds;

	@Expose
	@SerializedName(value = "pushMessage")
	private int pushMessage;

	@Expose
	@SerializedName(value = "pushVote")
	private int pushVote;

	@Expose
	@SerializedName(value = "pushSystem")
	private int pushSystem;

	public void setPushComment(int pushComment){
		this.pushComment = pushComment;
	}

	public int getPushComment(){
		return pushComment;
	}

	public void setPushFollow(int pushFollow){
		this.pushFollow = pushFollow;
	}

	public int getPushFollow(){
		return pushFollow;
	}

	public void setPushFeeds(int pushFeeds){
		this.pushFeeds = pushFeeds;
	}

	public int getPushFeeds(){
		return pushFeeds;
	}

	public void setPushMessage(int pushMessage){
		this.pushMessage = pushMessage;
	}

	public int getPushMessage(){
		return pushMessage;
	}

	public void setPushVote(int pushVote){
		this.pushVote = pushVote;
	}

	public int getPushVote(){
		return pushVote;
	}

	/**
	 * Builds a readable one-line dump by string concatenation and quotes each value, so a
	 * pushComment of 1 appears as pushComment = '1'.
	 */
	@Override
 	public String toString(){
		return 
			"Settings{" + 
			"pushComment = '" + pushComment + '\'' + 
			",pushFollow = '" + pushFollow + '\'' + 
			",pushFeeds = '" + pushFeeds + '\'' + 
			",pushMessage = '" + pushMessage + '\'' + 
			",pushVote = '" + pushVote + '\'' + 
			"}";
		}

	public int getPushSystem() {
		return pushSystem;
	}

	public void setPushSystem(int pushSystem) {
		this.pushSystem = pushSystem;
	}
}
