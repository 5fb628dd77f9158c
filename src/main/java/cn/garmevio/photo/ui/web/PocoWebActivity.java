/*
 * Shows a web page in a WebView and signs the user into the site through cookies before the page
 * loads. onCreate reads the target URL, then initViews builds the views, configures the WebView
 * and starts a WapLoginChecker whose reply arrives on the ActivityHandler as message 100 (cookie
 * data) or 101 (none); either way loadUrlWithCookies wipes the cookie store, writes new cookies
 * and loads the page. Page JavaScript can ask for native login through the bridge; a successful
 * login sets the static sIsUpdateCookie and reruns the check, so the page is reloaded with fresh
 * cookies. Toolbar buttons, the back key and an error view handle navigation, sharing and retry.
 */
package cn.garmevio.photo.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.WebViewJsBridge;
import cn.garmevio.photo.data.model.CookieBean;
import cn.garmevio.photo.share.ShareClickListener;
import cn.garmevio.photo.share.web.WebSharePopupController;
import cn.garmevio.photo.ui.login.LoginActivity;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class PocoWebActivity extends Activity implements View.OnClickListener, PopupWindow.OnDismissListener, WebViewJsBridge.MessageHandler, ShareClickListener {
    /**
     * Static, so it is shared by every instance; set after a successful login and consumed by the
     * next loadUrlWithCookies, which then reloads instead of loading a URL.
     */
    private static boolean sIsUpdateCookie = false;
    private WebView webView;

    private ImageView backButton, moreButton, closeButton;
    private FrameLayout webViewContainer;
    private ProgressBar progressBar;
    private WebSharePopupController webSharePopupController;
    private WebViewClient webViewClient;
    private Context context;
    /**
     * url keeps the URL from the intent and serves as the share fallback and the statistics check;
     * currentUrl follows the last finished page and is the target of every cookie load.
     */
    private String url, currentUrl;
    private WebViewJsBridge bridge;

    private View nullContentView;
    private ImageView nullContentImage;
    private WapLoginChecker wapLoginChecker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        readUrlFromIntent();
        enableWebDebugging();
        initViews();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending 100/101 messages so a late login reply cannot reach a destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }


    /**
     * 开启WebView调试功能
     */
    private void enableWebDebugging() {
        // Remote debugging is switched on only on API 19 and later, and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    protected void readUrlFromIntent() {
        Intent intent = getIntent();
        // With no intent currentUrl stays empty; a missing extra leaves both url and currentUrl
        // null.
        currentUrl = "";
        if (intent != null) {
            try {
                url = intent.getStringExtra("url");
            } catch (Exception ex) {
                url = "";
            }
            this.currentUrl = url;
        }
    }

    protected void initViews() {
        //禁止根据分享源移除授权cookie
        ShareSDK.removeCookieOnAuthorize(false);
        //设置layout
        setContentView(R.layout.activity_poco_web);
        //设置全局控件
        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.moreBtn);
        moreButton.setOnClickListener(this);
        // Sharing stays disabled until onPageFinished; onPageStarted and main-frame errors disable
        // it again.
        moreButton.setEnabled(false);

        nullContentView = findViewById(R.id.poco_content_null_include);
        nullContentImage = (ImageView) findViewById(R.id.content_null_image);
        nullContentImage.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        progressBar.setMax(100);

        webViewContainer = (FrameLayout) findViewById(R.id.webViewWrap);


        //使用全局context
        webView = new WebView(MyApplication.getAppContext());
        webViewContainer.addView(webView);


        //初始化WebView
        configureWebView();

        // No URL is loaded here; the first load happens only when the checker's message reaches
        // the handler, with or without login cookies.
        wapLoginChecker = new WapLoginChecker(handler);
        wapLoginChecker.checkLogin();
        //初始化分享controller
        webSharePopupController = new WebSharePopupController(this, webView);
        webSharePopupController.setShareClickListener(this);

        //注入百度统计JS接口
        StatService.bindJSInterface(this, webView, webViewClient);
    }

    /**
     * 配置WebView 1：设置可以执行js; 2：设置支持javascriptInterfaces ;
     * 3:设置支持JavaScriptCanOpenWindowsAutomatic; 4：设置插件可用时处于ON状态;
     * 5:在标准android用户代理后追加客户端标识; 6:设置appView的WebChromClient; 7:设置appView的WebViewClient;
     */
    private void configureWebView() {
        //初始化JS 桥
        bridge = new WebViewJsBridge(this, webView);
        bridge.setMessageHandler(this);
        // Page scripts reach the bridge under the name it reports, and their messages come back
        // through onMessage.
        webView.addJavascriptInterface(bridge, bridge.getBridgeName());

        //设置web视图的属性
        WebSettings settings = webView.getSettings();

        //设置js可用
        settings.setJavaScriptEnabled(true);

        //设置利用javascript打开window为true
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置插件为可用状态
        //noinspection deprecation
        settings.setPluginState(WebSettings.PluginState.ON);

        //设置webView适应屏幕大小
        settings.setUseWideViewPort(true);

        //设置加载的页面自适应手机屏幕
        settings.setLoadWithOverviewMode(true);

        //在UA后追加客户端标识
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " poco_photography_android");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置支持混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        //设置WebChromClient
        webView.setWebChromeClient(new ChromeProgressClient());

        //设置WebViewClient
        webViewClient = new PocoWebViewClient();
        // Kept in a field because StatService.bindJSInterface in initViews needs this same client
        // instance.
        webView.setWebViewClient(webViewClient);

    }






    /**
     * Failure path (message 101): loads with an empty hash and user id 0, so on a site URL the
     * member cookies carry those values.
     */
    private void loadWithoutLogin() {
        String pwdHash = "";
        int userId = 0;
        //wap cookie
        loadUrlWithCookies(currentUrl, pwdHash, userId);

    }

    private void handleCookieMessage(Message msg) {
        CookieBean bean = (CookieBean) msg.obj;
        String pwdHash = bean.getPwd_hash();
        int userId = bean.getUser_id();
        //wap cookie
        loadUrlWithCookies(currentUrl, pwdHash, userId);
    }

    /**
     * Cookies are written before loading so the request carries them. When sIsUpdateCookie is set
     * the page on screen is reloaded rather than url, and the flag is cleared so only one load is
     * affected.
     */
    private void loadUrlWithCookies(String url, String pwdHash, int userId) {
        //clear last cookies
        setLoginCookies(url, pwdHash, userId);

        //load url
        if (sIsUpdateCookie) {
            sIsUpdateCookie = false;
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }


    /**
     * 设置cookies
     *
     * @param url           url地址
     * @param pwd_hash      密码hash
     * @param currentUserId 用户id
     */
    private void setLoginCookies(String url, String pwd_hash, int currentUserId) {
        // A null or empty hash becomes "", giving the cookie "pass_hash=".
        if (TextUtils.isEmpty(pwd_hash)) {
            pwd_hash = "";
        }

        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // removeAllCookie clears every cookie in the WebView store, not only this site's, before
        // the new ones are written.
        cm.removeAllCookie();

        String member_id = "member_id=" + currentUserId;
        String pass_hash = "pass_hash=" + pwd_hash;
        //noinspection deprecation
        cm.setCookie(url, "cok_framename=1;Domain=photo.example;Path=/");
        // member_id and pass_hash go only to site URLs, while cok_framename and cok_nativelogin
        // are set for any url.
        if (isSiteUrl(url)) {
            //noinspection deprecation
            cm.setCookie(url, member_id);
            //noinspection deprecation
            cm.setCookie(url, pass_hash);
        }
        //noinspection deprecation
        cm.setCookie(url, "cok_nativelogin=true");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * True only for http or https URLs whose lowercased host is photo.example or ends with
     * ".photo.example"; "m.photo.example" passes, "otherphoto.example" fails because the dot is
     * required.
     */
    private static boolean isSiteUrl(String url) {
        if (TextUtils.isEmpty(url) || !(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("photo.example") || host.endsWith(".photo.example");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                goBackOrClose();
                break;
            case R.id.closeBtn:
                closeActivity();
                break;
            case R.id.moreBtn:
                showShareDialog();
                break;
            case R.id.content_null_image:
                reloadPage();
                break;
        }
    }

    /**
     * Retry from the error view: starts the reload and shows the WebView again; a second
     * main-frame failure brings the error view back through onReceivedError.
     */
    private void reloadPage() {
        webView.reload();
        nullContentView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showShareDialog() {
        // Falls back to the intent URL when the WebView has none yet; the title gets fixed text,
        // the app icon is the image and the message is empty.
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = this.url;
        }
        String title = webView.getTitle();
        String msg = "";
        if (TextUtils.isEmpty(title)) {
            title = "分享网页";
        }
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

        webSharePopupController.setContent(title, msg, url, bitmap).show();
        //统计代码
        reportShareEvent();
    }

    @Override
    public void onShareClick(int resID) {
        switch (resID) {
            case R.id.share_refresh_btn:
                reloadPage();
                break;
        }
    }

    /**
     * Reports only when the intent URL, not the page now shown, contains one of the three
     * detail-page paths.
     */
    private void reportShareEvent() {
        if (!TextUtils.isEmpty(url) && (url.contains("http://m.photo.example/jiqiao/detail.php") || url.contains("http://m.photo.example/x/detail.php") || url.contains("http://m.photo.example/interview/detail.php"))) {
            StatService.onEvent(this, "web_detail_share", "(技巧、对话、极限)专题详情-分享");
        }
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.undimBackground(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回按钮事件，返回就是返回上一级网页
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBackOrClose();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBackOrClose() {
        // Steps back through WebView history first, closing the screen only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    //关闭按钮是否可见
    private void updateCloseButton() {
        // The close button appears only while there is history to go back to; it is refreshed when
        // a page finishes or progress reaches 100.
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one used by startLoginActivity.
            case 1:
                onLoginResult(resultCode);
                break;
        }
    }

    @Override
    public void onMessage(String data, JSONObject param, String callbackId) {
        // Only data is read; any non-empty value goes to handleLoginRequest.
        if (!TextUtils.isEmpty(data)) {
            handleLoginRequest(data);
        }
    }

    private boolean loginInProgress;

    private void handleLoginRequest(String data) {
        // Debounce: after one request, further ones are dropped for 1000 ms, timed on the
        // WebView's queue; two messages 300 ms apart run only the first. Strings other than
        // "PocoWorld.login" also start this window.
        if (loginInProgress) return;
        loginInProgress = true;
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginInProgress = false;
            }
        }, 1000);

        if (data.equals("PocoWorld.login")) {
            startLoginActivity();
        }
    }


    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.putExtra("isVisitorLogin", true);
        intent.setClass(context, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    private void onLoginResult(int resultCode) {
        // A cancelled login leaves the page as it is; RESULT_OK sets the flag first so the
        // checker's reply reloads the current page with new cookies.
        if (resultCode == RESULT_OK) {
            sIsUpdateCookie = true;
            wapLoginChecker.checkLogin();
        }
    }

    private class ChromeProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 100 hides the bar and updates the close button; any other value shows the
            // bar and sets it against the maximum of 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                updateCloseButton();
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    private class PocoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null view or empty url returns false, leaving the load to the WebView.
            if (view == null || TextUtils.isEmpty(url.toString())) {
                return false;
            }

            // Checked in order: bridge scheme, then APK links, then the default behaviour.
            if (handleBridgeMessage(view, url)) {
                return true;
            }

            if (handleApkDownload(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean handleBridgeMessage(WebView view, String url) {
            // The page signals queued bridge messages by navigating to this scheme; the app
            // answers by running _fetchQueue in the page and cancels the navigation.
            if (url.startsWith("wvjbscheme://__WVJB_QUEUE_MESSAGE__")) {
                String JSCode = "javascript: PocoWebViewJavascriptBridge._fetchQueue();";
                view.loadUrl(JSCode);
                return true;
            }
            return false;
        }

        private boolean handleApkDownload(String url) {
            // http or https links ending in .apk are handed to another app through ACTION_VIEW,
            // and the WebView does not navigate.
            if (url.endsWith(".apk") && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The URL recorded here is where later cookie loads go, including the reload after
            // login.
            currentUrl = url;
            moreButton.setEnabled(true);
            updateCloseButton();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            moreButton.setEnabled(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Sub-resource errors are ignored; only a main-frame failure swaps the WebView for the
            // error view.
            if (!request.isForMainFrame()) {
                return;
            }
            moreButton.setEnabled(false);
            webView.setVisibility(View.GONE);
            nullContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity; messages arriving
     * after it is collected are dropped. Codes 100 and 101 match WapLoginChecker.notifyResult.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<PocoWebActivity> activityRef;

        public ActivityHandler(PocoWebActivity activity) {
            activityRef = new WeakReference<>(activity);


        }


        @Override
        public void handleMessage(Message msg) {
            PocoWebActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.handleCookieMessage(msg);
                        break;
                    case 101:
                        activity.loadWithoutLogin();
                        break;
                    default:

                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Built during field initialisation, before onCreate, so it exists when initViews passes it to
     * WapLoginChecker; it is bound to the looper of the thread that constructs the activity.
     */
    private ActivityHandler handler = new ActivityHandler(this);

}
