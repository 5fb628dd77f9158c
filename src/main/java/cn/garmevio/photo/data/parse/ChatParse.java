/*
 * Hands a non-empty response string to ParseBase.listFromJson to build a ListChatSet; null or
 * empty input returns null.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.chat.list.ListChatSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class ChatParse
{
	public static ListChatSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.listFromJson(jsonStr,ListChatSet.class);
	}
}
