/*
 * Caches a user's profile data in a file cache, keyed by the viewer id and the profile owner's id,
 * reads it back, and warms the image pipeline's disk cache with the avatar images. Saving and
 * loading share one cache directory and the same key scheme. A value saved for a pair of ids is
 * only found with that same pair, in the same order.
 */
package cn.garmevio.photo.ui.user.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.data.model.center.Avatars;
import cn.garmevio.photo.util.DataCache;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 个人主页用户信息的缓存（按查看者和主人两个id保存），以及头像的预加载
 */
public class UserInfoHelper {
    private static final String CACHE_NAME = "user_info";

    /**
     * Viewer id 12 and owner id 34 give the key "12_34". Swapping the ids gives "34_12", which is
     * a different entry.
     */
    private static String key(int userId, int memberId) {
        return userId + "_" + memberId;
    }

    public static void saveUserInfo(Context context, int userId, int memberId, UserInfoSet userInfoSet) {
        if (userInfoSet != null) {
            // Goes through the cache's Serializable overload, which writes with no expiry, so the
            // entry stays until it is removed or the directory is cleared. A null set is ignored
            // and does not overwrite an older entry.
            DataCache.get(context, CACHE_NAME).put(key(userId, memberId), userInfoSet);
        }
    }

    public static UserInfoSet loadUserInfo(Context context, int userId, int memberId) {
        Object cached = DataCache.get(context, CACHE_NAME).getObject(key(userId, memberId));
        // A missing, expired, unreadable or differently typed entry all come back as null.
        return cached instanceof UserInfoSet ? (UserInfoSet) cached : null;
    }

    /**
     * 把各尺寸头像预先下载到磁盘缓存
     */
    public static void prefetchAvatars(UserInfoSet userInfoSet) {
        // Returns quietly when any link of the user-to-avatars chain is null.
        if (userInfoSet == null || userInfoSet.getUser() == null || userInfoSet.getUser().getAvatars() == null) {
            return;
        }
        Avatars avatars = userInfoSet.getUser().getAvatars();
        String[] urls = {avatars.getSize64(), avatars.getSize100(), avatars.getSize165(), avatars.getSize468()};
        for (String url : urls) {
            // Null or empty URLs are skipped. Each remaining size is prefetched separately, with
            // no caller context.
            if (!TextUtils.isEmpty(url)) {
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
            }
        }
    }
}
