/*
 * Stores and reads values in one private preferences file named app_preference. putLong saves
 * through apply, which writes in the background. getValue picks the getter from the default passed
 * in, so its return type matches that default.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用的键值存储
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "app_preference";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** 返回与默认值同类型的值 */
    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        // The default's runtime type picks the getter: a default of 0L returns a Long and an
        // Integer default returns an Integer. Any other default, including null, falls through to
        // getString, so it must then be a String or null.
        if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        return sp.getString(key, (String) defValue);
    }
}
