/*
 * Hands a non-empty response string to ParseBase.listFromJson to build a FriendSet; null or empty
 * input returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.center.relation.FriendSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class CenterUserParse
{
	public static FriendSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,FriendSet.class);
	}
}
