/*
 * Base bottom popup for sharing. The constructor sets up a focusable window that closes on outside
 * taps, inflates the subclass layout and looks up the five platform buttons. After that,
 * setClickListener sends all five buttons to one handler, and showAtBottom docks the window at the
 * bottom of the screen. Subclasses supply the layout id and add their own controls.
 */
package cn.garmevio.photo.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.garmevio.photo.R;

/**
 * 分享界面
 */
public abstract class SharePopup extends PopupWindow {


    private ImageButton weixinFriendButton;
    private ImageButton weixinButton;
    private ImageButton qqFriendButton;
    private ImageButton qzoneButton;
    private ImageButton sinaButton;

    public SharePopup(Context context) {
        super(context);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // With outside touches enabled, a non-null background is what lets a tap outside the popup
        // or the back key dismiss it on older Android releases.
        this.setBackgroundDrawable(new ColorDrawable());

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // getLayoutId runs here, before any subclass constructor body, so an override must return
        // a constant and must not read subclass fields.
        setContentView(LayoutInflater.from(context).inflate(getLayoutId(), null));

        findViews();
    }

    protected abstract int getLayoutId();

    /**
     * Every layout returned by getLayoutId must hold these five ids; a missing one leaves its
     * field null, and setClickListener then throws.
     */
    private void findViews() {
        weixinFriendButton = (ImageButton) getContentView().findViewById(R.id.share_weixin_friend_btn);
        weixinButton = (ImageButton) getContentView().findViewById(R.id.share_weixin_btn);
        qqFriendButton = (ImageButton) getContentView().findViewById(R.id.share_qq_friend_btn);
        qzoneButton = (ImageButton) getContentView().findViewById(R.id.share_qzone_btn);
        sinaButton = (ImageButton) getContentView().findViewById(R.id.share_sina_btn);

    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setClickListener(View.OnClickListener listener) {

        weixinFriendButton.setOnClickListener(listener);
        weixinButton.setOnClickListener(listener);
        qqFriendButton.setOnClickListener(listener);
        qzoneButton.setOnClickListener(listener);
        sinaButton.setOnClickListener(listener);
    }


    /**
     * Gravity.BOTTOM with zero offsets places the full-width popup along the bottom of the
     * anchor's window, whatever the anchor's own position.
     */
    public void showAtBottom(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
