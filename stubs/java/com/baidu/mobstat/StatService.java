package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the Baidu Mobile Stat SDK (a statistics service that can't be had here).
 * It sends nothing: events and page views only go to the log when debug is on.
 */
public class StatService {
    private static final String TAG = "StatService";
    private static boolean debugOn;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (debugOn) Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onPageStart(Context context, String pageName) {
        if (debugOn) Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        if (debugOn) Log.d(TAG, "page end " + pageName);
    }

    /** The real SDK adds its JS interface and wraps the client; here the page keeps its client. */
    public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
