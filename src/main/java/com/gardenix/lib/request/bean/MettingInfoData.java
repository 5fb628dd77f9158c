/*
 * Holds a meeting's details, price, live state, tags, participants, action options and related
 * meetings, with string flags read through boolean getters.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

import java.util.List;

public class MettingInfoData extends Common {
	public String image;
	public String title;
	public String content;
	public String share_id;
	public String join_num;
	public String start_time;
	public String price;
	public String price_str;
	public String show_type;
	public String description;
	public String live_status;
	public String live_status_str;
	public String live_show_str;
	public String is_join;
	public String is_full;
	public String address;
	public String combo_id;
	public String is_series;
	public String is_combo_buy;
	public String is_separable_buy;
	public String show_time;
	public String group_id;

	public List<String> tags;
	public List<User> join_case;
	public User user;
	public List<TradeData.OptionItem> action;
	/**
	 * series and correlation hold more MettingInfoData objects of this same type.
	 */
	public List<MettingInfoData> series;
	public ButtonInfo button;
	
	public ShareInfo share;

	/**
	 * Parses price as a float; null, empty or non-numeric text gives 0, so "9.9" gives 9.9 and
	 * "free" gives 0.
	 */
	public float getPrice() {
		float prices = 0;
		if(!TextUtils.isEmpty(price)){
			try {
				prices = Float.parseFloat(price);
			} catch (Exception ex) {
			}
		}
		return prices;
	}
	
	/**
	 * Each flag getter calls equals on the constant, so a null field gives false and only an exact
	 * match counts: "1" is true, but " 1" and "true" are not.
	 */
	public boolean isOffline(){
		return "offline".equals(show_type);
	}
	
	public boolean isFull(){
		return "1".equals(is_full);
	}
	
	public boolean isComboBuy(){
		return "1".equals(is_combo_buy);
	}
	
	public boolean isSeries() {
		return "1".equals(is_series);
	}
	
	public boolean isJoin() {
		return "1".equals(is_join);
	}

	public boolean isSeparableBuy() {
		return "1".equals(is_separable_buy);
	}
	
	public List<MettingInfoData> correlation;
	
	public float cheap_rate;
	public String cheap_str;

	public String url;
	public String redirect;

	public String live_num;
}
