package com.lurencun.android.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Stand-in for the com.lurencun device-info helper (kept under the obfuscated name the app
 * calls). Apps can no longer read the IMEI or the MAC address, so those are empty; the device
 * id is Settings.Secure.ANDROID_ID.
 */
public class b_2 {

    /** IMEI. */
    public static String a(Context context) {
        return "";
    }

    /** MAC address. */
    public static String b(Context context) {
        return "";
    }

    /** OS version. */
    public static String c() {
        return Build.VERSION.RELEASE;
    }

    /** Android id. */
    public static String b() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** Device id. */
    public static String a() {
        return b();
    }
}
