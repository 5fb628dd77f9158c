/*
 * Parses template dimension strings into pixel values, returning -1 when no number is present.
 */
package cn.garmevio.photo.ui.template.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类，含有用于控件的工具方法
 */
public class DimenUtils
{

	public static int parseDimenString(Context context,String valueString) {
		if(TextUtils.isEmpty(valueString)){
			return -1;
		}
		
		valueString = valueString.trim().toLowerCase();
		// Only the first run of up to five digits counts: "12.5dp" yields 12, "-4px" yields 4, and
		// "123456" yields 12345.
		String regex = "[0-9]{1,5}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(valueString);
		String temp = "";
		if (m.find()) {
			temp = m.group(0);
		}
		if(temp.isEmpty()){
			return -1;
		}
		// A "px" anywhere in the string keeps the raw number; anything else is treated as dp and
		// scaled.
		return valueString.contains("px") ? Integer.parseInt(temp) : dpToPx(context, Integer.parseInt(temp));
	}

	public static int parsePixelValue(Context context, String valueString) {
		if (TextUtils.isEmpty(valueString)) {
			return -1;
		}
		valueString = valueString.trim().toLowerCase();
		String regex = "[0-9]{1,5}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(valueString);
		String temp = "";
		if (m.find()) {
			temp = m.group(0);
		}
		if (temp.isEmpty()) {
			return -1;
		}
		// Parses the number the same way, but ignores any unit and applies no density scaling.
		return Integer.parseInt(temp);
	}

	private static int dpToPx(Context context, int dp){
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5 +
		// 0.5, which gives 11 px.
		return (int) (scale * dp + 0.5f);
	}

}
