/*
 * Keeps one boolean under key enabled in the account_bind preferences: isBound reads it with false
 * as default and setEnabled writes it, so both methods act on the same flag.
 */
package cn.garmevio.photo.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 是否已打开过账号绑定设置（设置页在此之前给该项显示提示图标）
 */
public class AccountBindHelper {
    private SharedPreferences sp;

    public AccountBindHelper(Context context) {
        sp = context.getSharedPreferences("account_bind", Context.MODE_PRIVATE);
    }

    public boolean isBound() {
        return sp.getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        sp.edit().putBoolean("enabled", enabled).apply();
    }
}
