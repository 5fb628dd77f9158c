package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu Mobile Stat native crash reporter: there is no report service, so
 * init installs nothing.
 */
public class NativeCrashHandler {
    public static void init(Context context) {
    }
}
