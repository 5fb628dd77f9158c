/*
 * Drives PocoWebActivity under Robolectric with a url extra, then advances the main looper by a
 * second so the delayed work of the page load runs. The WebView is reached as the first child of
 * the webViewWrap container. Checks go through Robolectric shadows: the WebView shadow gives the
 * last loaded URL, the registered JS interface and the WebViewClient, and the activity and
 * application shadows give started activities, popups and toasts.
 */
package cn.garmevio.photo.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.garmevio.photo.R;
import cn.garmevio.photo.WebViewJsBridge;
import cn.garmevio.photo.ui.login.LoginActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page loads its link, and the page's login call through the JS bridge opens the login screen; once the page
 * has loaded, 更多 opens the share sheet, and a platform in it ends as the share stand-in says; an image of the page
 * that fails to load leaves the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PocoWebActivityTest {

    @Test
    public void pageLoadsAndBridgeLoginOpensLogin() {
        String url = "http://m.photoapp.example/page.html";
        PocoWebActivity page = Robolectric.buildActivity(PocoWebActivity.class, new Intent().putExtra("url", url)).setup().get();
        // Without this idle, the checks below could run before the work posted during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The WebView is added at run time inside webViewWrap, so it is taken by position, not by
        // its own id.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webViewWrap)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The object the activity registered under the name PocoAndroidBridge.
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(web).getJavascriptInterface("PocoAndroidBridge");
        // fetchQueue takes the JSON array that a page script would send: one call to
        // PocoWorld.login with empty data and callback id cb1.
        bridge.fetchQueue("[{\"handlerName\":\"PocoWorld.login\",\"data\":{},\"callbackId\":\"cb1\"}]");
        // The bridge's work reaches the activity through the main looper, so the looper must run
        // before the started activity can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        // The login screen is started for a result, with request code 1.
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
    }

    @Test
    public void loadedPageSharesThroughMore() {
        PocoWebActivity page = Robolectric.buildActivity(PocoWebActivity.class, new Intent().putExtra("url", "http://m.photoapp.example/page.html")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View more = page.findViewById(R.id.moreBtn);
        // An enabled moreBtn shows that, after the one-second idle, the page counts as loaded.
        assertTrue(more.isEnabled());
        more.performClick();
        // The share sheet is a PopupWindow, and the application shadow returns the one shown last.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // Tapping the Sina button and idling lets the share run; in this test setup it reports
        // failure as the toast 分享失败.
        sheet.getContentView().findViewById(R.id.share_sina_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedImageKeepsTheLoadedPage() {
        PocoWebActivity page = Robolectric.buildActivity(PocoWebActivity.class, new Intent().putExtra("url", "http://m.photoapp.example/page.html")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webViewWrap)).getChildAt(0);
        // A request for a sub-resource image: isForMainFrame returning false marks it as something
        // other than the page itself.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://m.photoapp.example/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The activity's own WebViewClient is given the error directly, with a null
        // WebResourceError.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
        // After a sub-resource error, the page must stay visible and still be shareable.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(page.findViewById(R.id.moreBtn).isEnabled());
    }
}
