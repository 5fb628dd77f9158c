/*
 * Launch screen that, after its layout has been posted to the view, starts the ad, emoji, cache,
 * statistics, upload-database and display-mode setup and then decides which screen follows.
 * startNextScreen tries the guide, the interest picker, the start ad and a push link in that
 * order; the first that starts something stops the chain, and if none does, the home or login
 * screen opens after 500 ms. Screens started for a result come back through onActivityResult,
 * where request codes 1 to 4 choose the next step, leading on to navigateToHome or, when the
 * interest picker is not confirmed, to finish. The shared handler carries delayed work and is
 * cleared in onDestroy.
 */
package cn.garmevio.photo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.fml.Iwet;
import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.common.storage.prefs.DisplayModeChecker;
import cn.garmevio.photo.common.storage.prefs.GuideShownChecker;
import cn.garmevio.photo.common.storage.prefs.InterestedChecker;
import cn.garmevio.photo.ui.send.history.CameraHistoryDao;
import cn.garmevio.photo.ui.send.history.DbUpgradeListener;
import cn.garmevio.photo.ui.send.history.NoOpUpgradeListener;
import cn.garmevio.photo.ui.send.history.UploadDao;
import cn.garmevio.photo.ui.send.cache.BlogImageCleaner;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.PocoUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.push.model.NotifiMessage;
import cn.garmevio.photo.service.LocalCacheManageService;
import cn.garmevio.photo.ui.ad.AdSDK;
import cn.garmevio.photo.ui.ad.util.StartAdActivityUtil;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.guide.GuideActivity;
import cn.garmevio.photo.ui.interested.InterestedActivity;
import cn.garmevio.photo.ui.login.LoginActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.main.FragmentMainActivity;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.face.FaceConversionUtil;

import com.baidu.mobstat.NativeCrashHandler;
import com.baidu.mobstat.StatService;

import java.io.Serializable;

/**
 * 应用启动 Activity.
 */
public class StartActivity extends BaseActivity {

    // ------ 初始化流程 ------

    /**
     * 初始化广告模块
     */
    private void initAds() {
        // A new AdSDK is made on each call, and all five requests below go through it with this
        // activity as context.
        AdSDK sdk = new AdSDK();
        sdk.updateUserIp(this);             // 请求用户 IP
        sdk.updateBootAd(this);             // 开屏启动广告
        sdk.bootAdTjAppOpen(this);          // 开屏广告打开统计
        sdk.updateBlogDetailAd(this);       // 请求详情页广告
        sdk.blogDetailAdTjAppOpen(this);    // 详情页广告打开统计
    }

    /**
     * 根据屏幕对角线长度配置显示模式。
     */
    private void configureDisplay() {
        DisplayModeChecker checker = new DisplayModeChecker(this);
        // The mode is written only when shouldConfigure returns true; otherwise this method
        // changes nothing.
        if (checker.shouldConfigure()) {
            // 以 1920*1080 的对角线长度为界
            if (ScreenUtils.getScreenDiagonal(this) < Math.hypot(1920, 1080)) {
                // The bound is hypot(1920, 1080), about 2202.9. A diagonal exactly equal to it is
                // not below it and gets mode 1, while any smaller value gets mode 2.
                checker.setMode(2);
            } else {
                checker.setMode(1);
            }
        }
    }

    /**
     * 初始化本地缓存
     */
    private void initLocalCache() {
        LocalCacheManageService.startClearOldLoginBackground(this);
        LocalCacheManageService.startDomainToIp(this);
        LocalCacheManageService.startJsonConfigFile(this);
        LocalCacheManageService.startLabelDetail(this);
    }

    /**
     * 初始化统计模块
     */
    private void initStats() {
        StatService.setDebugOn(true);
        NativeCrashHandler.init(this);
    }

