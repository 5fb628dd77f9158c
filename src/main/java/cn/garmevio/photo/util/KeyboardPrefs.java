/*
 * Stores and reads the soft keyboard height in a private SharedPreferences file.
 */
package cn.garmevio.photo.util;

import android.content.Context;

/**
 * 保存软键盘高度
 */
class KeyboardPrefs {
    private static final String PREFS_NAME = "keyboard";
    private static final String KEY_HEIGHT = "keyboard_height";

    static boolean save(Context context, int height) {
        // commit writes synchronously and returns whether the write succeeded.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_HEIGHT, height).commit();
    }

    static int load(Context context, int defHeight) {
        // defHeight is returned until a height has been saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_HEIGHT, defHeight);
    }
}
