/*
 * Models a response with two sections: a list of recommended users and a list of bounty items.
 * Each section carries its own title and a more string alongside its items. Bounty items keep
 * every field as a raw string, and isClose reports true only when is_close equals "1".
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class SquareData extends Common{

	public Recommend recommend;
	public Bounty bounty;

	public static class Recommend{
		public String title;
		public String more;
		public List<User> items;
	}

	public static class Bounty{
		public String title;
		public String more;
		public List<BountyItem> items;

		public static class BountyItem {
			public String add_time;
			public String answer;
			public String answer_num;
			public String bounty_type;
			public String description;
			public String expire;
			public String funding;
			public List<String> image;
			public String is_close;
			public String requirement_id;
			public String reward;
			public String reward_head;
			public String status;
			public String subhead;
			public String title;
			public String user_icon;
			public String user_id;

			public boolean isClose(){
				return TextUtils.isEmpty(is_close) ? false : is_close.equals("1");
			}
		}
	}
}
