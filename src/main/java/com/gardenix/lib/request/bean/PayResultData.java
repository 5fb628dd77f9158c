package com.gardenix.lib.request.bean;

/**
 * The reply of a purchase.
 */
public class PayResultData extends Common {
	public String order_id;
}
