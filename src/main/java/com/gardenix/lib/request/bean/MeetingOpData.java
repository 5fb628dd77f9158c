package com.gardenix.lib.request.bean;

/**
 * The reply of a meeting operation; pay_url when it must be paid.
 */
public class MeetingOpData extends Common {
	public String pay_url;
}
