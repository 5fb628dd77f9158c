/*
 * Builds a manager for each of the two served types, 12 for camera data and 20 for genus data, and
 * loads each independently.
 */
package cn.garmevio.photo.analytics.config.loader;

import android.content.Context;

public class ConfigPreloader {
    /*
    we serve camera configs and genus config now.
     */
    public static void preloadAll(Context context) {
        new ConfigManager.Builder(context)
                .withConfigType(12)
                .build().load();

        new ConfigManager.Builder(context).withConfigType(20)
                .build().load();
    }
}
