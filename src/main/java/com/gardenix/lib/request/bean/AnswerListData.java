/*
 * Holds a titled list of answer items whose fields stay strings; isClose is true only when
 * is_close is exactly "1" and false when it is null or empty.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class AnswerListData extends Common {
	
	public String title;
	public List<AnswerItem> list;

	public static class AnswerItem {
		public String requirement_id;
		public String title;
		public String status;
		public String reward;
		public String expire;
		public String answer;
		public String add_time;
		public String is_close;
		public String content;
		public String bounty_type;
		public String funding;
		
		public boolean isClose() {
			if (TextUtils.isEmpty(is_close)) {
				return false;
			}
			
			return is_close.equals("1");
		}
		
	}


}
