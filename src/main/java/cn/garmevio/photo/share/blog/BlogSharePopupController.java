/*
 * Connects the blog share popup to the blog share builder. The constructor creates both, registers
 * itself as the popup's click and dismiss listener, and reports share results through a toast
 * listener bound to the anchor view. Callers set content and visibility through the chained
 * setters, then call show, which dims the activity; every dismissal restores it. A tap first
 * reaches the optional ShareClickListener with the view id, then closes the popup and, for a
 * platform button, starts the matching share.
 */
package cn.garmevio.photo.share.blog;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.garmevio.photo.R;
import cn.garmevio.photo.share.PlatformShareListener;
import cn.garmevio.photo.share.ShareClickListener;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.PopupDimHelper;

/**
 * 博客详情分享界面控制器
 *
 */
public class BlogSharePopupController implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity activity;
    private BlogShareBuilder shareBuilder;
    private BlogSharePopup popup;
    private View anchorView;
    private ShareClickListener clickListener;

    public BlogSharePopupController(Activity activity, View anchorView) {
        this.anchorView = anchorView;
        this.activity = activity;

        shareBuilder = new BlogShareBuilder(activity, new PlatformShareListener(anchorView));
        popup = new BlogSharePopup(activity);
        popup.setOnDismissListener(this);
        popup.setClickListener(this);
    }

    /**
     * 显示
     */
    public void show() {
        // Dismissing a popup that is already showing fires onDismiss, which restores the
        // background, so the dim applied below stays paired with exactly one restore.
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
     * 设置界面内容
     *
     * @param title  标题
     * @param text   描述
     * @param url    链接
     * @param imgUrl 图片链接
     * @param author 作者
     * @return this
     */
    public BlogSharePopupController setContent(String title, String text, String url, String imgUrl, String author) {

        // Only the builder stores the content and nothing is sent until a platform button is
        // tapped, so calling this after show still affects the next share.
        shareBuilder.setTitle(title)
                .setText(text)
                .setUrl(url)
                .setImageUrl(imgUrl)
                .setAuthor(author);
        return this;
    }

    /**
     * 设置登录的平台
     */
    public BlogSharePopupController setLoginPlatform(int authorId) {
        // Only one branch runs: the post's author loses mail and report, anyone else loses delete.
        // Nothing in this controller shows those sections again, so a second call with a different
        // id leaves both sets hidden.
        if (TokenStore.getInstance(activity).isCurrentUser(authorId)) {//隐藏掉
            popup.hideMail();
            popup.hideReport();
        } else {
            popup.hideDelete();
        }
        return this;
    }

    /**
     * 设置是否隐藏分享的下方区域
     *
     * @param hidden 隐藏
     */
    public BlogSharePopupController setBottomHidden(boolean hidden) {
        if (hidden) {
            popup.hideBottomLayout();
        } else {
            popup.showBottomLayout();
        }
        return this;
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.restoreBackground(activity);
    }

    @Override
    public void onClick(View v) {
        // The listener hears every tap, including title, delete, mail and report, which the switch
        // below ignores; those taps only close the popup here.
        if (clickListener != null) {
            clickListener.onShareClick(v.getId());
        }
        // Dismissing here runs onDismiss, so the dim is lifted for every tap, not only for cancel.
        popup.dismiss();
        switch (v.getId()) {
            // share_weixin_friend_btn goes to the WeChat chat share and share_weixin_btn to
            // moments; follow the methods, not the id wording.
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
