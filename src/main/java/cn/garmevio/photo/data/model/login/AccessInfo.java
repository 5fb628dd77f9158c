/*
 * Credentials block: Gson maps access_token, refresh_token, b_first_partner_login, expire_time and
 * userId onto camelCase fields. The boolean's accessors sit between the field declarations, but
 * Gson maps by field, so their placement has no effect on parsing.
 */
package cn.garmevio.photo.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessInfo{

	@Expose
	@SerializedName(value = "access_token")
	private String accessToken;

	@Expose
	@SerializedName(value = "refresh_token")
	private String refreshToken;

	@Expose
	@SerializedName(value = "b_first_partner_login")
	private boolean bFirstPartnerLogin;

	public boolean isBFirstPartnerLogin() {
		return bFirstPartnerLogin;
	}

	public void setBFirstPartnerLogin(boolean bFirstPartnerLogin) {
		this.bFirstPartnerLogin = bFirstPartnerLogin;
	}

	/**
	 * Parsed as a Java int, so a JSON number that is not an exact int within the int range makes
	 * Gson fail. A missing key leaves 0.
	 */
	@Expose
	@SerializedName(value = "expire_time")
	private int expireTime;

	@Expose
	@SerializedName(value = "userId")
	private int userId;

	public void setAccessToken(String accessToken){
		this.accessToken = accessToken;
	}

	public String getAccessToken(){
		return accessToken;
	}

	public void setRefreshToken(String refreshToken){
		this.refreshToken = refreshToken;
	}

	public String getRefreshToken(){
		return refreshToken;
	}

	public void setExpireTime(int expireTime){
		this.expireTime = expireTime;
	}

	public int getExpireTime(){
		return expireTime;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}

	public int getUserId(){
		return userId;
	}

	/**
	 * Labels each value with its JSON key and wraps it in single quotes, following the declaration
	 * order of the fields.
	 */
	@Override
 	public String toString(){
		return 
			"AccessInfo{" + 
			"access_token = '" + accessToken + '\'' + 
			",refresh_token = '" + refreshToken + '\'' + 
					",b_first_partner_login = '" + bFirstPartnerLogin + '\'' +
			",expire_time = '" + expireTime + '\'' + 
			",userId = '" + userId + '\'' + 
			"}";
		}
}