    /**
     * 初始化发布帖子相关模块（作品和缓存）
     */
    private void initSendModules() {
        // The guard keeps UploadDao from being initialized again when it is already open, for
        // example on a second launch in the same process; schema version 1 is passed.
        if (UploadDao.isNotOpen()) {
            UploadDao.init(MyApplication.getAppContext(), 1, new NoOpUpgradeListener());
        }

        // 清理缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                BlogImageCleaner.clearAllCache(MyApplication.getAppContext());
            }
        }).start();

        // 打开数据库
        if (CameraHistoryDao.isClosed()) {
            // Same open-once guard as UploadDao, with version 1 and a DbUpgradeListener instead of
            // the no-op listener.
            CameraHistoryDao.open(MyApplication.getAppContext(), 1, new DbUpgradeListener());
        }
    }

    /**
     * 初始化表情字符数据文本
     */
    private void initEmoji() {

        // Loading is skipped once hasInitEmoji reports true; otherwise the text is read on a
        // background thread so the launch screen is not held up.
        if (!FaceConversionUtil.getInstace().hasInitEmoji()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(MyApplication.getAppContext());
                }
            }).start();
        }
    }
    // ------ End 初始化流程 ------


    // ------ 界面切换相关 ------

    /**
     * 启动下一屏。
     * 依次检测引导页、兴趣选择页、开屏广告和推送跳转，都不需要时跳转首页。
     */
    private void startNextScreen() {
        // Each step returns true only when it has started another screen, and && stops at the
        // first true. For example, when the guide opens, the remaining checks wait for its result
        // in onGuideResult.
        if (!showGuideIfNeeded()
                && !showInterestedIfNeeded()
                && !showStartAd()
                && !handleLinkIntent()) {
            scheduleNavigate();
        }
    }

    private boolean showStartAd() {
        // Returns what StartAdActivityUtil reports. Request code 2 sends the ad's result to
        // onAdResult, and 1000 is passed as the delay.
        return StartAdActivityUtil.delayStartActivityForResult(1000, this, handler, 2);
    }

    /**
     * 检测是否需要显示兴趣选择页面。
     * 如果需要，则显示兴趣选择页面并返回 True，否则直接返回 False。
     */
    private boolean showInterestedIfNeeded() {
        InterestedChecker checker = new InterestedChecker(this);
        boolean logined = TokenStore.getInstance().isTokenValid();
        boolean refreshInterested = checker.hasShown();
        boolean needed = false;
        // Only a user without a valid token who has not seen the picker gets it; logged-in users
        // always skip it. Request code 3 sends its result to onInterestedResult.
        if (!logined && !refreshInterested) {
            needed = true;
            Intent intent = new Intent();
            intent.setClass(this, InterestedActivity.class);
            startActivityForResult(intent, 3);
        }
        return needed;
    }

    /**
     * 检测是否需要显示引导页面。
     * 如果需要，则显示引导页面并返回 True，否则直接返回 False。
     *
     * @return True - 显示了引导，False - 没有显示引导
     */
    private boolean showGuideIfNeeded() {
        boolean needed = true;
        String version = PocoUtils.getAppVersionName(this);//获取版本号
        // The checker is built with the current version name, so the answer below is tied to that
        // version.
        GuideShownChecker guideShownChecker = new GuideShownChecker(this, version);
        boolean hasShown = guideShownChecker.hasShown();
        if (hasShown) { // 当前版本已经显示过了，不再显示
            needed = false;
        } else { // 当前版本还没有显示过，显示引导
            Intent intent = new Intent(this, GuideActivity.class);
            startActivityForResult(intent, 1);
        }

        return needed;
    }

    /**
     * 处理传递进来的跳转链接，并转跳相应的 Activity.
     */
    private boolean handleLinkIntent() {
        boolean handled = false;

        Intent intent = getIntent();
        String action = intent.getAction();
        EventLogger.logInfo("whlog", "action=" + action);
        // Only the action_link_page action counts as a push jump; any other action, or none,
        // leaves handled false.
        if (!TextUtils.isEmpty(action) && "action_link_page".equals(action)) {
            // 处理推送跳转
            EventLogger.logInfo("whlog", "===fff===");
            // The msg_model extra is cast to NotifiMessage and its link is routed with request
            // code 4, so the return lands in onLinkResult.
            Serializable msg = intent.getSerializableExtra("msg_model");
            LinkNavigator.route(this, 4, ((NotifiMessage) msg).link);
            handled = true;
        }

        return handled;
    }

    /**
     * 根据用户登录状态显示首页或登录页面。
     */
    private void navigateToHome() {
        // Both branches call finish, so pressing Back from home or login does not return to this
        // launch screen.
        if (TokenStore.getInstance(MyApplication.getAppContext()).isTokenValid()) { // 已登录
            Intent intent = new Intent(StartActivity.this, FragmentMainActivity.class);
            startActivity(intent);
            finish();
        } else { // 未登录
            Intent intent = new Intent(StartActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 延迟 0.5s 后跳转首页或登录页。
     */
    private void scheduleNavigate() {
        // Posted on the shared handler so that onDestroy can cancel it; without that, navigation
        // could fire after the activity is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 500);
    }
    // ------ End 界面切换相关 ------


    // ------ 生命周期相关 ------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Iwet.initialize(this);

        setContentView(R.layout.poco_start_layout);

        // 等待布局渲染完成之后初始化其他模块。
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // All setup and the first navigation decision run inside this one posted runnable
                // on the main thread, in the order listed, with startNextScreen last, after every
                // module has been set up.
                initAds();                  // 初始化广告模块
                initEmoji();                // 初始化表情字符数据文本
                initLocalCache();           // 初始化本地缓存
                initStats();                // 初始化统计模块

                initSendModules();          // 初始化作品发布相关模块
                configureDisplay();         // 配置显示模式

                startNextScreen();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the 500 ms navigation
        // and anything the ad helper posted through this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        setPageName("StartActivity");
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes are ignored, and resultCode is consulted only for the interest
        // picker.
        switch (requestCode) {
            case 1: // 引导页
                onGuideResult();
                break;
            case 2: // 广告页
                onAdResult();
                break;
            case 3:// 兴趣选择页
                onInterestedResult(resultCode);
                break;
            case 4: // 推送跳转
                onLinkResult();
                break;
        }
    }

    private void onGuideResult() {
        // After the guide the interest check and then the link step run. The start ad is not tried
        // on this path.
        if (!showInterestedIfNeeded() && !handleLinkIntent()) {
            scheduleNavigate();
        }
    }

    private void onAdResult() {
        // After the ad a push link still takes priority; otherwise home opens at once, without the
        // 500 ms delay used elsewhere.
        if (!handleLinkIntent()) {
            navigateToHome();
        }
    }
    // ------ End 生命周期相关 ------


    private void onInterestedResult(int resultCode) {
        // Any result other than RESULT_OK, such as leaving the picker with Back, closes the launch
        // screen instead of going on.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            navigateToHome();
        }
    }

    private void onLinkResult() {
        navigateToHome();
    }


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int mask = msg.what;
        }
    };
}
