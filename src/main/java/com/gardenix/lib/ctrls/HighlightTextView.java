package com.gardenix.lib.ctrls;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * A text view that shows a part of its text in the highlight colour; with no text yet, the
 * highlighted part becomes the text.
 */
public class HighlightTextView extends TextView {
	private int highlightColor = 0xfffebf27;

	public HighlightTextView(Context context) {
		super(context);
	}

	public void setHighlightTextColor(int color) {
		highlightColor = color;
	}

	public void setHighlightText(String highlight) {
		if(TextUtils.isEmpty(highlight)) return;
		String text = getText().toString();
		if(text.length() == 0) text = highlight;
		SpannableString ss = new SpannableString(text);
		int index = text.indexOf(highlight);
		while(index >= 0) {
			ss.setSpan(new ForegroundColorSpan(highlightColor), index, index + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = text.indexOf(highlight, index + highlight.length());
		}
		setText(ss);
	}
}
