/*
 * Builds the process-wide singletons when the application starts: a Volley RequestQueue with a
 * disk cache under the cache directory, the Fresco pipeline, and a weak reference to the
 * foreground Activity kept up to date by lifecycle callbacks. The static getters read fields that
 * onCreate assigns, so they return usable values only after onCreate has run. AppUpdater reaches
 * the queue and ImageLoader reaches the context through these getters.
 */
package cn.garmevio.photo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 应用入口：全局 Context、Volley 请求队列、当前 Activity，以及各库的初始化
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static RequestQueue requestQueue;
    /**
     * Starts as an empty reference so getCurrentActivity returns null instead of throwing before
     * any Activity exists; weak so a finished Activity can still be collected.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // The queue has to be started before requests added through getRequestQueue are
        // dispatched.
        requestQueue.start();
        // 图片管线用 Java 的内存块和 Java 的转码器，不依赖本地库
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation and again on resume, so the most recently created or resumed
                // Activity wins.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed Activity is the tracked one: if A is resumed, B
                // is then created and A is destroyed, B stays current.
                if (currentActivity.get() == activity) {
                    currentActivity.clear();
                }
            }
        });
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has assigned instance.
        return instance.getApplicationContext();
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
