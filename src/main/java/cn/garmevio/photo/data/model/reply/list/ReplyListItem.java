/*
 * Holds one reply list entry decoded by Gson: comment and topic ids, author nickname and avatar,
 * time, like and delete flags, text content and a nested Reply. Every field carries @Expose and a
 * @SerializedName key, and item_id is the only snake_case key. getReply never returns null, while
 * the other object getters may.
 */
package cn.garmevio.photo.data.model.reply.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplyListItem{

	@Expose
	@SerializedName(value = "topicId")
	private int topicId;

	@Expose
	@SerializedName(value = "hasDelete")
	private boolean hasDelete;

	@Expose
	@SerializedName(value = "cmtId")
	private int cmtId;

	/**
	 * A String id read from the snake_case key item_id, unlike the int topicId and cmtId.
	 */
	@Expose
	@SerializedName(value = "item_id")
	private String itemId;

	@Expose
	@SerializedName(value = "nickname")
	private String nickname;

	@Expose
	@SerializedName(value = "isLiked")
	private boolean isLiked;

	@Expose
	@SerializedName(value = "avatar")
	private String avatar;

	@Expose
	@SerializedName(value = "time")
	private int time;

	@Expose
	@SerializedName(value = "reply")
	private Reply reply;

	@Expose
	@SerializedName(value = "userId")
	private int userId;

	@Expose
	@SerializedName(value = "content")
	private String content;

	public void setTopicId(int topicId){
		this.topicId = topicId;
	}

	public int getTopicId(){
		return topicId;
	}

	public void setHasDelete(boolean hasDelete){
		this.hasDelete = hasDelete;
	}

	public boolean isHasDelete(){
		return hasDelete;
	}

	public void setCmtId(int cmtId){
		this.cmtId = cmtId;
	}

	public int getCmtId(){
		return cmtId;
	}

	public void setItemId(String itemId){
		this.itemId = itemId;
	}

	public String getItemId(){
		return itemId;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public String getNickname(){
		return nickname;
	}

	public void setIsLiked(boolean isLiked){
		this.isLiked = isLiked;
	}

	public boolean isIsLiked(){
		return isLiked;
	}

	public void setAvatar(String avatar){
		this.avatar = avatar;
	}

	public String getAvatar(){
		return avatar;
	}

	public void setTime(int time){
		this.time = time;
	}

	public int getTime(){
		return time;
	}

	public void setReply(Reply reply){
		this.reply = reply;
	}

	/**
	 * Creates and stores an empty Reply the first time it finds none, so callers can chain on the
	 * result without a null check. Later calls return that same instance, and after setReply(null)
	 * the next call creates a fresh one.
	 */
	public Reply getReply(){
		if(reply==null){
			this.reply=new Reply();
		}
		return reply;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}

	public int getUserId(){
		return userId;
	}

	public void setContent(String content){
		this.content = content;
	}

	public String getContent(){
		return content;
	}

	/**
	 * Reads the reply field directly rather than through getReply, so it prints null when no Reply
	 * has been set or created yet.
	 */
	@Override
 	public String toString(){
		return 
			"ListItem{" + 
			"topicId = '" + topicId + '\'' + 
			",hasDelete = '" + hasDelete + '\'' + 
			",cmtId = '" + cmtId + '\'' + 
			",item_id = '" + itemId + '\'' + 
			",nickname = '" + nickname + '\'' + 
			",isLiked = '" + isLiked + '\'' + 
			",avatar = '" + avatar + '\'' + 
			",time = '" + time + '\'' + 
			",reply = '" + reply + '\'' + 
			",userId = '" + userId + '\'' + 
			",content = '" + content + '\'' + 
			"}";
		}
}
