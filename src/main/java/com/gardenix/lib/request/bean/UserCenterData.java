/*
 * Holds the user's own profile, wallet figures and the web pages they link, plus a list of
 * title/value pairs for the page's state rows.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * The user's own page: profile, wallet and the web pages it links.
 */
public class UserCenterData extends Common {
	public String user_id;
	public String nickname;
	public String user_icon;
	public String introduce;
	public String balance;
	public String coins;
	public String recharge;
	public String wallet_url;
	public String customer_service;
	public String invite_newbie;
	public String is_lecturer;
	public String lecturer_apply;
	public List<StateInfo> state_info;

	public static class StateInfo {
		public String title;
		public String value;
	}

	/**
	 * The flag is a string: only exactly "1" gives true, so null, "0" or " 1" give false.
	 */
	public boolean isLecturer() {
		return "1".equals(is_lecturer);
	}
}
