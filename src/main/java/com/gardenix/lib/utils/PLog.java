/*
 * Prints debug output to standard out or logcat only when DWConfig.proxy was nonzero at class
 * load, and reads the shared log file back once.
 */
package com.gardenix.lib.utils;

import android.util.Log;

import com.gardenix.lib.xiake.DWConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class PLog {

    private static StringBuffer logBuffer = new StringBuffer();
    private static boolean logLoaded = false;

    /**
     * The flag is read once at class initialization; later changes to DWConfig.proxy have no
     * effect here.
     */
    private static boolean enabled = DWConfig.proxy != 0;

    public static String getFileLog() {
        String path = Utils.getSdcardPath() + "/DoWhatLib/appdata/log.txt";
        // Only the first call reads the file; later calls return the same buffer, so lines written
        // since then are not seen.
        if (!logLoaded) {
            logLoaded = true;
            long size = new File(path).length();
            // A file over 100 KB (102,400 bytes) is deleted rather than loaded, leaving the buffer
            // empty; a missing file has length 0, and opening it fails silently.
            if (size > 100 * 1024) {
                new File(path).delete();
            } else {
                try {
                    FileInputStream ins = new FileInputStream(path);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] b = new byte[10 * 1024];
                    // Read the whole file in chunks of at most 10 KB.
                    int len;
                    while ((len = ins.read(b)) > 0) {
                        os.write(b, 0, len);
                    }
                    logBuffer.append(new String(os.toByteArray()));
                    os.close();
                    ins.close();
                } catch (Exception e) {
                }
            }
        }
        return logBuffer.toString();
    }

    public static void out(int o) {
        if (enabled) {
            System.out.println(o);
        }
    }

    public static void out(Object o) {
        if (enabled) {
            System.out.println(o);
        }
    }

    public static void out(String log) {
        if (enabled) {
            String str = log == null ? "null" : log;
            System.out.println(str);
        }
    }
    
	public static void out(String tag,String log) {
        if (enabled) {
        	 String str = log == null ? "null" : log;
        	Log.d(tag, str);
        }
    }
}
