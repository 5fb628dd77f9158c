/*
 * Caches the user's nickname, id, avatar and follow value in memory and in the private "base_bean"
 * preferences. The singleton loads the stored values once when it is built. Each save updates the
 * fields first and then commits them to preferences. Only the avatar has a getter.
 */
package cn.garmevio.photo.ui.login;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.photo.MyApplication;

public class UserInfoStore {
    private static UserInfoStore instance;
    private Context context;
    private String avatar;
    private String nickname;
    private int userId;
    private int follow;

    /**
     * Leaves the context unset, so the save methods can only work on an instance from the other
     * constructor; getInstance always uses that one.
     */
    public UserInfoStore() {
    }

    public UserInfoStore(Context context) {
        this.context = context;
        loadUserInfo();
    }

    public static UserInfoStore getInstance() {
        return getInstance(MyApplication.getAppContext());
    }

    public static UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }

    /**
     * 保存用户头像
     */
    public void saveAvatar(String url) {
        this.avatar = url;
        // Only the avatar key is rewritten; the other stored values keep what was last saved.
        SharedPreferences sp = context.getSharedPreferences("base_bean", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("user_avatar", avatar);
        ed.commit();
    }

    /**
     * 保存用户信息
     *
     */
    public void saveUserInfo(String name, int user_id, String avatar, int follow){
        this.nickname = name;
        this.userId = user_id;
        this.avatar = avatar;
        this.follow = follow;
        // All four keys go out in one synchronous commit. This "user_id" lives in a separate file
        // from TokenStore's key of the same name.
        SharedPreferences sp = context.getSharedPreferences("base_bean", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("user_nickname", nickname);
        ed.putInt("user_id", userId);
        ed.putString("user_avatar", avatar);
        ed.putInt("user_follow", follow);
        ed.commit();
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        SharedPreferences sp = context.getSharedPreferences("base_bean", Context.MODE_PRIVATE);
        // Missing keys fall back to null and 0.
        nickname = sp.getString("user_nickname", null);
        userId = sp.getInt("user_id", 0);
        avatar = sp.getString("user_avatar", null);
        follow = sp.getInt("user_follow", 0);
    }

    public String getAvatar() {
        return avatar;
    }
}
