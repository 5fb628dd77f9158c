/*
 * Pairs AccessInfo from "access_info" with User from "user". Either field stays null if its key is
 * missing, so check both before chaining getters.
 */
package cn.garmevio.photo.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info{

	@Expose
	@SerializedName(value = "access_info")
	private AccessInfo accessInfo;

	@Expose
	@SerializedName(value = "user")
	private User user;

	public void setAccessInfo(AccessInfo accessInfo){
		this.accessInfo = accessInfo;
	}

	public AccessInfo getAccessInfo(){
		return accessInfo;
	}

	public void setUser(User user){
		this.user = user;
	}

	public User getUser(){
		return user;
	}

	@Override
 	public String toString(){
		return 
			"Info{" + 
			"access_info = '" + accessInfo + '\'' + 
			",user = '" + user + '\'' + 
			"}";
		}
}
