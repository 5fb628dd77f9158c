/*
 * Hands a non-empty response string to ParseBase.listFromJson to build a BindSet; null or empty
 * input returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.more.bind.BindSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class BindAppParse
{
	public static BindSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,BindSet.class);
	}
}
