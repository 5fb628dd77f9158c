/*
 * Receives an ad click with its URL and an app flag.
 */
package cn.garmevio.photo.ui.feed.listener;

public interface AdCallback{
    void onAdClick(String url,boolean isApp);
}
