/*
 * Keeps two independent values in the interested preferences: a selected flag that hasShown reads
 * and setInterestedSelected writes, and a JSON string that saveInterestedJson writes. Saving the
 * JSON does not set the flag, so each has to be set on its own; getInterestedJson returns null
 * until a save.
 */
package cn.garmevio.photo.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 兴趣选择页是否已选过，以及选中的兴趣（JSON）
 */
public class InterestedChecker {
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_JSON = "interested_json";
    private SharedPreferences sp;

    public InterestedChecker(Context context) {
        sp = context.getSharedPreferences("interested", Context.MODE_PRIVATE);
    }

    public boolean hasShown() {
        return sp.getBoolean(KEY_SELECTED, false);
    }

    public void setInterestedSelected(boolean selected) {
        sp.edit().putBoolean(KEY_SELECTED, selected).apply();
    }

    public void saveInterestedJson(String json) {
        sp.edit().putString(KEY_JSON, json).apply();
    }

    public String getInterestedJson() {
        return sp.getString(KEY_JSON, null);
    }
}
