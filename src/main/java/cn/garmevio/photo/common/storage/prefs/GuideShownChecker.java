/*
 * Stores a per-version flag in the guide_shown preferences: the key is shown_ plus the version
 * name, e.g. shown_2.1 for 2.1, so a new version name reads as not shown until setGuideShown(true)
 * is called for it.
 */
package cn.garmevio.photo.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导页是否已在某个版本显示过（每个版本号一个标记）
 */
public class GuideShownChecker {
    private SharedPreferences sp;
    private String key;

    public GuideShownChecker(Context context, String versionName) {
        sp = context.getSharedPreferences("guide_shown", Context.MODE_PRIVATE);
        key = "shown_" + versionName;
    }

    public boolean hasShown() {
        return sp.getBoolean(key, false);
    }

    public void setGuideShown(boolean shown) {
        sp.edit().putBoolean(key, shown).apply();
    }
}
