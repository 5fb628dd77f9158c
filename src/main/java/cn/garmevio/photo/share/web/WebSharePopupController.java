/*
 * Drives the web share popup. The constructor builds a WebShareBuilder that reports through a
 * toast listener on the anchor view, creates the popup and registers itself for the popup's clicks
 * and dismissal. setContent stores the title, text and link with a fixed icon image. show docks
 * the popup at the bottom and dims the activity, and onDismiss restores it. Each tap reaches the
 * optional ShareClickListener by id before the popup closes and a platform share may start.
 */
package cn.garmevio.photo.share.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import cn.garmevio.photo.R;
import cn.garmevio.photo.share.PlatformShareListener;
import cn.garmevio.photo.share.ShareClickListener;
import cn.garmevio.photo.util.PopupDimHelper;

/**
 * Web分享界面控制器
 *
 */
public class WebSharePopupController implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity activity;
    private WebShareBuilder shareBuilder;
    private WebSharePopup popup;
    private View anchorView;
    private ShareClickListener clickListener;

    public WebSharePopupController(Activity activity, View anchorView) {
        this.anchorView = anchorView;
        this.activity = activity;

        shareBuilder = new WebShareBuilder(activity, new PlatformShareListener(anchorView));
        popup = new WebSharePopup(activity);
        popup.setOnDismissListener(this);
        popup.setClickListener(this);
    }

    /**
     * 显示
     */
    public void show() {
        // Closing a popup that is already showing runs onDismiss first, so each dim below is
        // matched by one restore.
        if (popup.isShowing()) {
            popup.dismiss();
        }
        popup.showAtBottom(anchorView);
        PopupDimHelper.dimBackground(activity);
    }

    /**
     * 设置点击监听器
     *
     * @param listener 监听器
     */
    public void setShareClickListener(ShareClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置分享内容
     *
     * @param title   标题
     * @param text    描述
     * @param url     链接
     * @param iconRes 图标（未使用）
     * @return this
     */
    public WebSharePopupController setContent(String title, String text, String url, Bitmap iconRes) {
        shareBuilder.setTitle(title)
                .setText(text)
                .setUrl(url)
                .setImageUrl("http://phone.photoapp.example/images/main-images/icon/icon-photo.png");//使用默认图标

        return this;
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.restoreBackground(activity);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onShareClick(v.getId());
        }
        // Refresh and cancel taps also land here and close the popup; refresh has no case below,
        // so only the ShareClickListener can react to it.
        popup.dismiss();
        switch (v.getId()) {
            // share_weixin_friend_btn is the WeChat chat share and share_weixin_btn is moments;
            // follow the builder methods, not the id wording.
            case R.id.share_weixin_friend_btn:
                shareBuilder.shareToWechat();
                break;
            case R.id.share_weixin_btn:
                shareBuilder.shareToMoments();
                break;
            case R.id.share_qzone_btn:
                shareBuilder.shareToQZone();
                break;
            case R.id.share_sina_btn:
                shareBuilder.shareToSina();
                break;
            case R.id.share_qq_friend_btn:
                shareBuilder.shareToQQ();
                break;
            case R.id.share_cancel_btn:
                popup.dismiss();
                break;
        }
    }

}
