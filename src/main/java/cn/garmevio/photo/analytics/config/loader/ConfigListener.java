/*
 * Receives a config's text once a cache read, fetch or asset fallback finishes.
 */
package cn.garmevio.photo.analytics.config.loader;

public interface ConfigListener {
    void onLoaded(String config);
}
