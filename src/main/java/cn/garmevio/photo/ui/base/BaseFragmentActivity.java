/*
 * Works like BaseActivity but extends the lifecycle library's FragmentActivity, for screens that
 * host fragments. A finish-broadcast receiver lives from onCreate to onDestroy, and a "keepLive"
 * extra shields a new instance from it for 3000 ms. Resume and pause feed StatService, and high
 * memory-trim levels clear the ImageLoader memory cache.
 */
package cn.garmevio.photo.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.photo.base.image.ImageLoader;

import com.baidu.mobstat.StatService;
import com.cocosw.lifecycle.app.FragmentActivity;

/**
 * 所有包含Fragment的Activity的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
    // 是否想保持一直活着
    private boolean keepLive = false;
    /**
     * The default page name is the subclass name. Subclasses change it with setPageName, which must run
     * before super.onResume for stats to use the new value.
     */
    private String pageName = this.getClass().getSimpleName();
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass instance listens for the same action, so one broadcast can finish all of
        // them at once.
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("android.intent.action.FinishActivity");
        // On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
        // earlier versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(finishReceiver, finishFilter);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves keepLive false, so the receiver reacts to finish broadcasts
            // right away.
            keepLive = intent.getBooleanExtra("keepLive", false);
        }
        if (keepLive) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    keepLive = false;
                }
            }, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(pageName)){
            StatService.onPageStart(this, pageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(pageName)){
            StatService.onPageEnd(this, pageName);
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only once the 3000 ms window is over and "finishAll" is not explicitly
            // false.
            if (!keepLive && intent.getBooleanExtra("finishAll", true)) {
                BaseFragmentActivity.this.finish();
            }
        }
    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Level 10 (RUNNING_LOW) and above clear the cache. For example, a UI_HIDDEN trim at 20
        // also clears it, while RUNNING_MODERATE at 5 does not.
        if(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW <= level){
            ImageLoader.clearMemoryCache();
        }
    }

}
