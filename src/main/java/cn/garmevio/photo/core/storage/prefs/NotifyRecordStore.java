/*
 * Stores two values per user in the notify_record preferences, with the user id appended to the
 * key, e.g. user 42 uses last_tip_time_42 and tip_count_42. Both read 0 for a user never written,
 * and the setters replace the stored value rather than adding to it.
 */
package cn.garmevio.photo.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个用户的推送通知指引记录：上次提示时间和累计提示次数
 */
public class NotifyRecordStore {
    private SharedPreferences sp;

    public NotifyRecordStore(Context context) {
        sp = context.getSharedPreferences("notify_record", Context.MODE_PRIVATE);
    }

    public long getLastTipTime(long userId) {
        return sp.getLong("last_tip_time_" + userId, 0);
    }

    public void setLastTipTime(long userId, long time) {
        sp.edit().putLong("last_tip_time_" + userId, time).apply();
    }

    public int getTipCount(long userId) {
        return sp.getInt("tip_count_" + userId, 0);
    }

    public void setTipCount(long userId, int count) {
        sp.edit().putInt("tip_count_" + userId, count).apply();
    }
}
