/*
 * Turns a response string into an AccountSettingSet via ParseBase.otherFromJson; null or empty
 * input returns null without calling it.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.login.setting.AccountSettingSet;
import cn.garmevio.photo.data.parse.base.ParseBase;

public class AccountSettingsParse
{
	public static AccountSettingSet parseJson(String jsonStr)
	{
		if (TextUtils.isEmpty(jsonStr)) return null;
		return ParseBase.otherFromJson(jsonStr,AccountSettingSet.class);
	}
}
