/*
 * Carries a list of user search results; each item holds profile fields and a follow flag that is
 * true only when it equals "1".
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class SearchUserData extends CommentListData.Comment{

	public List<SearchItem> list;

	public static class SearchItem{
		public String user_id;
		public String nickname;
		public String user_icon;
		public String is_follow;
		public String introduce;

		public boolean isFollow(){
			return TextUtils.isEmpty(is_follow) ? false : is_follow.equals("1");
		}
	}

}
