/*
 * Creates AlertDialog builders themed with a Holo dialog style on API 11 and above, or with the
 * older Theme_Dialog otherwise, and makes each builder non-cancelable. The Holo style ids are
 * looked up by reflection on android.R.style, so any lookup failure falls back to Theme_Dialog.
 */
package com.gardenix.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;

/**
 * 创建对话框，3.0及以上系统使用Holo主题
 */
public class DialogUtils {

    private static int getDialogTheme(boolean holoTheme) {

        int holoLightDialog = 0;
        int holoDialog = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//for 3.0 level

            try {
                // Both fields must resolve. If either getField throws, the catch leaves both ids
                // at 0, which selects the fallback below.
                Field local_other_holo = android.R.style.class.getField("Theme_Holo_Light_Dialog");
                Field local_holo = android.R.style.class.getField("Theme_Holo_Dialog");
                if (local_other_holo != null && local_holo != null) {
                    holoLightDialog = local_other_holo.getInt(null);

                    holoDialog = local_holo.getInt(null);
                }
            } catch (Exception e) {
                PLog.out("getDialogTheme Exception at com.gardenix.utils.DialogUtils");
            }
        }

        int v = android.R.style.Theme_Dialog;
        // Holo is used only when both ids were read as positive values. holoTheme true picks the
        // dark Holo dialog and false picks the light one.
        if (holoLightDialog > 0 && holoDialog > 0) {
            v = holoTheme ? holoDialog : holoLightDialog;
        }

        return v;
    }

    public static AlertDialog.Builder getAlertDialog(Context ctx) {

        // Defaults to the light Holo style where Holo is available.
        return getAlertDialog(ctx, false);
    }

    public static AlertDialog.Builder getAlertDialog(Context ctx, boolean holoTheme) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx,
                getDialogTheme(holoTheme)));

        // Dialogs from this builder cannot be dismissed with back unless the caller later calls
        // setCancelable(true).
        if (builder != null)
            builder.setCancelable(false);

        return builder;
    }


}
