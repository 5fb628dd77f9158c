package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * A list whose scroll bar takes a colour (0 hides it).
 */
public class ListView extends android.widget.ListView {

	public ListView(Context context) {
		super(context);
	}

	public void setScrollBarColor(int color) {
		setVerticalScrollBarEnabled(color != 0);
		if(color != 0) setVerticalScrollbarThumbDrawable(new ColorDrawable(color));
	}
}
