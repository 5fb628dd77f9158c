/*
 * Holds the phone binding decoded from JSON by Gson under an account setting's mobile key: phone
 * number, bind flag, user id and platform string. An absent numeric key leaves 0 and an absent
 * isBind leaves false. As a result, a stored 0 cannot be told apart from a missing phone or
 * userId, and an absent platform stays null.
 */
package cn.garmevio.photo.data.model.login.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mobile{

	@Expose
	@SerializedName(value = "phone")
	private long phone;

	@Expose
	@SerializedName(value = "isBind")
	private boolean isBind;

	@Expose
	@SerializedName(value = "userId")
	private long userId;

	@Expose
	@SerializedName(value = "platform")
	private String platform;

	public void setPhone(long phone){
		this.phone = phone;
	}

	public long getPhone(){
		return phone;
	}

	public void setIsBind(boolean isBind){
		this.isBind = isBind;
	}

	public boolean isIsBind(){
		return isBind;
	}

	public void setUserId(long userId){
		this.userId = userId;
	}

	public long getUserId(){
		return userId;
	}

	public void setPlatform(String platform){
		this.platform = platform;
	}

	public String getPlatform(){
		return platform;
	}

	@Override
 	public String toString(){
		return 
			"Mobile{" + 
			"phone = '" + phone + '\'' + 
			",isBind = '" + isBind + '\'' + 
			",userId = '" + userId + '\'' + 
			",platform = '" + platform + '\'' + 
			"}";
		}
}
