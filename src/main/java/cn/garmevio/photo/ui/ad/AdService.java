/*
 * Runs ad updates and statistics reports off the main thread as an IntentService. Each public
 * static helper builds an explicit intent for this service with one action string, adds a URL-list
 * extra for the show and click counts, and starts the service. onHandleIntent receives the intents
 * one at a time on the service's worker thread and routes each action to a handler. The handler
 * creates a new BootAdManager, BlogAdMananger or UserIpManager and calls one method on it, so
 * nothing is kept in the service between intents.
 */
package cn.garmevio.photo.ui.ad;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.photo.ui.ad.blogad.BlogAdMananger;
import cn.garmevio.photo.ui.ad.pocoad.BootAdManager;
import cn.garmevio.photo.ui.ad.util.UserIpManager;

import java.util.ArrayList;
import java.util.List;

public class AdService extends IntentService {

    private final static String BLOG_DETAIL_UPDATE = "BLOG_DETAIL_UPDATE";
    private final static String BLOG_DETAIL_SHOW_COUNT = "BLOG_DETAIL_SHOW_COUNT";
    /**
     * The constant's name and its value differ. Dispatch matches on the value
     * "BLOG_DETAIL_CLICK_COUNT", which tjBlogDetailClickCount sets through this same constant, so
     * the pair stays consistent.
     */
    private final static String BLOG_CLICK_COUNT = "BLOG_DETAIL_CLICK_COUNT";
    private final static String BLOG_DETAIL_APP_OPEN = "BLOG_DETAIL_APP_OPEN";
    private final static String UPDATE_IP = "UPDATE_IP";
    private final static String BOOT_UPDATE = "BOOT_UPDATE";
    private final static String BOOT_SHOW_COUNT = "BOOT_SHOW_COUNT";
    /**
     * Extra keys pair with actions: each count action reads its URL list only from its own key. A
     * helper and its handler must use the same key, or the handler receives null.
     */
    private final static String BOOT_SHOW_COUNT_URL = "BOOT_SHOW_COUNT_URL";
    private final static String BOOT_CLICK_COUNT = "BOOT_CLICK_COUNT";
    private final static String BOOT_CLICK_COUNT_URL = "BOOT_CLICK_COUNT_URL";
    private final static String BOOT_APP_OPEN = "BOOT_APP_OPEN";
    private final static String BLOG_DETAIL_SHOW_COUNT_URL = "BLOG_DETAIL_SHOW_COUNT_URL";
    private final static String BLOG_CLICK_COUNT_URL = "BLOG_CLICK_COUNT_URL";
    private static final String TAG = AdService.class.getSimpleName();

    public AdService() {
        // IntentService uses this name for the worker thread it creates.
        super("AdService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            // The IP, boot and blog checks are three separate if chains. Every action string is
            // distinct, though, so an intent triggers at most one handler, and an unknown action
            // triggers none.
            if (UPDATE_IP.equals(action)) {
                handleIP();
            }

            if (BOOT_UPDATE.equals(action)) {
                handleBoot();
            } else if (BOOT_SHOW_COUNT.equals(action)) {
                // getStringArrayListExtra returns null when the extra is missing, and that null is
                // passed on to the manager unchanged.
                List<String> urls = intent.getStringArrayListExtra(BOOT_SHOW_COUNT_URL);
                handleBootShowCount(urls);
            } else if (BOOT_APP_OPEN.equals(action)) {
                handleBootAppOpen();
            } else if (BOOT_CLICK_COUNT.equals(action)) {
                List<String> urls = intent.getStringArrayListExtra(BOOT_CLICK_COUNT_URL);
                handleBootClickCount(urls);
            }

            if (BLOG_DETAIL_UPDATE.equals(action)) {
                handleBlogDetail();
            } else if (BLOG_DETAIL_SHOW_COUNT.equals(action)) {
                ArrayList<String> urls = intent.getStringArrayListExtra(BLOG_DETAIL_SHOW_COUNT_URL);
                handleBlogDetailShowCount(urls);
            } else if (BLOG_DETAIL_APP_OPEN.equals(action)) {
                handleBlogDetailAppOpen();
            } else if (BLOG_CLICK_COUNT.equals(action)) {
                ArrayList<String> urls = intent.getStringArrayListExtra(BLOG_CLICK_COUNT_URL);
                handleBlogClickCount(urls);
            }
        }
    }
    
