/*
 * Asks the server whether a newer version exists and, when one does, shows a confirm dialog whose
 * confirm path checks storage permission and starts UpdateService with the package name and url.
 * checkUpdate sends the installed version name, and onCheckResult compares it with the reply's
 * info.version and records the version in UpdateRemindStore. The dialog's confirm then calls
 * requestDownload. appName and appUrl are set only by onCheckResult and read by startDownload, so
 * startDownload does nothing until a check has produced an update. manual decides whether failures
 * and the up-to-date case show a toast and whether an already-reminded version is offered again.
 */
package cn.garmevio.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.service.UpdateService;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.util.PocoUtils;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.util.UpdateRemindStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查新版本：有新版本时询问用户，同意后（取得存储权限）由 UpdateService 下载安装包。
 */
public class AppUpdater {
    private static final String CHECK_URL = "http://api.example/mobile/v3.0/app/check_update.php";

    private Activity activity;
    private boolean manual; // 用户手动检查时总是提示，自动检查时同一版本只提示一次
    private String appName;
    /**
     * Set together from the reply just before the dialog appears; null until then, which
     * startDownload treats as nothing to download.
     */
    private String appUrl;

    public AppUpdater(Activity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
    }

    public void checkUpdate() {
        Map<String, Object> params = new HashMap<>();
        // The installed version name goes out as the version parameter; the listener runs on the
        // main thread through the queue's default delivery, which the dialog needs.
        params.put("version", PocoUtils.getAppVersionName(activity));
        RequestHelper.get(CHECK_URL, MyApplication.getRequestQueue(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onCheckResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are silent for automatic checks; only a manual check reports
                // them.
                if (manual) {
                    ToastUtil.getInstance().show("检查更新失败");
                }
            }
        }, params);
    }

    private void onCheckResult(String response) {
        try {
            // A reply without an info object or without info.version throws JSONException and ends
            // in the catch below.
            JSONObject info = new JSONObject(response).getJSONObject("info");
            String version = info.getString("version");
            String current = PocoUtils.getAppVersionName(activity);
            // A compareVersions result of zero or less counts as no newer version; only a manual
            // check says so with a toast.
            if (PocoUtils.compareVersions(version, current) <= 0) {
                if (manual) {
                    ToastUtil.getInstance().show("已是最新版本");
                }
                return;
            }
            UpdateRemindStore remindStore = new UpdateRemindStore(activity);
            // An automatic check stays silent for a version already recorded, while a manual check
            // offers it again.
            if (!manual && remindStore.isShown(version)) {
                return;
            }
            // Recorded before the name and url are read and before the dialog shows, so a
            // dismissed dialog or a reply missing url still counts as reminded for later automatic
            // checks.
            remindStore.markShown(version);
            // Without a name in the reply the file name falls back to photo_ plus the version,
            // e.g. photo_3.1 for version 3.1.
            appName = info.optString("name", "photo_" + version);
            // url is required: getString throws when it is absent, which skips the dialog.
            appUrl = info.getString("url");
            DialogUtil.showConfirmDialog(activity, "发现新版本 " + version + "\n" + info.optString("desc"),
                    "立即更新", "以后再说", new DialogUtil.DialogActionListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                            requestDownload();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (JSONException e) {
            // Any parse failure, including a missing url, lands here.
            e.printStackTrace();
            if (manual) {
                ToastUtil.getInstance().show("检查更新失败");
            }
        }
    }

    private void requestDownload() {
        // With the permission already granted the download starts at once; otherwise the activity
        // has to call startDownload itself when the grant arrives.
        if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload();
        } else {
            // 授权结果回到 Activity 的 onPermissionsGranted，请求码 12
            PermissionUtils.requestPermissions(activity, activity.getString(R.string.permissions_sd), 12,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Public so the activity can resume the flow after the permission grant; it returns early
     * while no update info is held or while UpdateService.running is set, so repeated calls in
     * that state start nothing.
     */
    public void startDownload() {
        if (appUrl == null || UpdateService.running) {
            return;
        }
        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("app_url", appUrl);
        activity.startService(intent);
    }
}
