/*
 * Supplies app identity strings: the installed version name or a fixed placeholder, platform and
 * product labels, and a user-agent built from the real version and device build fields.
 */
package cn.garmevio.photo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;

public class AppInfo {

    /**
     * With isRealVersion true, reads versionName of the app's own package and falls back to the
     * can_not_find_version_name string if the lookup fails; with false it returns the fixed 88.8.8
     * without using the context.
     */
    public static String getVersionName(Context context, boolean isRealVersion) {
        String ret = null;

        //真实版本号
        if (isRealVersion) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                ret = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                ret = context.getString(R.string.can_not_find_version_name);
            }
        } else {
            ret = "88.8.8";
        }
        return ret;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getProductName() {
        return "poco_photography_android".trim();
    }

    public static int boolToInt(boolean bol) {
        return bol ? 1 : 0;
    }

    /**
     * Takes the context from MyApplication, so it needs no argument and always reports the real
     * version.
     */
    public static String getUserAgent() {
        return  String.format("%s/%s (Linux; Android %s; %s Build/%s)",
                "poco_photography_android",
                getVersionName(MyApplication.getAppContext(),true),
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.ID
        );
    }

}
