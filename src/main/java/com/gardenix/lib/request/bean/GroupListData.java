/*
 * Holds a group list whose entries carry the user's own role and mute state, member lists, a
 * notice and a meeting with its live status. The static helpers and getters turn string fields
 * into booleans or numbers with fallback values instead of throwing.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class GroupListData extends Common {

	public List<GroupData> list;

	/** 
	 * @description:  会议信息
	 */
	public static class Meeting {
		/**
		 * live_status holds one of these string values.
		 */
		public static String STATUS_LIVE_BEFORE_START = "0"; // 直播未开始
		public static String STATUS_LIVE_START = "1";	// 直播已开始
		public static String STATUS_LIVE_END = "2";	// 直播已结束
		public String live_status;
		public String join_num;
		public String share_id;
		public String start_time;
		public String live_num;
		public String live_status_str;
		public String time_remain;

		/**
		 * Parses time_remain as a long; null, empty or non-numeric text gives 0, so "90" gives 90
		 * and "abc" gives 0.
		 */
		public long getBeforeStartTime() {
			long count = 0;
			if (!TextUtils.isEmpty(time_remain)) {
				try {
					count = Long.parseLong(time_remain);
				} catch (Exception ex) {
				}
			}
			return count;
		}
	}
	
	/** 
	 * @description:  群通知
	 */
	public static class Notice {
		public String image;
		public String title;
		public String remark;
		public String description;
		public String result;

		public List<Detail> detail;
		
		public static class Detail {
			public String title;
			public String value;
		}
		
		/**
		 * True only when result is exactly "1"; null gives false.
		 */
		public boolean isResult() {
			return "1".equals(result);
		}
	}
	
	public static class GroupData extends Common {

		/** 
		 * @description:  禁言状态
		 */
		public static String SILENCE_STATUS_ON = "silence_on";
		public static String SILENCE_STATUS_OFF = "silence_off";
		public static String SILENCE_STATUS_ALL_ON = "silence_all_on";
		public static String SILENCE_STATUS_ANNOUNCE= "silence_announce";

		public static String USER_IDENTIFY_ADMIN = "admin";
		public static String USER_IDENTIFY_MEMBER = "member";
		public static String USER_IDENTIFY_MANAGER = "manager";
		public static String USER_IDENTIFY_GUEST = "guest";

		/**
		 * Accepts three of the four silence constants; SILENCE_STATUS_ANNOUNCE, null, empty and
		 * any other text give false.
		 */
		public static boolean isSlienceStatus(String slienceStatus) {
			boolean result = false;
			if (!TextUtils.isEmpty(slienceStatus) && (SILENCE_STATUS_ON.equals(slienceStatus) || SILENCE_STATUS_OFF.equals(slienceStatus) || SILENCE_STATUS_ALL_ON.equals(slienceStatus))) {
				result = true;
			}

			return result;
		}
		
		public String group_id;
		public String barrage_group_id;
		public String title;
		public String identity;
		public User user; // 用户自身
		public String task_moment;
		/**
		 * New instances start with talk_status SILENCE_STATUS_OFF and user_role
		 * USER_IDENTIFY_MEMBER when the parsed data sets neither field.
		 */
		public String talk_status = SILENCE_STATUS_OFF;
		public String user_role = USER_IDENTIFY_MEMBER;
		public List<User> block; // 群内禁言成员列表
		public List<User> manager;
		public List<User> member;
		public Notice notice;
		public Meeting meeting;
	}
}
