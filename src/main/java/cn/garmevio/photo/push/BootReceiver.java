/*
 * Starts PushService with the "action_start_mqtt" action and the stored user id in "intent_pocoid"
 * on every broadcast it receives, without checking the intent's action; any exception while doing
 * so is printed and swallowed.
 */
package cn.garmevio.photo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.photo.ui.login.TokenStore;

public class BootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent stickyIntent = new Intent(context, PushService.class);
            stickyIntent.setAction("action_start_mqtt");
            stickyIntent.putExtra("intent_pocoid", TokenStore.getInstance().getUserId());
            context.startService(stickyIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
