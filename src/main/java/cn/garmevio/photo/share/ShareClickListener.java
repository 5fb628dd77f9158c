package cn.garmevio.photo.share;

/**
 * 分享界面点击监听器
 *
 */
public interface ShareClickListener {

    /**
     * 当分享的按钮被点击
     * @param id 按钮ID
     */
    void onShareClick(int id);
}
