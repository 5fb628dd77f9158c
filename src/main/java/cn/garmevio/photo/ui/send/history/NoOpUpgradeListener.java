/*
 * Listener passed to UploadDao.init; its one callback is empty.
 */
package cn.garmevio.photo.ui.send.history;

/**
 * 更新事件监听类
 */
public class NoOpUpgradeListener implements com.c.a.a_2.b_2 {
    @Override
    public void a(com.c.a.a_2 db, int oldVersion, int newVersion) {

    }
}
