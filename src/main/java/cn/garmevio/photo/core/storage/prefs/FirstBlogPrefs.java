/*
 * One boolean under key shown in the first_blog_hint preferences; it reads false until
 * setShown(true) is written and stays set until setShown(false).
 */
package cn.garmevio.photo.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 是否已经显示过"发布第一篇作品"的指引
 */
public class FirstBlogPrefs {
    private SharedPreferences sp;

    public FirstBlogPrefs(Context context) {
        sp = context.getSharedPreferences("first_blog_hint", Context.MODE_PRIVATE);
    }

    public boolean hasShown() {
        return sp.getBoolean("shown", false);
    }

    public void setShown(boolean shown) {
        sp.edit().putBoolean("shown", shown).apply();
    }
}
