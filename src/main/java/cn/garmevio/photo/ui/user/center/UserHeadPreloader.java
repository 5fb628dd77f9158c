/*
 * Stores a profile header JSON string in a DataCache for five minutes, keyed by the MD5 of the
 * profile URL, "head" and the member id.
 */
package cn.garmevio.photo.ui.user.center;

import android.content.Context;

import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.Md5Util;

public class UserHeadPreloader {
    /**
     * 预取用户头部
     *
     * @param context
     * @param jsonString json格式的头部数据
     */
    public static void preloadHeadImage(Context context, String jsonString, long memberId) {
        String headUrl = "http://service.example/mobile/v3.0/user/profile.php";
        String key = Md5Util.md5(headUrl + "/" + "head" + "/" + memberId);
        DataCache cache = DataCache.open(context, key);
        // Any earlier entry under this key is cleared before the new string is written.
        cache.clear();

        int headExpireSeconds = 5 * 60;
        cache.write(key, jsonString, headExpireSeconds);
    }
}
