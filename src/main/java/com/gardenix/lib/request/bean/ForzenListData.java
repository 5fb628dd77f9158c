/*
 * Holds a titled list of frozen-fund entries plus balance option items; frozenAble turns each
 * entry's frozenable flag into a boolean.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class ForzenListData extends Common {

	public List<Forzen> list;
	public List<TradeData.OptionItem> balance;
	public String title;
	
	public static class Forzen {
		public String trade_type;
		public String reason;
		public String price;
		public String title;
		public String frozen_id;
		public String add_time;
		public String user_id;
		public String frozenable;
		
		/**
		 * Defaults to true: a null or empty flag returns true, and only a value other than "1",
		 * such as "0", returns false.
		 */
		public boolean frozenAble() {
			boolean result = true;
			if (!TextUtils.isEmpty(frozenable)) {
				result = frozenable.equals("1");
			} else  {
				return true;
			}
			return result;
		}
	}
	
}
