/*
 * Beyond the result and message from Common, this class only nests the parts of a trade reply:
 * TradeInfo links an order, buyer, resource and snapshot to the Creation bought.
 */
package com.gardenix.lib.request.bean;

/**
 * Orders and their options.
 */
public class TradeData extends Common {
	public static class OptionItem {
		public String title;
		public String value;
	}

	/**
	 * The resource as sold, with its price both raw and as display text, and its size and
	 * duration, all kept as strings.
	 */
	public static class Creation {
		public String title;
		public String cover;
		public String resource_type;
		public String resource_id;
		public String price;
		public String price_str;
		public String file_size;
		public String resource_duration;
	}

	public static class TradeInfo {
		public Creation creation;
		public String nickname;
		public String order_id;
		public String resource_id;
		public String snapshot_id;
		public String user_id;
	}
}
