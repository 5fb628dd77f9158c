/*
 * Reads and writes preferences in private mode. The boolean getter always uses the dw_prefs file,
 * while the string methods take the file name from the caller.
 */
package com.gardenix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in the app's SharedPreferences; the methods without a file name use the default file.
 */
public class SharedPrefsUtils {
	private static final String DEFAULT_FILE = "dw_prefs";

	public static boolean getBooleanPreference(Context context, String key, boolean def) {
		return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static String getStringPreference(Context context, String prefsFile, String key) {
		// Returns null when the key has never been set.
		return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setStringPreference(Context context, String prefsFile, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// apply writes to disk in the background, but later reads in this process see the new
		// value at once.
		editor.apply();
	}
}
