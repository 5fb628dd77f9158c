/*
 * Colours each run of digits in a text, bold if set, and shows it. The colour and bold settings
 * take effect at the next setPriceHightlightText call.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * A text view that shows the numbers of its text (a price such as "支付12.5元") in the highlight
 * colour, bold if asked.
 */
public class NumberHighlightTextView extends TextView {
	private int highlightColor = 0xfffe9920;
	private boolean bold;

	public NumberHighlightTextView(Context context) {
		super(context);
	}

	public void setHighlightTextColor(int color) {
		highlightColor = color;
	}

	public void setHightLightBold(boolean bold) {
		this.bold = bold;
	}

	public void setPriceHightlightText(String text) {
		if(text == null) {
			// null clears the text.
			setText(null);
			return;
		}
		SpannableString ss = new SpannableString(text);
		int i = 0;
		while(i < text.length()) {
			// A run starts at a digit and goes on over digits and dots, so in "支付12.5元" the span
			// covers "12.5" (index 2 up to 6). A dot before any digit stays plain.
			if(Character.isDigit(text.charAt(i))) {
				int start = i;
				while(i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) i++;
				ss.setSpan(new ForegroundColorSpan(highlightColor), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(bold) ss.setSpan(new StyleSpan(Typeface.BOLD), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				i++;
			}
		}
		setText(ss);
	}
}
