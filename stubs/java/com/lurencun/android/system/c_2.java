package com.lurencun.android.system;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Stand-in for the com.lurencun "press Back twice to exit" helper (obfuscated names kept as
 * the app calls them): the first Back shows the tip, a second one within the interval calls
 * the listener.
 */
public class c_2 {
    public interface a_2 {
        void a(boolean showToast);
    }

    private final Activity activity;
    private a_2 listener;
    private long lastBackTime;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Returns true when the key was Back and has been handled. */
    public boolean a(int keyCode, int tipRes, int intervalMs) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime <= intervalMs) {
            lastBackTime = 0;
            if (listener != null) {
                listener.a(true);
            }
        } else {
            lastBackTime = now;
            Toast.makeText(activity, tipRes, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
