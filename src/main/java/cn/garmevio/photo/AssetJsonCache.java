/*
 * Loads a JSON object from a string saved under key in the named SharedPreferences, falling back
 * to the bundled asset file when that string is missing or empty, and hands the result to a
 * callback. load starts a new thread that calls read, which may call readAsset, and posts the
 * result through a main-looper Handler, so the callback always runs on the main thread. A null
 * result means the source could not be read or parsed.
 */
package cn.garmevio.photo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取随包附带的JSON配置：偏好文件中保存的新版本优先，否则读assets中的文件。
 * 读取在后台线程进行，结果在主线程回调。
 */
public class AssetJsonCache {
    private Context context;
    private String prefsName;
    private String key;
    private String assetFile;
    /**
     * Written by each load and read only when a posted result runs, so every pending result goes
     * to the most recently set callback.
     */
    private ResultCallback callback;

    public AssetJsonCache(Context context, String prefsName, String key, String assetFile) {
        // The application context is kept so the background thread never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.prefsName = prefsName;
        this.key = key;
        this.assetFile = assetFile;
    }

    /**
     * Setting a callback immediately starts a load; each call spawns another thread.
     */
    public void setResultCallback(ResultCallback callback) {
        load(callback);
    }

    public void load(ResultCallback resultCallback) {
        this.callback = resultCallback;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = read();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(json);
                        }
                    }
                });
            }
        }).start();
    }

    private JSONObject read() {
        // A saved string takes priority; only a null or empty one falls back to the asset.
        String text = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
        try {
            if (TextUtils.isEmpty(text)) {
                text = readAsset();
            }
            // A saved string that is not valid JSON yields null here; the asset is not tried in
            // that case.
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String readAsset() {
        try (InputStream in = context.getAssets().open(assetFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies until read returns -1 (or 0); the bytes are decoded as UTF-8 only after the
            // whole file is buffered.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null, which read passes on to the callback.
            return null;
        }
    }

    public interface ResultCallback {
        void onLoaded(JSONObject resultJson);
    }
}
