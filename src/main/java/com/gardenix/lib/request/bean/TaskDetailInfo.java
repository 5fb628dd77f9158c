/*
 * Describes one task with its finish state, text content, a three-part finish_num_arr block, a
 * medal block with its own user, and a list of buttons, all kept as received strings.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

public class TaskDetailInfo extends Common{
	public String task_id;
	public String book_id;
	public String is_finish;
	public String tag;
	public String title;
	public String content;
	public CompeleteData finish_num_arr;
	public String image;
	public MedalInfo medal;
	public List<ButtonInfo> button;


	/**
	 * Null or any value other than "1" counts as unfinished.
	 */
	public boolean getIsFinish() {
		return is_finish == null?false:is_finish.equals("1");
	}

	public static class CompeleteData {
		public String first;
		public String second;
		public String third;
	}

	public static class MedalInfo {
		public String qrcode;
		public String qrcode_desc;
		public String gain_num;
		public String description;
		public String image;
		public String sina_content;
		public String title;
		public User user;
	}
}
