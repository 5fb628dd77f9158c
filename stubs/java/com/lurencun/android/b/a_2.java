package com.lurencun.android.b;

import java.io.File;

/**
 * Stand-in for the com.lurencun file helper (obfuscated name kept): deletes a file or a whole
 * directory tree.
 */
public class a_2 {
    public static boolean a(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                a(child);
            }
        }
        return file.delete();
    }
}
