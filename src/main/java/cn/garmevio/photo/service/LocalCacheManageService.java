/*
 * Runs cache-refresh jobs on a background worker. Each static start method builds an explicit
 * intent for this service, sets one action and starts the service. As an IntentService it handles
 * the queued intents one by one on a worker thread in onHandleIntent and stops itself when the
 * queue is empty. onHandleIntent matches the action and calls one handle method, which passes the
 * work to a helper class. Only the login-background action carries data: a JSON string sent as an
 * intent extra.
 */
package cn.garmevio.photo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.garmevio.photo.analytics.config.loader.ConfigPreloader;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.ui.discover.feed.ActiveTagJumper;
import cn.garmevio.photo.ui.login.account.BackgroundCacheUpdater;
import cn.garmevio.photo.ui.send.tag.DomainIpResolver;

/**
 * 局部更新缓存的service
 */
public class LocalCacheManageService extends IntentService {

    /**
     * Log tag used by the start methods.
     */
    private static final String TAG = LocalCacheManageService.class.getSimpleName();

    // domain to ip
    public static void startDomainToIp(Context context) {
        // The explicit component makes the intent reach this service; the action set next picks
        // the handle method in onHandleIntent.
        Intent intent = new Intent(context, LocalCacheManageService.class);
        intent.setAction(ACTION_DOMAIN_TO_IP);
        context.startService(intent);
        // Logged once the start is requested, not when the work is finished.
        EventLogger.logInfo(TAG, "startActionDomainToIp");
    }

    // json config file
    public static void startJsonConfigFile(Context context) {
        Intent intent = new Intent(context, LocalCacheManageService.class);
        intent.setAction(ACTION_JSON_CONFIG_FILE);
        context.startService(intent);
        EventLogger.logInfo(TAG, "startActionJsonConfigFile");
    }

    // Label Request
    public static void startLabelDetail(Context context) {
        Intent intent = new Intent(context, LocalCacheManageService.class);
        intent.setAction(ACTION_LABEL_DETAIL);
        context.startService(intent);
        EventLogger.logInfo(TAG, "startActionActiveLabel");
    }

    // login background
    public static void startLoginBackground(Context context, String backgroundJson) {
        Intent intent = new Intent(context, LocalCacheManageService.class);
        intent.setAction(ACTION_LOGIN_BACKGROUND);
        // onHandleIntent reads the JSON back under the same extra key.
        intent.putExtra(EXTRA_LOGIN_BACKGROUND_JSON, backgroundJson);
        context.startService(intent);
        EventLogger.logInfo(TAG, "startActionLoginBackgroun");
    }

    public static void startClearOldLoginBackground(Context context) {
        Intent intent = new Intent(context, LocalCacheManageService.class);
        intent.setAction(ACTION_CLEAR_OLD_LOGIN_BACKGROUND);
        context.startService(intent);
        EventLogger.logInfo(TAG, "startActionClearOldLoginBackgroun");
    }

    /**
     * The actions are compared with equals, so a starter and the dispatcher must use exactly the
     * same string; any other action does nothing.
     */
    private static final String ACTION_DOMAIN_TO_IP = "cn.garmevio.photo.service.action.domainToIp";

    private static final String ACTION_JSON_CONFIG_FILE = "cn.garmevio.photo.service.action.jsonConfigFile";
    private static final String ACTION_LABEL_DETAIL = "cn.garmevio.photo.service.action.labelDetail";
    private static final String ACTION_LOGIN_BACKGROUND = "cn.garmevio.photo.service.action.loginBackground";
    /**
     * Begins with the text of ACTION_LOGIN_BACKGROUND, but the exact equals comparison keeps the
     * two actions separate.
     */
    private static final String ACTION_CLEAR_OLD_LOGIN_BACKGROUND = "cn.garmevio.photo.service.action.loginBackground.clear.old";

    private static final String EXTRA_LOGIN_BACKGROUND_JSON = "cn.garmevio.photo.service.extra.login.background.json";

    public LocalCacheManageService() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("LocalCacheManageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {

            final String action = intent.getAction();
            // This runs on the worker thread, so each handle method may block without holding up
            // the UI thread.
            if (ACTION_DOMAIN_TO_IP.equals(action)) {
                handleDomainToIp();
            } else if (ACTION_JSON_CONFIG_FILE.equals(action)) {
                handleJsonConfigFile();
            } else if (ACTION_LABEL_DETAIL.equals(action)) {
                handleLabelDetail();
            } else if (ACTION_LOGIN_BACKGROUND.equals(action)) {
                // A missing extra gives null, which handleLoginBackground treats like an empty
                // string.
                final String backgroundJson = intent.getStringExtra(EXTRA_LOGIN_BACKGROUND_JSON);
                handleLoginBackground(backgroundJson);
            } else if (ACTION_CLEAR_OLD_LOGIN_BACKGROUND.equals(action)) {
                handleClearOldLoginBackground();
            }
        }
    }

    /**
     * Each request creates a new resolver with this service as context and asks it to prefetch the
     * upload domain.
     */
    private void handleDomainToIp() {
        DomainIpResolver domainIpResolver = DomainIpResolver.create(this);
        domainIpResolver.prefetchUploadDomain();
    }

    /**
     * Passes this service as the context for preloading every config file.
     */
    private void handleJsonConfigFile() {
        ConfigPreloader.preloadAll(this);
    }

    /**
     * A new jumper is made for every request, so no state is kept between intents.
     */
    private void handleLabelDetail() {
        ActiveTagJumper activeTagJumper = new ActiveTagJumper(this);
        activeTagJumper.requestTagList();
    }

    private void handleLoginBackground(String backgroundJson) {
        // A null or empty JSON string skips the refresh entirely.
        if(!TextUtils.isEmpty(backgroundJson)){
            BackgroundCacheUpdater bcu = new BackgroundCacheUpdater(this);
            bcu.refresh(backgroundJson);
        }
    }

    /**
     * Creates its own updater just to clear the temp folder; the refresh path is not involved.
     */
    private void handleClearOldLoginBackground() {
        BackgroundCacheUpdater bcu = new BackgroundCacheUpdater(this);
        bcu.clearTempFolder();
    }
}
