/*
 * Holds one custom request's fields as strings, with status and operation codes kept as string
 * constants. getStateStr maps a status code to a bracketed label for display.
 */
package com.gardenix.lib.request.bean;

public class CustomizeData extends Common {

	/**
	 * The status codes are separate strings, not a continuous range, so values such as "2" through
	 * "6" match no label.
	 */
	public static final String STATUS_CODE_WAIT = "0";
	public static final String STATUS_CODE_REPLY = "1";
	public static final String STATUS_CODE_CLOSE = "7";
	public static final String STATUS_CODE_FINISH = "8";
	public static final String STATUS_CODE_REJECT = "11";
	public static final String STATUS_CODE_CANCEL = "12";
	public static final String STATUS_CODE_EXPIRE = "13";

	public static final String OPERATE_REJECT = "reject";
	public static final String OPERATE_CANCEL = "cancel";

	public String custom_id;
	public String expire;
	public String title;
	public String description;
	public String price;
	public String price_str;
	public String status;
	public String status_str;
	public String add_time;
	public String send_user_nickname;
	public String receive_user_nickname;
	public String nickname;
	public String images;
	public String snapshot_id;
	public String resource_id;
	public String send_user_id;
	public String receive_user_id;
	public String user_id;
	public String user_icon;

	/**
	 * Checks with equals on each constant, so a null state or an unlisted one such as "2" gives an
	 * empty string, while "13" gives the STATUS_CODE_EXPIRE label.
	 */
	public static String getStateStr(String state) {
		String result = "";
		if (STATUS_CODE_WAIT.equals(state)) {
			result = "【待回复】";
		} else if (STATUS_CODE_REPLY.equals(state)) {
			result = "【已回复】";
		} else if (STATUS_CODE_CLOSE.equals(state)) {
			result = "【已关闭】";
		} else if (STATUS_CODE_FINISH.equals(state)) {
			result = "【已完成】";
		} else if (STATUS_CODE_REJECT.equals(state)) {
			result = "【已拒绝】";
		} else if (STATUS_CODE_CANCEL.equals(state)) {
			result = "【已取消】";
		} else if (STATUS_CODE_EXPIRE.equals(state)) {
			result = "【已过期】";
		}

		return result;
	}
}
