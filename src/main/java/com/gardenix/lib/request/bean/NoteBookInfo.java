/*
 * Holds a notebook's details; getIsBind is true only when is_bind is exactly "1" and false when it
 * is null or empty.
 */
package com.gardenix.lib.request.bean;

import android.text.TextUtils;

public class NoteBookInfo {
	public String book_id;
	public String title;
	public String image;
	public String description;
	public String is_bind;
	
	public String rate;
	public String rate_str;
	
	public String url;
	
	public boolean getIsBind() {
		if (TextUtils.isEmpty(is_bind)) {
			return false;
		}
		
		return is_bind.equals("1");
		
	}
}
