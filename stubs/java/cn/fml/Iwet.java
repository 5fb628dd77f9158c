package cn.fml;

import android.content.Context;

/**
 * Stand-in for an outside vendor SDK whose entry point is only known by its obfuscated name;
 * nothing of it is served, so initialize does nothing.
 */
public class Iwet {
    public static void initialize(Context context) {
    }
}
