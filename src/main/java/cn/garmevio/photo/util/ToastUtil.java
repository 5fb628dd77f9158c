/*
 * Shows messages through one shared Toast centered on screen, so a new message replaces the
 * current text instead of queuing another toast.
 */
package cn.garmevio.photo.util;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import cn.garmevio.photo.MyApplication;

public class ToastUtil {

    /**
     * Runs once, when getInstance first loads SingletonHolder; the Handler binds to that thread's
     * Looper, so the first call must come from a thread that has one.
     */
    private ToastUtil() {
        toast = Toast.makeText(MyApplication.getAppContext(), "", Toast.LENGTH_LONG);
        handler = new Handler();

    }
    
    private static Toast toast;
    private static Handler handler;

    public final static ToastUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void show(String msg) {
        toast.setDuration(Toast.LENGTH_SHORT);
        displayText(msg);
    }

    /**
     * Keeps the toast's current duration, long until show is first called and short after, and
     * cancels it after duration milliseconds.
     */
    public void showDelayed(String msg, long duration) {
        displayText(msg);
        
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
            }
        }, duration);
    }

    private void displayText(String msg) {
        toast.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static class SingletonHolder {
        private static final ToastUtil INSTANCE = new ToastUtil();
    }
    

}
