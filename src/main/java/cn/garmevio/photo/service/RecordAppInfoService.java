/*
 * An IntentService with one action: startSaveToken queues an intent, and on the worker thread
 * onHandleIntent matches the action and has a new TokenSaver save the token.
 */
package cn.garmevio.photo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.photo.ui.login.account.TokenSaver;

public class RecordAppInfoService extends IntentService {

    public static void startSaveToken(Context context) {
        Intent intent = new Intent(context, RecordAppInfoService.class);
        intent.setAction(ACTION_saveToken);
        context.startService(intent);
    }

    private static final String ACTION_saveToken = "cn.garmevio.photo.service.action.saveToken";

    public RecordAppInfoService() {
        super("RecordAppInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_saveToken.equals(action)) {
                handleSaveToken();
            }
        }
    }

    private void handleSaveToken() {
        // A new TokenSaver is made for each request, so nothing carries over between intents.
        TokenSaver tokenSaver = new TokenSaver();
        tokenSaver.saveToken();
    }

}
