/*
 * Produces a CompDetailActSet from a response string via ParseBase.listFromJson, or null when the
 * string is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.competition.detail.CompDetailActSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class CompDetailActParse
{
	public static CompDetailActSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,CompDetailActSet.class);
	}
}
