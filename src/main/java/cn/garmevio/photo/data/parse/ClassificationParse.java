/*
 * Hands a non-empty response string to ParseBase.listFromJson to build an ActGenusSet; null or
 * empty input returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.blog.genus.ActGenusSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class ClassificationParse
{
	public static ActGenusSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,ActGenusSet.class);
	}
}
