/*
 * Stores a list-or-grid display choice for two view types, 0 and 1, in a private SharedPreferences
 * file, using the type number as a string key ("0" or "1"). getStyle reads the stored value and
 * falls back to "grid" when nothing is stored. toggleStyle writes the opposite of what getStyle
 * returns and commits the change at once.
 */
package cn.garmevio.photo.ui.search.style;

import android.content.Context;
import android.content.SharedPreferences;

public class ViewStylePrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public ViewStylePrefs(Context context){
        prefs = context.getSharedPreferences("statu_label_blog", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getStyle(int type)
    {
        // Types other than 0 and 1 skip the switch and always get "grid"; toggleStyle ignores them
        // as well.
        String key = "grid";
        switch (type)
        {
            case 0 :
                key = prefs.getString(String.valueOf(0), "grid") ;
                break;
            case 1:
                key = prefs.getString(String.valueOf(1), "grid") ;
                break;
        }
        return key;
    }

    private String oppositeStyle(int type)
    {
        String style = getStyle(type);
        // Any stored value other than "list", including the "grid" default, flips to "list".
        if (style.equals("list"))
            return "grid";

        return "list" ;
    }

    public void toggleStyle(int type)
    {
        String style = oppositeStyle(type);
        switch (type)
        {
            case 0 :
                editor.putString(String.valueOf(0), style) ;
                editor.commit() ;
                break;
            case 1:
                editor.putString(String.valueOf(1), style) ;
                editor.commit() ;
                break;
        }
    }
}
