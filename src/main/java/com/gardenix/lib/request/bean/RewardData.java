package com.gardenix.lib.request.bean;

/**
 * The reply of a reward; pay_url when it must be paid.
 */
public class RewardData extends Common {
	public String pay_url;
}
