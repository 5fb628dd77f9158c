/*
 * Reads and writes the display quality and two flags in the display_mode preferences; setMode and
 * getQualityMode are plain aliases of setQuality and getQuality.
 */
package cn.garmevio.photo.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图片显示质量：1 高清，2 标准。首次启动时按屏幕设置一次（setMode），之后由设置页修改（setQuality）。
 * 另存设置项上的提示角标与大图页的质量提示是否还要显示。
 */
public class DisplayModeChecker {
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_SHOW_BADGE = "show_badge";
    private static final String KEY_QUALITY_TIP = "quality_tip";
    private SharedPreferences sp;

    public DisplayModeChecker(Context context) {
        sp = context.getSharedPreferences("display_mode", Context.MODE_PRIVATE);
    }

    /** 还没有设置过显示质量 */
    public boolean shouldConfigure() {
        // Checks for the key itself, so the default of 2 that getQuality returns does not count as
        // configured.
        return !sp.contains(KEY_QUALITY);
    }

    public void setMode(int mode) {
        setQuality(mode);
    }

    public int getQuality() {
        // An unset value reads as 2, standard.
        return sp.getInt(KEY_QUALITY, 2);
    }

    public int getQualityMode() {
        return getQuality();
    }

    public void setQuality(int quality) {
        sp.edit().putInt(KEY_QUALITY, quality).apply();
    }

    public boolean isShowBadge() {
        // Both the badge and the quality tip read as shown until they are turned off.
        return sp.getBoolean(KEY_SHOW_BADGE, true);
    }

    public void setShowBadge(boolean show) {
        sp.edit().putBoolean(KEY_SHOW_BADGE, show).apply();
    }

    public boolean isQualityTipEnabled() {
        return sp.getBoolean(KEY_QUALITY_TIP, true);
    }

    public void setQualityTipEnabled(boolean enabled) {
        sp.edit().putBoolean(KEY_QUALITY_TIP, enabled).apply();
    }

    /** 标准模式下才提示可以改为高清 */
    public boolean shouldShowQualityTip() {
        // True for any value other than 1, including the unset default of 2.
        return getQuality() != 1;
    }
}
