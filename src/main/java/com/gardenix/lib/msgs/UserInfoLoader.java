/*
 * Fetches user info off the main thread and hands it back on the main thread to a single shared
 * listener. getUserInfo submits a task to a static pool of three threads. The task calls
 * User.getUserInfo and, only when that returns true, posts the same array to whichever listener is
 * set at delivery time, so a failed fetch produces no callback.
 */
package com.gardenix.lib.msgs;

import android.os.Handler;
import android.os.Looper;

import com.gardenix.lib.common.mqttchat.User;
import com.gardenix.lib.common.mqttchat.UserInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserInfoLoader {

    public interface NetAccessListener {
        void onGetUserInfo(UserInfo[] userInfos);
    }

    private static NetAccessListener listener;

    private static class UserInfoFetchTask implements Runnable {

        UserInfo[] userInfos;

        public UserInfoFetchTask(UserInfo[] userInfos) {
            this.userInfos = userInfos;
        }

        @Override
        public void run() {
            final boolean success = User.getUserInfo(userInfos, true);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read inside the posted runnable, so if it is removed or
                    // replaced before delivery, the old one does not receive this result.
                    if (listener != null && success) {
                        listener.onGetUserInfo(userInfos);
                    }
                }
            });
        }
    }

    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Replaces any listener already set; only one listener is held at a time.
     */
    public static void addNetAccessListener(NetAccessListener listener) {
        UserInfoLoader.listener = listener;
    }

    public static void getUserInfo(UserInfo userInfo) {
        getUserInfo(new UserInfo[]{userInfo});
    }

    public static void getUserInfo(UserInfo[] userInfo) {
        executor.submit(new UserInfoFetchTask(userInfo));
    }

    /**
     * Clears the listener only when the given instance is the current one, so removing an old
     * listener cannot drop a newer one.
     */
    public static void removeNetAccessListener(NetAccessListener listener) {
        if (null != UserInfoLoader.listener) {
            if (UserInfoLoader.listener == listener) {
                UserInfoLoader.listener = null;
            }
        }
    }

}
