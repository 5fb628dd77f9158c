/*
 * Holds the current user's id, access token, refresh token and expiry in memory, mirrored in the
 * private "app_token_certific" preferences. The singleton loads the stored values once when it is
 * built. After that, getters read only the in-memory copy, while saveToken and clearToken update
 * both the preferences and the fields. startVisitorLogin opens LoginActivity in visitor mode for a
 * result.
 */
package cn.garmevio.photo.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.TokenBean;

public class TokenStore {
    private static TokenStore instance = null;
    private Context context;
    private int userId;
    private String accessToken;
    private String refreshToken;
    private long expireTime;

    public static TokenStore getInstance() {
        return getInstance(MyApplication.getAppContext());
    }

    /**
     * The context passed on the first call is kept for the life of the singleton; contexts passed
     * later are ignored.
     */
    public static TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context);
        }
        return instance;
    }

    public TokenStore(Context context) {
        this.context = context;
        loadToken();
    }

    /**
     * 判断是否已经登录
     */
    public boolean isTokenValid() {
        // The refresh token and expiry time are not part of this check.
        return userId > 0 && !TextUtils.isEmpty(accessToken);
    }

    /**
     * 判断给定的userId和现在的userId是否一致，即登录用户一致
     */
    public boolean isCurrentUser(int userId) {
        // Requiring a positive id means 0, the value after clearing, never counts as a match.
        return userId > 0 && userId == this.userId;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public TokenBean toTokenBean() {
        // Returns null unless isTokenValid holds, so callers must handle null.
        TokenBean tokenBean = null;
        if (isTokenValid()) {
            tokenBean = new TokenBean();
            tokenBean.setUser_id(userId);
            tokenBean.setAccess_token(accessToken);
            tokenBean.setRefresh_token(refreshToken);
            tokenBean.setExpire_time(expireTime);
        }
        return tokenBean;
    }

    /**
     * 保存token
     */
    public boolean saveToken(int userId, String accessToken, String refreshToken, long expireTime) {
        boolean isSuccess = false;
        // All four values must be usable. For example, an expireTime of 0 or an empty refresh
        // token stores nothing, returns false and keeps the previous token.
        if (userId > 0 &&
                !TextUtils.isEmpty(accessToken) &&
                !TextUtils.isEmpty(refreshToken) &&
                expireTime > 0) {
            SharedPreferences sp = context.getSharedPreferences("app_token_certific", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("user_id", userId);
            ed.putString("access_token", accessToken);
            ed.putString("refresh_token", refreshToken);
            ed.putLong("expire_time", expireTime);
            ed.commit();

            // The fields change only after the commit, keeping memory in step with what was
            // written.
            this.userId = userId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expireTime = expireTime;
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 清除本地存储的token信息
     */
    public void clearToken() {
        clearPrefs();
        // The reset values match loadToken's defaults, so isTokenValid becomes false right away.
        this.userId = 0;
        this.accessToken = null;
        this.refreshToken = null;
        this.expireTime = 0;
    }

    /**
     * 游客登录
     */
    public static void startVisitorLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isVisitorLogin", true);
        ((Activity) context).startActivityForResult(intent,3);
        ((Activity) context).overridePendingTransition(R.anim.pop_bottom_in, 0);
    }

    /**
     * 移除保存的信息
     */
    private boolean clearPrefs() {
        SharedPreferences sp = context.getSharedPreferences("app_token_certific", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // clear() removes every key in this preferences file, not just the four token keys, and
        // the method always returns true.
        ed.clear();
        ed.commit();
        return true;
    }

    /**
     * 获取token
     */
    private void loadToken() {
        SharedPreferences sp = context.getSharedPreferences("app_token_certific", Context.MODE_PRIVATE);
        // Missing keys fall back to 0 and null, so an empty store reads as logged out.
        this.userId = sp.getInt("user_id", 0);
        this.accessToken = sp.getString("access_token", null);
        this.refreshToken = sp.getString("refresh_token", null);
        this.expireTime = sp.getLong("expire_time", 0);
    }
}
