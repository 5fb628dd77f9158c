/*
 * Callbacks the refresh wrappers call for a pull refresh or load-more.
 */
package cn.garmevio.photo.view.refreshlayout;

public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
