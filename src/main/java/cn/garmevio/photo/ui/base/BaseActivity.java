/*
 * Base activity that registers a receiver for the "android.intent.action.FinishActivity" broadcast
 * in onCreate and removes it in onDestroy, so one broadcast can close every open subclass
 * instance. A "keepLive" intent extra makes a new instance ignore those broadcasts for its first
 * 3000 ms. onResume and onPause report page start and end to StatService under pageName. Memory
 * trims from RUNNING_LOW upward clear the ImageLoader memory cache.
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
import com.cocosw.lifecycle.app.Activity;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends Activity {
    // 是否想保持一直活着
    private boolean keepLive = false;
    /**
     * Defaults to the runtime subclass name. setPageName must run before super.onResume so the
     * start event and its matching end event use the same name.
     */
    private String pageName = this.getClass().getSimpleName();
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("android.intent.action.FinishActivity");
        // From API 33 the flag keeps the receiver from getting broadcasts sent by other apps;
        // older versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(finishReceiver, finishFilter);
        }

        Intent intent = getIntent();
        if (intent != null) {
            keepLive = intent.getBooleanExtra("keepLive", false);
        }
        if (keepLive) {
            // The Handler binds to the looper of the thread running onCreate, the UI thread. The
            // reset therefore runs there 3000 ms later, and finish broadcasts apply again after
            // it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    keepLive = false;
                }
            }, 3000);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * Built at construction, before onCreate registers it, even though it is declared below
     * onCreate.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "finishAll" extra counts as true, so a bare broadcast finishes the
            // activity unless keepLive is still set.
            if (!keepLive && intent.getBooleanExtra("finishAll", true)) {
                BaseActivity.this.finish();
            }
        }
    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_LOW and every higher level, such as UI_HIDDEN and the background
        // levels, clear the cache; TRIM_MEMORY_RUNNING_MODERATE does not.
        if(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW <= level){
            ImageLoader.clearMemoryCache();
        }
    }

}
