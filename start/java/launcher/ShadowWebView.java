package launcher;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part for the web view: Robolectric's keeps a script given to evaluateJavascript and never answers it, so
 * a page that asks its script before it goes back (the plug-in's web pages on Back) never went. The device has no
 * JavaScript engine: a script gives no value, and the callback gets "null" on the main thread, as a web view answers a
 * script without a result. A URL it loads starts and finishes loading as on a phone: the page's WebViewClient gets
 * onPageStarted and then onPageFinished on the main thread, and its progress reaches 100; the device draws no page, so
 * no title comes, and the page has none (Robolectric's gave its URL). A javascript: URL runs in the page: no page
 * load, and the page keeps its URL. Named in src/test/resources/robolectric.properties, so tests and the start both
 * run with it.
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

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        String page = getUrl();
        super.loadUrl(url, additionalHttpHeaders);
        if (url == null || url.startsWith("javascript:")) {
            ReflectionHelpers.setField(this, "originalUrl", page);
            return;
        }
        WebView view = ReflectionHelpers.getField(this, "realWebView");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) getWebViewClient().onPageStarted(view, url, null);
            if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(view, 100);
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(view, url);
        });
    }

    @Implementation
    @Override
    protected String getTitle() {
        return null;
    }
}
