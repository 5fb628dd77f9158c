/*
 * Persists one logged-in flag in the private "statuslogin" preferences, under the MD5 of "status"
 * as the key. Reads and writes hash the same constant, so they always meet at one key. A flag that
 * was never written reads as false, and setLoggedIn commits synchronously.
 */
package cn.garmevio.photo.ui.login;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.photo.util.Md5Util;

public class LoginStatusStore {
    private final String statusKey = "status";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    public LoginStatusStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("statuslogin", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean isLoggedIn() {
        String key = Md5Util.md5(statusKey);
        return prefs.getBoolean(key, false);
    }

    public void setLoggedIn(boolean status) {
        String key = Md5Util.md5(statusKey);
        editor.putBoolean(key, status);
        editor.commit();
    }
}
