package com.gardenix.lib.xiake;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id as the server knows it.
 */
public class DeviceIdentify {
	public static String IMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
