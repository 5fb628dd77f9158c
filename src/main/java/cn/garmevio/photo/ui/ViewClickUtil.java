/*
 * Guards a view against repeated taps by disabling it and re-enabling it through the view's own
 * queue after a given delay, one second by default.
 */
package cn.garmevio.photo.ui;

import android.view.View;

public class ViewClickUtil {

    public static void disableBriefly(final View view) {
        disableFor(view, 1000);
    }

    public static void disableFor(final View view, long duration) {
        view.setEnabled(false);
        view.postDelayed(new Runnable(){
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, duration);
    }


}
