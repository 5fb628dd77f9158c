/*
 * Holds balance figures and owner fields as strings; isAuditing is true only when is_auditing
 * equals "1".
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

public class BalanceData {
	public String balance;
	public String balance_str;
	public String recharge;
	public String unfreeze;
	public String description;

	public String nickname;
	public String user_id;
	public String is_auditing;
	
	public boolean isAuditing() {
		if (!TextUtils.isEmpty(is_auditing)) {
			return "1".equals(is_auditing);
		}

		return false;
	}
	
}
