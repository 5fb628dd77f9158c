/*
 * Reports whether this app's process is in the foreground, in the background, or absent from the
 * running process list.
 */
package cn.garmevio.photo.push.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStatusUtils {

    public static final int APP_ON_FOREGROUND = 1;
    public static final int APP_ON_BACKGROUND = 2;
    public static final int APP_ON_OVER = 3;

    public static int getCurrentStatus(Context context){
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses != null){
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only an exact name matches, so a process such as "cn.garmevio.photo:push" is
                // skipped. The first match decides: foreground importance gives 1, any other
                // importance gives 2.
                if(appProcess.processName.equals("cn.garmevio.photo")){
                    if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        return APP_ON_FOREGROUND;
                    }else {
                        return APP_ON_BACKGROUND;
                    }
                }
            }
        }
        // Also returned when the system supplies a null list.
        return APP_ON_OVER;
    }
}
