/*
 * Extends the resource item with detail-only fields such as the pay URL, favor flag, share info
 * and view count, and reads each flag as true only when it equals "1".
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

public class ResourceDetailData extends ResourceData.Resource{
	public String pay_url;
	public String is_favor;
	public ShareInfo share;
	public String view_num;
	public String like;

	/**
	 * Reads the follow flag from the nested user rather than this object, so a missing user gives
	 * false.
	 */
	public boolean isFollow(){
		return user != null && !TextUtils.isEmpty(user.is_follow) ? user.is_follow.equals("1") : false;
	}

	@Override
	public boolean isBuy() {
		return TextUtils.isEmpty(is_buy) ? false : is_buy.equals("1");
	}

	public boolean isFavor(){
		return TextUtils.isEmpty(is_favor) ? false : is_favor.equals("1");
	}
}
