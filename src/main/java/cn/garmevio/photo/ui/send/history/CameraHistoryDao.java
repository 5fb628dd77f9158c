/*
 * Keeps one shared handle to camera_history.db in a static field and reads CameraBean records
 * through it. open must run before getCameras can return any data, and calling open again replaces
 * the handle. isClosed only checks whether a handle has been set.
 */
package cn.garmevio.photo.ui.send.history;

import android.content.Context;

import cn.garmevio.photo.data.model.send.CameraBean;

import java.util.ArrayList;
import java.util.List;

public class CameraHistoryDao {
    private static com.c.a.a_2 db;

    public static boolean isClosed() {
        if (db == null) {
            return true;
        }
        return false;
    }

    public static void open(Context context, int version, DbUpgradeListener listener) {
        db = com.c.a.a_2.a(context, "camera_history.db", version, listener);
    }

    /**
     * With no handle, or when the call throws the caught exception, returns an empty list. Callers
     * are serialized by locking the shared handle.
     */
    public static List<CameraBean> getCameras() {
        List<CameraBean> list = new ArrayList<>();
        if (db != null) {
            synchronized (db) {
                try {
                    list = db.c(CameraBean.class);
                } catch (com.c.a.b.b_2 e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
