/*
 * Checks runtime permissions, requests them, and sorts the results into granted and denied lists
 * for a PermissionCallback. A request first shows an explanation dialog when the system asks for
 * one. System results arrive in the activity, not here, so they reach the callback only when they
 * are passed to onRequestPermissionsResult or one of its aliases. Cancelling the explanation
 * dialog calls that method directly with every permission denied, so both paths end in the same
 * callbacks. showSettingsDialog sends the user to the app's system settings page.
 */
package cn.garmevio.photo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查、申请（必要时先说明理由），结果分发给 PermissionCallback
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // An empty list counts as all granted.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String perm) {
        return hasPermissions(context, perm);
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // The dialog is shown if any one permission needs an explanation, even when the others
            // do not.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            // With no explanation needed, which includes the first request and after "don't ask
            // again", the system dialog opens at once.
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling builds an all-denied result, so callers see a denial without
                        // the system dialog ever showing.
                        int[] results = new int[perms.length];
                        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                        // The activity gets the callbacks only if it implements
                        // PermissionCallback.
                        onRequestPermissionsResult(requestCode, perms, results, activity);
                    }
                })
                .show();
    }

    public static void requestPermission(Activity activity, String rationale, int requestCode, String... perms) {
        requestPermissions(activity, rationale, requestCode, perms);
    }

    /** 把申请结果分成允许与拒绝两组，交给 receiver 的回调 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Pairs entries by index, so grantResults must be at least as long as permissions.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // The results are split even for a receiver that is not a PermissionCallback, but nothing
        // is delivered to it.
        if (!(receiver instanceof PermissionCallback)) {
            return;
        }
        PermissionCallback callback = (PermissionCallback) receiver;
        // Granted permissions are reported before denied ones. With CAMERA granted and
        // RECORD_AUDIO denied, both methods run in that order. Empty arrays produce no call at
        // all.
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                              Object receiver) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);
    }

    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                               Object receiver) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);
    }

    /** 权限被拒后提示去系统设置里打开 */
    public static void showSettingsDialog(final Activity activity, String rationale, int positiveRes,
                                          int negativeRes, List<String> perms) {
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in the system settings, where the user can
                        // turn permissions on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeRes, null)
                .show();
    }
}
