/*
 * Holds one raw JSON string under key tag_list in the active_tag_list preferences; saveTagList
 * overwrites it and getTagList returns it unchanged, so parsing is left to callers.
 */
package cn.garmevio.photo.core.store.tag;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存活动标签列表接口返回的原始JSON
 */
public class TagListCache {
    private SharedPreferences sp;

    public TagListCache(Context context) {
        sp = context.getSharedPreferences("active_tag_list", Context.MODE_PRIVATE);
    }

    /**
     * The saved response, or null before the first save.
     */
    public String getTagList() {
        return sp.getString("tag_list", null);
    }

    public void saveTagList(String json) {
        sp.edit().putString("tag_list", json).apply();
    }
}
