/*
 * Produces a BestPocoerSet from a response string via ParseBase.listFromJson, or null when the
 * string is null or empty.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoerSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class FamouspersonParse
{
	public static BestPocoerSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,BestPocoerSet.class);
	}
}
