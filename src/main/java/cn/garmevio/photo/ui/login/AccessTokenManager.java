/*
 * Decides, for a user with a stored id, whether to validate the stored access token or exchange
 * the refresh token, based on seconds elapsed since the "last_update_access_token_time"
 * preference, and then acts on the outcome. AccessTokenModel requests report back through one
 * main-looper Handler, whose message codes lead to a retry, a fresh refresh or a relogin dialog.
 * handleErrorCode sends server error codes into the same paths on the main thread. Confirming the
 * dialog clears TokenStore, stops the push service, opens LoginActivity and broadcasts a
 * finish-all request.
 */
package cn.garmevio.photo.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.ui.login.account.AccessTokenModel;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.PreferenceUtil;
import cn.garmevio.photo.push.PushService;

import com.baidu.mobstat.StatService;

public class AccessTokenManager {
    public final String TAG = "AccessTokenManager";
    private static AccessTokenManager instance = null;
    private Context context;
    /**
     * One day in seconds (3600 × 24 = 86400), compared against elapsed seconds, not milliseconds.
     */
    private static long tokenExpireSeconds = 3600 * 24;
    private AccessTokenModel accessTokenRequest;
    private AccessTokenModel refreshTokenRequest;

    private final int maxRetries = 2;
    /**
     * The counters are decremented before being checked, so maxRetries 2 allows one retry: the
     * first failure takes 2 to 1 and retries, the second takes 1 to 0 and stops.
     */
    private int refreshRetryCount = maxRetries;
    private int accessRetryCount = maxRetries;

    /**
     * Lazily creates the shared instance with the application context, so every caller shares the
     * same handler, request models and retry counters.
     */
    public static AccessTokenManager getInstance() {
        if (instance == null) {
            instance = new AccessTokenManager(MyApplication.getAppContext());
        }
        return instance;
    }

    public AccessTokenManager(Context context) {
        this.context = context;
    }

    /**
     * Nothing happens while no positive user id is stored. Example: last update at 100000 s and
     * now 190000 s gives 90000 > 86400, so the refresh token is used; otherwise the access token
     * is checked. A missing timestamp defaults to 0, which always forces a refresh.
     */
    public void refreshTokenIfExpired() {
        if (TokenStore.getInstance(context).getUserId() > 0) {
            long lastUpdateTime = (Long) PreferenceUtil.getValue(context, "last_update_access_token_time", 0L);
            long currentTime = System.currentTimeMillis() / 1000;

            long interval = currentTime - lastUpdateTime;
            if (interval > tokenExpireSeconds) {
                requestRefreshToken(false);
            } else {
                requestAccessToken(false);
            }
        }
    }

    /**
     * Bound to the main looper, so retries and dialogs run on the UI thread whichever thread sends
     * the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8224:
                    // arg1 of 0 changes nothing; -3 starts a new refresh with a reset counter; any
                    // other nonzero value asks the user to log in again.
                    if (msg.arg1 != 0) {
                        if (msg.arg1 == -3) {
                            requestRefreshToken(false);
                        } else {
                            showReloginDialog();
                        }
                    }
                    break;
                case 8225:
                    // 重试检查accessToken
                    if (msg.arg1 == -4) {
                        accessRetryCount--;
                        if (accessRetryCount > 0) {
                            requestAccessToken(true);
                        }
                    }
                    break;
                case 8227:
                    // -1 or -2 end in the relogin dialog; other values besides -4 are ignored.
                    if (msg.arg1 == -1 || msg.arg1 == -2) {
                        showReloginDialog();
                    } else if (msg.arg1 == -4) {
                        // 重试refreshToken
                        refreshRetryCount--;
                        if (refreshRetryCount > 0) {
                            requestRefreshToken(true);
                        }
                    }
                    break;
            }
        }
    };

    private void requestAccessToken(boolean isRetry) {
        // Only a fresh request resets the counter, so a retry chain keeps counting down instead of
        // looping forever.
        if (!isRetry) {
            accessRetryCount = maxRetries;
        }
        int userId = TokenStore.getInstance(context).getUserId();
        String accessToken = TokenStore.getInstance(context).getAccessToken();
        // The model is built once and reused, always wired to the shared handler; user id and
        // token are read from TokenStore at call time.
        if (accessTokenRequest == null) {
            accessTokenRequest = new AccessTokenModel(context, handler);
        }
        accessTokenRequest.checkToken(MyApplication.getRequestQueue(), userId, accessToken);
    }

    public void requestRefreshToken(boolean isRetry) {
        if (!isRetry) {
            refreshRetryCount = maxRetries;
        }
        int userId = TokenStore.getInstance(context).getUserId();
        String refreshToken = TokenStore.getInstance(context).getRefreshToken();
        // Uses its own model instance, separate from the access-token check.
        if (refreshTokenRequest == null) {
            refreshTokenRequest = new AccessTokenModel(context, handler);
        }
        refreshTokenRequest.refreshToken(MyApplication.getRequestQueue(), userId, refreshToken);
    }

    public void showReloginDialog() {
        final Activity activity = MyApplication.getCurrentActivity();
        // Without a current activity nothing is shown and the stored tokens stay; cancelling the
        // dialog also leaves them in place.
        if (activity != null) {
            DialogUtil.showEditDialog(activity, "请重新登录", "确认", new DialogUtil.DialogActionListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    logoutAndRedirect(activity);
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            }).show();
        }
    }

    private void logoutAndRedirect(Activity activity) {
        // Tokens are cleared first so the next screens see a logged-out state; the login screen
        // starts before this activity finishes, and the broadcast with "finishAll" reaches other
        // activities listening for that action.
        TokenStore.getInstance(context).clearToken();
        stopPushService();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("keepLive", true);
        activity.startActivity(intent);
        activity.finish();
        Intent finishIntent = new Intent();
        finishIntent.setAction("android.intent.action.FinishActivity");
        finishIntent.putExtra("finishAll", true);
        activity.sendBroadcast(finishIntent);
    }

    private void stopPushService() {
        // Delivers the close action to PushService through startService rather than stopping it
        // directly.
        Intent intent = new Intent("action_close_mqtt");
        intent.setClass(context, PushService.class);
        context.startService(intent);
    }

    public void handleErrorCode(final int code) {
        // Posting to the handler moves the work onto the main thread for callers on other threads.
        // Every code, handled or not, is recorded as an event such as "code/3".
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 3) {
                    requestRefreshToken(false);
                } else if (code == 1 || code == 2) {
                    //提示要重新登录
                    showReloginDialog();
                }
                StatService.onEvent(context, String.format("code/%d", code),null);
            }
        });

    }
}
