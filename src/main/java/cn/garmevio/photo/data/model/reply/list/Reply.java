package cn.garmevio.photo.data.model.reply.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user a comment answers. userId reads 0 and nickname null when the comment answers nobody.
 */
public class Reply {

	@Expose
	@SerializedName(value = "userId")
	private int userId;

	@Expose
	@SerializedName(value = "nickname")
	private String nickname;

	public void setUserId(int userId){
		this.userId = userId;
	}

	public int getUserId(){
		return userId;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public String getNickname(){
		return nickname;
	}
}
