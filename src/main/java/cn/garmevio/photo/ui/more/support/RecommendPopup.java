/*
 * Wraps a ShareOnlyPopup that recommends the app for sharing, shown at the bottom of a given
 * anchor view. The constructor configures the popup and its share content, then registers this
 * object as both its dismiss listener and its share listener. show dims the activity's screen and
 * onDismiss restores it, so any way the popup closes through its dismiss listener undoes the dim.
 */
package cn.garmevio.photo.ui.more.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.view.popup.ShareOnlyPopup;
import cn.garmevio.photo.view.popup.SharePopup;

import com.baidu.mobstat.StatService;

public class RecommendPopup implements PopupWindow.OnDismissListener, SharePopup.OnShareSelectedListener {

    private Activity activity;
    private View anchorView;
    private ShareOnlyPopup popup;

    public RecommendPopup(Activity activity, View view) {
        this.activity = activity;
        this.anchorView = view;
        this.popup = new ShareOnlyPopup(anchorView.getContext(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setShareMode(0);
        popup.setOnDismissListener(this);
        popup.setListener(this);
        popup.setTitleText("推荐lumo摄影到");
        setShareContent();
    }

    private void setShareContent() {
        ShareBean bean = new ShareBean();
        bean.setShardUrl("http://a.app.qq.com/o/simple.jsp?pkgname=cn.garmevio.photo");
        bean.setShareTitle("lumo摄影-中国领先的摄影社区");
        bean.setShareText("lumo摄影-中国领先的摄影社区" + "http://a.app.qq.com/o/simple.jsp?pkgname=cn.garmevio.photo");
        bean.setShareImage("");
        bean.setShareNickName("");
        popup.setShareBean(bean);
    }

    public void show() {
        // The isShowing guard keeps repeated calls from logging the stat event and dimming the
        // screen again while the popup is already open.
        if (!popup.isShowing()) {
            popup.showAtBottom(anchorView);
            StatService.onEvent(activity, "event/set_share_app", "首页-个人中心-设置-推荐应用");
            PopupDimHelper.dimScreen(activity);
        }
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.undimScreen(activity);
    }

    @Override
    public void onShareSelected(int shareType) {
        // Any share choice closes the popup regardless of shareType; closing it runs onDismiss,
        // which removes the dim.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
