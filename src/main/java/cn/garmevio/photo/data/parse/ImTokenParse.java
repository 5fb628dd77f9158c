/*
 * Hands a non-empty response string to ParseBase.otherFromJson to build an ImTokenSet; null or
 * empty input returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.im.ImTokenSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class ImTokenParse
{
	public static ImTokenSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.otherFromJson(jsonStr,ImTokenSet.class);
	}
}
