/*
 * Produces a BlogDetailSet from a response string via ParseBase.otherFromJson, or null when the
 * string is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.blog.detail.BlogDetailSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class BlogDetailParser
{
	public static BlogDetailSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.otherFromJson(jsonStr,BlogDetailSet.class);
	}
}
