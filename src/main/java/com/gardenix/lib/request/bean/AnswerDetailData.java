/*
 * Holds one answer's detail as server strings plus nested share and author objects; isLike and
 * isFollow treat "1" as true and give false when the flag or the author is missing.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

public class AnswerDetailData extends Common {
	public String headline;
	public String title;
	public String answer;
	public String image;
	public String requirement_id;
	public String user_id;
	public String total_like;
	public String is_like;
	public String resource_url;
	public String resource_key;
	public String resource_type;
	public String add_time;
	
	public ShareInfo share;
	public User user;
	
	public boolean isLike() {
		if (TextUtils.isEmpty(is_like)) {
			return false;
		}
		return is_like.equals("1");
	}

	public boolean isFollow() {
		if (user == null || TextUtils.isEmpty(user.is_follow)) {
			return false;
		}
		return user.is_follow.equals("1");
	}
	
}
