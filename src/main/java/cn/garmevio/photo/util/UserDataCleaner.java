/*
 * On logout, wipes the base_bean preferences file and the DataCache, both through the application
 * context; clearUserData is an alias.
 */
package cn.garmevio.photo.util;

import android.content.Context;

/**
 * 退出登录时清除本地的用户资料与数据缓存
 */
public class UserDataCleaner {

    public static void clean(Context context) {
        context.getApplicationContext().getSharedPreferences("base_bean", Context.MODE_PRIVATE)
                .edit().clear().commit();
        DataCache.get(context.getApplicationContext()).clear();
    }

    public static void clearUserData(Context context) {
        clean(context);
    }
}
