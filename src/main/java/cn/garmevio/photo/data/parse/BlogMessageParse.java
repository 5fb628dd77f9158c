/*
 * Produces a BlogListSet from a response string via ParseBase.listFromJson, or null when the
 * string is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.blog.BlogListSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class BlogMessageParse
{
	public static BlogListSet jsonParse(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,BlogListSet.class);
	}
}
