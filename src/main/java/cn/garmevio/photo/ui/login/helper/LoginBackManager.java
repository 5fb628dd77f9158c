/*
 * A single shared holder for the login background storage layout. It builds the root, real and
 * temp folder paths under the app's files directory, keeps the background list JSON in a private
 * preferences file, and maps each image URL to a file name with MD5. parseBackList ties these
 * together: it reads the stored list and points each entry at its cached file in the real folder.
 */
package cn.garmevio.photo.ui.login.helper;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.photo.util.Md5Util;
import cn.garmevio.photo.data.model.login.LoginBackBean;
import cn.garmevio.photo.data.parse.BackParse;

import java.io.File;
import java.util.List;

public class LoginBackManager {

    // 资源最外层文件夹
    public static final String FOLDER_ROOT = "rootImagsFolder" + File.separator;
    // 最终展示给用户的真实文件夹
    public static final String FOLDER_REAL = FOLDER_ROOT + "realFolder" + File.separator;
    // 用于放置下载到的缓存的临时性文件夹
    public static final String FOLDER_TEMP = FOLDER_ROOT + "tempFolder" + File.separator;

    // shared_preference
    private static String PREFS_NAME = LoginBackManager.class.getSimpleName() + "backimg";
    private static String KEY_BACK_URL = "background_url";

    private LoginBackManager() {
    }

    public static final LoginBackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the JVM initialises the holder class.
         */
        private static final LoginBackManager INSTANCE = new LoginBackManager();
    }

    // 根文件夹路径
    public String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + FOLDER_ROOT;
    }

    // 临时文件夹路径
    public String getTempPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + FOLDER_TEMP;
    }

    // 真实文件夹路径
    public String getRealPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + FOLDER_REAL;
    }

    public void saveBackUrl(Context context, String backUrl) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_BACK_URL, backUrl);
        // commit writes synchronously, so the stored list is persisted before saveBackUrl returns.
        editor.commit();
    }

    public String getBackUrl(Context context) {
        // Returns an empty string when nothing has been stored yet. BackgroundCacheUpdater
        // compares incoming lists against this value.
        return getPrefs(context).getString(KEY_BACK_URL, "");
    }

    public List<LoginBackBean> getBackList(Context context) {
        // Parses the stored JSON on every call, so each caller gets fresh objects with local photo
        // paths.
        return parseBackList(context);
    }


    public List<LoginBackBean> parseBackList(Context context) {
        List<LoginBackBean> list = BackParse.parseJSON(getBackUrl(context));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            StringBuffer sb = new StringBuffer();
            // Each photo is replaced by a file URI in the real folder, named by toFileName of its
            // original URL. Entries then point at the images BackgroundCacheUpdater downloaded
            // instead of at the network.
            sb.append("file:///").append(context.getFilesDir().getAbsolutePath()).append(FOLDER_REAL).append(toFileName(list.get(i).photo));
            list.get(i).photo = sb.toString();
        }
        return list;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String toFileName(String url) {
        // A given URL always yields the same name, which is how the temp folder, the real folder
        // and parseBackList agree on file names.
        return Md5Util.md5(url);
    }
}
