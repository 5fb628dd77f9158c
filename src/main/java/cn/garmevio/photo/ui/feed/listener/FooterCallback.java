package cn.garmevio.photo.ui.feed.listener;

/**
 * Reports a tap on the list's footer.
 */
public interface FooterCallback {
    void onFooterClick();
}
