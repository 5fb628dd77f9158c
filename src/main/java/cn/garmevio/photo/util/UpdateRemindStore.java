/*
 * Records in the private update_remind_state preferences which keys have been shown; markShown
 * writes true synchronously with commit, and isShown reads false for any key never marked.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateRemindStore {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public UpdateRemindStore(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("update_remind_state", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }


    public void markShown(String desc) {
        editor.putBoolean(desc, true);
        editor.commit();
    }

    public boolean isShown(String desc) {
        return prefs.getBoolean(desc, false);
    }
}
