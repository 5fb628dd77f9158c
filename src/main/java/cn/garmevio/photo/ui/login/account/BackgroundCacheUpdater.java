/*
 * Keeps the locally cached login wallpapers in step with the URL list string sent by the server.
 * refresh compares that string with the one stored by LoginBackManager and downloads every image
 * into the temp folder. Only when all downloads succeed does it copy them into the real folder,
 * store the new string and broadcast a refresh-success action. Downloads use the blocking OkHttp
 * execute call, so refresh must run off the main thread. clearOldImages separately prunes files in
 * the real folder that the stored list does not name.
 */
package cn.garmevio.photo.ui.login.account;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.login.LoginBackBean;
import cn.garmevio.photo.data.parse.BackParse;
import cn.garmevio.photo.ui.login.helper.LoginBackManager;
import cn.garmevio.photo.util.FileUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录页背景图采用地址列表的形式从服务器拉取（app在要展示壁纸的时候，是依次按照该地址列表拉取对应的图片进行展示）
 * <p>
 * 这里更新背景图的做法是，将最新的地址列表与本地缓存的背景图列表进行对比，如果一致，则不需要更新。
 * 如果不一致，会将所有壁纸下载到临时文件夹，待到全部下载完成且下载过程中没有出现问题时，将这些下载的新文件复制到真实展示的文件夹内，并清空临时文件夹
 * <p>
 * 这其中的文件夹分为3个：
 * 1. root文件夹：为最外层文件夹
 * 2. real文件夹：用于存放真实在用的文件。
 * 3. temp文件夹：用于存放网络中下载的文件。
 * 以上3个文件夹的路径以程序内部存储的files路径为前缀。
 */

public class BackgroundCacheUpdater {

    private Context context;

    public BackgroundCacheUpdater(Context context) {
        this.context = context;
    }

    /**
     * 刷新或者不刷新缓存的壁纸
     */
    public void refresh(String recentBackUrlListString) {
        // An unchanged string skips all work. An empty parsed list also leaves the cache and the
        // stored string untouched.
        if (isChanged(recentBackUrlListString)) {
            List<LoginBackBean> lastestBacks = BackParse.parseJSON(recentBackUrlListString);
            if (!lastestBacks.isEmpty()) {
                updateCache(lastestBacks, recentBackUrlListString);
            }
        }
    }

    private boolean isChanged(String recentBackUrlListString) {
        // Compares the raw strings, so any change in the JSON text, even a reordering, counts as a
        // change and triggers a full download.
        return !recentBackUrlListString.equals(LoginBackManager.getInstance().getBackUrl(context));
    }

    // 下载全部的资源，如果全部下载成功，则暴力替换原本的壁纸，否则直接删除
    private void updateCache(List<LoginBackBean> backs, String recentBackUrlListString) {
        // 统计下载成功的数量，如果等于需要下载的文件总数，则进行下一步
        String path = LoginBackManager.getInstance().getRootPath(context);
        String pathReal = LoginBackManager.getInstance().getRealPath(context);
        String pathTemp = LoginBackManager.getInstance().getTempPath(context);
        FileUtils.ensureDir(path);
        FileUtils.ensureDir(pathReal);
        FileUtils.ensureDir(pathTemp);
        // For example, with 4 images and one failed download, totalSuccess is 3. The temp folder
        // is then cleared, and the real folder and the stored list stay as they were.
        int totalSuccess = 0;
        int size = backs.size();
        for (int i = 0; i < size; i++) {
            // The file name is the MD5 of the URL, the same name parseBackList later builds, so
            // each URL maps to one file in both folders.
            String filename = LoginBackManager.getInstance().toFileName(backs.get(i).photo);
            if (downloadImage(backs.get(i).photo, pathTemp, filename)) {
                totalSuccess++;
            }
        }
        if (totalSuccess < size) {
            clearTempFolder();
            return;
        }
        //将temp内的文件移动到real文件夹，并将temp文件夹下的内容全部删除
        moveIntoPlace(backs, recentBackUrlListString);
    }

    // 下载单张壁纸
    private boolean downloadImage(String url, String destFileDir, String destFileName) {
        try {
            okhttp3.Response response = OkHttpUtils.get().url(url).build().execute();
            if (!response.isSuccessful()) {
                // The body is closed before returning so the connection is released.
                response.body().close();
                return false;
            }
            // A download counts only if FileUtils reports that the stream was written.
            return FileUtils.writeStreamToFile(response.body().byteStream(), destFileDir, destFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 删除temp文件夹内的文件
    public void clearTempFolder() {
        FileUtils.deleteFilesOnExit(LoginBackManager.getInstance().getTempPath(context));
    }

    // 将temp文件夹内的文件复制到real文件夹内
    private void moveIntoPlace(List<LoginBackBean> backs, String recentBackUrlListString) {

        if (TextUtils.isEmpty(recentBackUrlListString)) {
            clearTempFolder();
            return;
        }

        String pathReal = LoginBackManager.getInstance().getRealPath(context);
        String pathTemp = LoginBackManager.getInstance().getTempPath(context);

        for (int i = 0; i < backs.size(); i++) {
            String fileName = LoginBackManager.getInstance().toFileName(backs.get(i).photo);
            File source = FileUtils.getOrCreateFile(pathTemp, fileName);
            File target = FileUtils.getOrCreateFile(pathReal, fileName);
            // If either file can't be obtained, copying stops and the temp folder is cleared.
            // Files already copied stay in the real folder, but the stored list is not updated.
            if (source == null || target == null) {
                clearTempFolder();
                return;
            }
            FileUtils.copyFile(source, target);
        }
        //更新配置文件里面存储的数据
        LoginBackManager.getInstance().saveBackUrl(MyApplication.getAppContext(), recentBackUrlListString);

        //发送更新成功的消息
        Intent getDataIntent = new Intent();
        // Delivered only inside this app through LocalBroadcastManager.
        getDataIntent.setAction("action.login.background.refresh.success");
        LocalBroadcastManager.getInstance(context).sendBroadcast(getDataIntent);
        //清空临时文件
        FileUtils.deleteFilesOnExit(pathTemp);

    }

    // 清除real文件夹内除当前壁纸列表以外的全部文件
    public void clearOldImages() {
        // Uses the stored list, so after a successful refresh only the current wallpapers are
        // kept. Their names are the MD5 file names written by updateCache.
        List<LoginBackBean> backs = BackParse.parseJSON(LoginBackManager.getInstance().getBackUrl(context));
        List<String> exceptions = new ArrayList<>();// 白名单
        for (int i = 0; i < backs.size(); i++) {
            exceptions.add(LoginBackManager.getInstance().toFileName(backs.get(i).photo));// 加入壁纸名称
        }
        String cacheFolder = LoginBackManager.getInstance().getRealPath(context);
        try {
            // Any exception from the deletion is printed and ignored.
            FileUtils.deleteFilesExcept(cacheFolder, exceptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
