/*
 * Produces a CompDetailSet from a response string via ParseBase.otherFromJson, or null when the
 * string is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.competition.detail.CompDetailSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class CompDetailParse
{
	public static CompDetailSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.otherFromJson(jsonStr,CompDetailSet.class);
	}
}
