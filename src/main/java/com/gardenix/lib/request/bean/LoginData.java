package com.gardenix.lib.request.bean;

/**
 * The reply of the login and SMS-code calls.
 */
public class LoginData extends Common {
	public String user_id;
	public String nickname;
	public String user_icon;
	public String access_token;
	public String expire_time;
	public String refresh_token;
	public String is_lecturer;
}
