/*
 * Reports whether external storage can take a write: -1 when it is not mounted, 2 when under 10 ×
 * 1024 × 1024 bytes are free, and otherwise 3. getStorageState is an alias.
 */
package cn.garmevio.photo.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储状态：-1 无存储卡，2 空间不足，3 可用
 */
public class StorageState {
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static int getState() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The test is strictly less than, so exactly the minimum free space counts as enough.
        return stat.getAvailableBytes() < MIN_FREE_BYTES ? 2 : 3;
    }

    public static int getStorageState() {
        return getState();
    }
}
