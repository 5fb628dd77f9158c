/*
 * Listener passed to CameraHistoryDao.open; its one callback is empty.
 */
package cn.garmevio.photo.ui.send.history;

/**
 * 相机选择记录表的更新事件监听类
 */
public class DbUpgradeListener implements com.c.a.a_2.b_2 {
    @Override
    public void a(com.c.a.a_2 db, int oldVersion, int newVersion) {

    }
}
