package com.sharing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an outside module (member home, shared items, combos) that is not part of this
 * program: the links it would open are only logged.
 */
public class ShareNavigator {
    private static final String TAG = "ShareNavigator";

    public static void openMemberHome(Activity activity, int requestCode) {
        Log.i(TAG, "member home is not available");
    }

    public static void openShareDetail(Activity activity, int requestCode, String shareId) {
        Log.i(TAG, "share detail " + shareId + " is not available");
    }

    public static void openComboDetail(Activity activity, int requestCode, String comboId) {
        Log.i(TAG, "combo detail " + comboId + " is not available");
    }
}
