/*
 * Produces a HonorSet from a response string via ParseBase.otherFromJson, or null for null or
 * empty input.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.HonorSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class HonourParser
{
	public static HonorSet parseHonour(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.otherFromJson(jsonStr,HonorSet.class);
	}
}
