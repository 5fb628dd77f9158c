/*
 * Receives batches of messages from page JavaScript through fetchQueue and replays each one on the
 * main thread to the registered MessageHandler as a handler name, data object and callback id.
 * fetchQueue is exposed to JavaScript by @JavascriptInterface, and WebView calls such methods on a
 * background thread, which is why every message is posted to mainHandler rather than handled in
 * place.
 */
package cn.garmevio.photo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页与 App 的 JS 桥：网页把消息放进队列后跳转 wvjbscheme://__WVJB_QUEUE_MESSAGE__，
 * App 执行 PocoWebViewJavascriptBridge._fetchQueue()，网页再把队列（JSON 数组，
 * 每项 {handlerName, data, callbackId}）交给本对象的 fetchQueue。
 */
public class WebViewJsBridge {
    private static final String BRIDGE_NAME = "PocoAndroidBridge";

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageHandler messageHandler;

    public WebViewJsBridge(Context context, WebView webView) {
    }

    public String getBridgeName() {
        return BRIDGE_NAME;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * Messages are posted in array order, so the handler sees them in the order the page queued
     * them. If the text is not a JSON array nothing is delivered; if an entry is not an object,
     * entries before it are already posted and the rest are dropped.
     */
    @JavascriptInterface
    public void fetchQueue(String messageQueue) {
        try {
            JSONArray messages = new JSONArray(messageQueue);
            for (int i = 0; i < messages.length(); i++) {
                final JSONObject message = messages.getJSONObject(i);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the message runs, not when it was queued, so a handler set or
                        // cleared in between decides who receives it.
                        if (messageHandler != null) {
                            // A missing handlerName or callbackId becomes an empty string; data is
                            // null when absent or not an object.
                            messageHandler.onMessage(message.optString("handlerName"),
                                    message.optJSONObject("data"), message.optString("callbackId"));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface MessageHandler {
        void onMessage(String handlerName, JSONObject data, String callbackId);
    }
}
