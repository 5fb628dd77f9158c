package cn.garmevio.photo.data.model.center.push;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Six int push settings, one per category. Any field not set reads 0, so 0 cannot be told apart
 * from a value that was never supplied.
 */
public class Settings{

	@a_2
	@c_2(a = "pushComment")
	private int pushComment;

	@a_2
	@c_2(a = "pushFollow")
	private int pushFollow;

	@a_2
	@c_2(a = "pushFeeds")
	private int pushFeeds;

	@a_2
	@c_2(a = "pushMessage")
	private int pushMessage;

	@a_2
	@c_2(a = "pushVote")
	private int pushVote;

	@a_2
	@c_2(a = "pushSystem")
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

	/**
	 * pushSystem follows the same pattern as the other five fields and reads 0 until set.
	 */
	public int getPushSystem() {
		return pushSystem;
	}

	public void setPushSystem(int pushSystem) {
		this.pushSystem = pushSystem;
	}
}
