package cn.garmevio.photo.ui.discover.refresh;

/**
 * Implemented by receivers of loaded data, which are passed the keyword.
 */
public interface DataListener {
    void onDataLoaded(String keyword);
}
