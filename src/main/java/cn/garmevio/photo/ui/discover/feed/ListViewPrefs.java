/*
 * Stores, for two list views numbered 0 and 1, whether each shows as "grid" or "list" in a private
 * SharedPreferences file, keyed by the index as a string. toggleMode flips the stored value using
 * getMode.
 */
package cn.garmevio.photo.ui.discover.feed;

import android.content.Context;
import android.content.SharedPreferences;

public class ListViewPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public ListViewPrefs(Context context) {
        prefs = context.getSharedPreferences("GraphySharedPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    /**
     * An unset key, or any index other than 0 or 1, reads as "grid".
     */
    public String getMode(int index) {
        String mode = "grid";
        switch (index) {
            case 0:
                mode = prefs.getString(String.valueOf(0), "grid");
                break;
            case 1:
                mode = prefs.getString(String.valueOf(1), "grid");
                break;
        }
        return mode;
    }

    /**
     * Returns "grid" only when the stored mode is "list", and "list" otherwise. A fresh index
     * therefore toggles from grid to list.
     */
    private String invertMode(int index){
        String mode = "list";
        if(getMode(index).equals(mode)){
            mode = "grid";
        }
        return mode;
    }

    /**
     * Any index other than 0 or 1 is ignored. commit writes synchronously before returning.
     */
    public void toggleMode(int index) {
        String mode = invertMode(index);
        switch (index) {
            case 0:
                editor.putString(String.valueOf(0), mode);
                editor.commit();
                break;
            case 1:
                editor.putString(String.valueOf(1), mode);
                editor.commit();
                break;
        }
    }
}
