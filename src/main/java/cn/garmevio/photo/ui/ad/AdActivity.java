/*
 * Shows a full-screen boot advertisement that arrives as the serialized "ad_bean" extra. It
 * reports the ad's show monitor URLs through AdSDK as soon as it is created, then picks a video or
 * an image presenter by the ad's data type. Tapping the ad area opens the ad's click link and
 * reports the click monitors. The exit control and the end of the countdown both go through
 * exitActivity, which sets RESULT_OK. Every exit path ends in finishFixScreen, and onDestroy
 * releases both presenters.
 */
package cn.garmevio.photo.ui.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;
import cn.garmevio.photo.ui.ad.util.AudioServiceContext;
import cn.garmevio.photo.ui.ad.view.BottomViewManager;
import cn.garmevio.photo.ui.ad.view.ShowImaManager;
import cn.garmevio.photo.ui.ad.view.ShowManager;
import cn.garmevio.photo.ui.ad.view.ShowVideoManager;
import cn.garmevio.photo.ui.base.BaseActivity;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class AdActivity extends BaseActivity implements View.OnClickListener, CountdownView.TimeOverListener {

    private static final String TYPE_IMG = "img-boot";
    private static final String TYPE_VIDEO = "video-boot";
    /**
     * Ten seconds expressed in milliseconds, as a public constant.
     */
    public static final long MAX_DELAY = 10 * 1000L;
    private final String TAG = AdActivity.class.getSimpleName();
    private View mRootLayout; // 布局根视图
    private View mAdWrapLayout;  //广告层视图
    private ShowManager showImaManager;
    private ShowManager showVideoManager;
    private AdsItem mAdBean; //广告数据
    private AdSDK adSDK; //广告SDK
    private BottomViewManager bottomViewManager;  //广告动态视图控制

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called here, before setContentView, because Android throws if it
        // is called after content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);
        mRootLayout = findViewById(R.id.activity_ad_root);

        // The launching intent must carry the AdsItem under "ad_bean". If it is absent, mAdBean is
        // null and the next call throws.
        mAdBean = (AdsItem) getIntent().getSerializableExtra("ad_bean");
        adSDK = new AdSDK();

        // The impression is reported at creation, before either presenter shows anything. The list
        // is cast to ArrayList because it ends up in an Intent string-list extra.
        adSDK.bootAdTjShowCount(this, (ArrayList<String>) mAdBean.getShowMonitor());

        mAdWrapLayout = findViewById(R.id.adWrapLayout);
        mAdWrapLayout.setOnClickListener(this);

        // The ad area's height is derived from the screen width. For a 1080 px wide screen, 1080 /
        // 0.6868 = 1572.5, which is truncated to 1572 px.
        int adHeight = (int) (ScreenUtils.getScreenWidth(this) / 0.6868);
        mAdWrapLayout.getLayoutParams().height = adHeight;

        // This activity is both the click listener and the countdown listener, so the exit button
        // reaches onClick and the end of the countdown reaches timeOver.
        bottomViewManager = new BottomViewManager(mRootLayout, mAdBean);
        bottomViewManager.setOnClickListener(this);
        bottomViewManager.setTimeOverListener(this);

        showImaManager = new ShowImaManager(mRootLayout, mAdBean);
        showVideoManager = new ShowVideoManager(mRootLayout, mAdBean);


        // Only the exact type "video-boot" selects video; any other type, including "img-boot",
        // goes to the image presenter. Both presenters are built either way, and onDestroy
        // releases both.
        if (mAdBean.getData().getType().equals(TYPE_VIDEO)) {
            showVideoManager.show();
        } else {
            showImaManager.show();
        }

    }

    @Override protected void attachBaseContext(Context newBase) {
        // The superclass receives the context returned by AudioServiceContext.getContext, not the
        // raw base context.
        super.attachBaseContext(AudioServiceContext.getContext(newBase));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        showVideoManager.release();
        showImaManager.release();

    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.KEYCODE_BACK) {
            // 禁用返回键
        }
        return false;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adWrapLayout:
                clickAd();
                break;
            case R.id.adExit:
                onExitTj();
                exitActivity();
                break;
            default:
                break;
        }
    }

    //直接退出的统计事件
    private void onExitTj() {
        StatService.onEvent(this, "event/launch_ad_ignore", "跳过开机广告");
    }

    /**
     * Does nothing when the ad has no click link, so the ad stays on screen. Otherwise it opens
     * the link, reports the click monitors and finishes without calling setResult, unlike
     * exitActivity.
     */
    private void clickAd() {
        String click = mAdBean.getData().getClick();
        if (!TextUtils.isEmpty(click)) {
            adSDK.clickBootAd(this, click);
            ArrayList<String> clickMonitor = (ArrayList<String>) mAdBean.getClickMonitor();
            adSDK.bootAdTjClickCount(this, clickMonitor);
            finishFixScreen();
        }
    }

    @Override public void timeOver() {
        exitActivity();
    }

    /**
     * Shared by the exit button and the countdown end, so both return RESULT_OK to the caller.
     */
    private void exitActivity() {
        setResult(RESULT_OK);
        finishFixScreen();
    }

    private void finishFixScreen() {
        // Full-screen mode is dropped first. finish then runs 100 ms later, posted on the root
        // view's message queue rather than called directly.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mRootLayout.postDelayed(new Runnable() {
            @Override public void run() {
                finish();
            }
        }, 100);
    }
}
