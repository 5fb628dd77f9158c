/*
 * Sets up and loads one config chosen by a numeric type. The Builder collects the context,
 * listener and type, and build then runs configure. configure picks the asset name, version and
 * URL for the type and starts seeding the cache from the asset. load then either fetches from the
 * server or reads the cached file, depending on whether the fetch marker written by ConfigLoader
 * is still present.
 */
package cn.garmevio.photo.analytics.config.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.photo.util.CacheDirs;
import cn.garmevio.photo.util.DataCache;
import cn.garmevio.photo.util.Md5Util;

public class ConfigManager {
    private ConfigLoader loader;
    private ConfigInfo configInfo;
    private ConfigFile configFile;
    private Context context;
    private DataCache cacheStore;
    private ConfigListener listener;
    /**
     * Only 12 and 20 are recognised; any other value leaves the URL unset, so load returns without
     * ever calling the listener.
     */
    private int configType;

    private ConfigManager(Context context) {
        this.context = context;
        this.loader = new ConfigLoader();
        this.configFile = new ConfigFile();
        this.configInfo = new ConfigInfo();
        // The cache key is a directory; configure later sets the version, which names the file
        // inside it.
        this.configInfo.setCacheKey(cacheDirectory(context));
    }

    private ConfigManager() {

    }

    public static class Builder {
        private Context context;
        private ConfigListener configListener;
        private int type;

        private Builder() {

        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withListener(ConfigListener listener) {
            this.configListener = listener;
            return this;
        }

        public Builder withConfigType(int type) {
            this.type = type;
            return this;
        }

        public ConfigManager build() {
            ConfigManager cm = new ConfigManager(context);
            cm.configType = type;
            cm.listener = configListener;
            // configure must run after configType is assigned, because it switches on it.
            cm.configure();
            return cm;
        }
    }

    private void configure() {
        switch (configType){
            // camera brands and models
            case 12:
                configFile.setFileName("camera.json");
                configInfo.setVersion("CAMERA_V1");
                configInfo.setUrl("http://photoapp-api.example/mobile/v3.0/camera/get_camera_brand_and_type.php");
                break;
            // all genus
            case 20:
                configFile.setFileName("all_genus.json");
                configInfo.setVersion("All_GENUS_V1");
                configInfo.setUrl("http://photoapp-api.example/mobile/v3.0/explore/get_all_genus.php");
                break;
        }

        // Runs on every build, in the background.
        loader.copyAssetIfMissing(context, this.configFile, configInfo);
    }

    // load config in cache-first pattern.
    public void load() {
        if (TextUtils.isEmpty(configInfo.getUrl())) {
            return;
        }

        // The DataCache entry acts only as a marker, which ConfigLoader writes for 24 * 60 * 60 * 3
        // = 259200 seconds when a fetch succeeds. An empty lookup means a fresh fetch is due;
        // otherwise the cached file is used.
        String configCacheKey = Md5Util.md5("updateCongif" + configInfo.getUrl());
        String urlKey = Md5Util.md5(configInfo.getUrl());
        cacheStore = DataCache.get(context, configCacheKey);
        if (TextUtils.isEmpty(cacheStore.getAsString(urlKey))) {
            loader.fetchConfig(context, configInfo, configFile, listener);
        } else {
            loadCached();
        }
    }

    // Just load cached config
    public void loadCached() {
        // Delivers whichever copy was last written for this version, fetched or seeded from the
        // asset, or an empty string if neither exists.
        loader.loadCachedConfig(configInfo, listener);
    }

    /**
     * No separator is inserted between the cache path and config.
     */
    private String cacheDirectory(Context context) {
        return CacheDirs.getCachePath(context) + "config";
    }

}