    public static void updateUserIp(Context context) {
        // The explicit component means only this service handles the action. startService returns
        // immediately, and onHandleIntent runs later on the worker thread.
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(UPDATE_IP);
        context.startService(intent);
    }

    public static void updateBootAd(Context context) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BOOT_UPDATE);
        context.startService(intent);
    }

    public static void tjBootAppOpen(Context context) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BOOT_APP_OPEN);
        context.startService(intent);
    }

    public static void tjBootAdShowCount(Context context, ArrayList<String> urls) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BOOT_SHOW_COUNT);
        // The caller's list becomes the payload that onHandleIntent reads back under the same key
        // for handleBootShowCount.
        intent.putStringArrayListExtra(BOOT_SHOW_COUNT_URL, urls);
        context.startService(intent);
    }

    public static void tjBootAdClickCount(Context context, ArrayList<String> urls) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BOOT_CLICK_COUNT);
        intent.putStringArrayListExtra(BOOT_CLICK_COUNT_URL, urls);
        context.startService(intent);
    }


    public static void updateBlogDetailAd(Context context) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BLOG_DETAIL_UPDATE);
        context.startService(intent);
    }


    public static void tjBlogDetailAppOpen(Context context) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BLOG_DETAIL_APP_OPEN);
        context.startService(intent);
    }

    public static void tjBlogDetailShowCount(Context context, ArrayList<String> urls) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BLOG_DETAIL_SHOW_COUNT);
        // Written under the blog show key, which is the same key the BLOG_DETAIL_SHOW_COUNT branch
        // reads.
        intent.putStringArrayListExtra(BLOG_DETAIL_SHOW_COUNT_URL, urls);
        context.startService(intent);
    }

    public static void tjBlogDetailClickCount(Context context, ArrayList<String> urls) {
        final Intent intent = new Intent(context, AdService.class);
        intent.setAction(BLOG_CLICK_COUNT);
        intent.putStringArrayListExtra(BLOG_CLICK_COUNT_URL, urls);
        context.startService(intent);
    }

    private void handleIP() {
        UserIpManager manager = new UserIpManager();
        manager.updateIP();
    }

    private void handleBoot() {
        // Handlers share no manager instance; each intent gets a new one, so a manager's state
        // lasts only for that single call.
        BootAdManager manager = new BootAdManager();
        manager.updateBootAd();
    }

    private void handleBootAppOpen() {
        BootAdManager manager = new BootAdManager();
        manager.tjAppOpen();
    }

    private void handleBootShowCount(List<String> urls) {
        BootAdManager manager = new BootAdManager();
        manager.tjShowCount(urls);
    }

    private void handleBootClickCount(List<String> urls) {
        BootAdManager manager = new BootAdManager();
        manager.tjClickCount(urls);
    }

    private void handleBlogDetail() {
        BlogAdMananger manager = new BlogAdMananger();
        manager.updateBlogDetailAd();
    }

    private void handleBlogDetailShowCount(ArrayList<String> urls) {
        BlogAdMananger manager = new BlogAdMananger();
        // The list may be null if the intent carried no extra, as described at the dispatch.
        manager.tjShowCount(urls);
    }

    private void handleBlogClickCount(ArrayList<String> urls) {
        BlogAdMananger manager = new BlogAdMananger();
        manager.tjClickCount(urls);
    }

    private void handleBlogDetailAppOpen() {
        BlogAdMananger manager = new BlogAdMananger();
        manager.tjAppOpen();
    }
}
