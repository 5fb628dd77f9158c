/*
 * Shows a prompt inviting the user to enable push notifications, rationed per user through values
 * kept in NotifyRecordStore. The constructor builds the dialog once, showGuideIfNeeded decides
 * whether to show it, and the confirm button opens PushNotificationActivity.
 */
package cn.garmevio.photo.ui.more.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.garmevio.photo.R;
import cn.garmevio.photo.core.storage.prefs.NotifyRecordStore;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.more.PushNotificationActivity;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.TimeUtils;

public class PushNotifyGuide {

    private Activity activity;
    private NotifyRecordStore settingsStore;
    private Dialog guideDialog;
    public PushNotifyGuide(Activity activity) {
        this.activity = activity;
        settingsStore = new NotifyRecordStore(activity);
        guideDialog = DialogUtil.showConfirmDialog(this.activity, "开启系统通知", "为你推荐精彩作品，摄影资讯技巧", "去开启","暂时不要", new DialogUtil.DialogActionListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                openPushSettings();
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public void showGuideIfNeeded() {
        //每天最多提示一次，累计提示3次后不再提示。
        long userId = TokenStore.getInstance(activity).getUserId();
        // The stored last-tip time is rewritten on every new day, before the count is checked, so
        // it keeps moving even after the cap is reached.
        boolean sameDay = TimeUtils.isSameDay(settingsStore.getLastTipTime(userId));
        if (!sameDay) {
            settingsStore.setLastTipTime(userId, System.currentTimeMillis());
            int count = settingsStore.getTipCount(userId);
            // With a stored count of 2 the dialog shows and the count becomes 3; from then on this
            // check fails and the dialog never shows again for that user.
            if (count < 3) {
                settingsStore.setTipCount(userId, count + 1);
                guideDialog.show();
            }
        }
    }

    private void openPushSettings() {
        Intent intent = new Intent(activity ,PushNotificationActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
