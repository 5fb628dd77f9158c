package launcher;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part for the web view: Robolectric's keeps a script given to evaluateJavascript and never answers it, so
 * a page that asks its script before it goes back (the plug-in's web pages on Back) never went. The device has no
 * JavaScript engine: a script gives no value, and the callback gets "null" on the main thread, as a web view answers a
 * script without a result. Named in src/test/resources/robolectric.properties, so tests and the start both run with it.
 */
@Implements(WebView.class)
public class ShadowWebView extends org.robolectric.shadows.ShadowWebView {
    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null"));
        }
    }
}
