/*
 * A list of users, each kept as only an id, name, icon and lecturer flag.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * A list of users.
 */
public class UserListData extends Common {
	public List<UserData> list;

	public static class UserData {
		public String user_id;
		public String nickname;
		public String user_icon;
		public String is_lecturer;
	}
}
