/*
 * Gets one config's text by three routes, each doing its file work on an AsyncTask background
 * thread. copyAssetIfMissing seeds the versioned cache file from the bundled asset. fetchConfig
 * asks the server and either caches the answer or falls back to the asset. loadCachedConfig reads
 * the cache file alone. The last two hand the text to the listener from onPostExecute on the main
 * thread. All three find the file through FileUtils as cache key directory plus version, so a file
 * written by one route is read by the others.
 */
package cn.garmevio.photo.analytics.config.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.Md5Util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigLoader {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    /**
     * Replaces any existing file at cacheKey/version with the whole stream, which is closed after
     * a successful copy.
     */
    private void writeStreamToCache(InputStream inputStream, String cacheKey, String version) {
        FileUtils.writeStreamToFile(inputStream, cacheKey, version);
    }

    private File cacheFile(String cacheKey, String version) {
        return FileUtils.getCacheFile(cacheKey, version);
    }

    // copy config in asset to cache directory. should NOT override online version when inited.
    public void copyAssetIfMissing(final Context context, final ConfigFile configFile, final ConfigInfo configInfo) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String cacheKey = configInfo.getCacheKey();
                    String version = configInfo.getVersion();
                    // A new version string gets its own file and is seeded again, while any file
                    // already present for this version is kept as it is.
                    File p = cacheFile(cacheKey, version);
                    if (!p.exists()) {
                        InputStream inputStream = context.getAssets().open(configFile.getFileName());
                        writeStreamToCache(inputStream, cacheKey, version);
                    }
                } catch (IOException e) {
                    // A missing asset lands here and is only printed, so no file is written and
                    // later cache reads return an empty string.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    // write online version to cache and callback, or read the bundled asset if it failed.
    public void fetchConfig(final Context context, final ConfigInfo configInfo, final ConfigFile configFile, final ConfigListener configListener) {

        // The task is built before the request so that either Volley listener can start it with
        // the response text; an AsyncTask can be executed only once, so this task serves this
        // single request.
        final AsyncTask<String, Void, String> tmpTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String configString = strings[0];
                // Non-empty text came from the network and is cached, and the fetch marker that
                // ConfigManager.load checks is written, before delivery. Empty text means the
                // request failed: the asset is read instead and the cache and marker are left as
                // they were.
                if (!TextUtils.isEmpty(configString)) {
                    // getBytes uses the platform default charset, which on Android is UTF-8.
                    InputStream is = new ByteArrayInputStream(configString.getBytes());
                    writeStreamToCache(is, configInfo.getCacheKey(), configInfo.getVersion());
                    // The store name and key here must stay identical to the ones
                    // ConfigManager.load looks up, or every load would fetch again.
                    DataCache.get(context, Md5Util.md5("updateCongif" + configInfo.getUrl()))
                            .put(Md5Util.md5(configInfo.getUrl()), "time", 24 * 60 * 60 * 3);
                } else {
                    // A missing asset yields an empty string, which is still delivered to the
                    // listener.
                    configString = FileUtils.readAssetFile(context, configFile.getFileName());
                }
                return configString;
            }

            @Override
            protected void onPostExecute(String s) {
                // A null listener simply drops the result.
                deliver(s);
            }

            protected void deliver(String config) {
                if (configListener != null) {
                    configListener.onLoaded(config);
                }
            }
        };

        Map requestParams = new HashMap();

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                // A successful but empty response is handled like a failed request.
                if (!TextUtils.isEmpty(resp)) {
                    tmpTask.execute(resp);
                } else {
                    tmpTask.execute("");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure takes the asset fallback, just like an empty body.
                tmpTask.execute("");
            }
        };

        RequestHelper.sendRequest(configInfo.getUrl(), MyApplication.getRequestQueue(),
                listener, errorListener, requestParams);
    }

    // use cached version if it's already cached
    public void loadCachedConfig(final ConfigInfo configInfo, final ConfigListener configListener) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {
                // execute() is called with no arguments, so strings is empty and loadFromCache
                // ignores it.
                return loadFromCache(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                deliver(s);
            }

            protected String loadFromCache(String... strings) {
                // Returns an empty string when the cache file is missing or unreadable, and that
                // empty text reaches the listener.
                return FileUtils.readCacheFile(configInfo.getCacheKey(), configInfo.getVersion());
            }

            protected void deliver(String config) {
                if (configListener != null) {
                    configListener.onLoaded(config);
                }
            }

        }.execute();
    }

}
