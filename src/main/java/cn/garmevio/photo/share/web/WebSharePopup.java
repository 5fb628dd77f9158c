/*
 * Web-page variant of the share popup. The base class inflates the web layout and finds its five
 * platform buttons, then this class finds the title, cancel and refresh views. setClickListener
 * adds cancel and refresh to the same handler as the platform buttons, so the controller tells
 * them apart by id.
 */
package cn.garmevio.photo.share.web;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.share.SharePopup;

/**
 * Web分享弹出界面
 *
 */
public class WebSharePopup extends SharePopup {

    private TextView titleView;
    private Button cancelButton;
    private ImageView refreshButton;

    public WebSharePopup(Context context) {
        super(context);
        // Runs after the base constructor, so the content view inflated from getLayoutId already
        // exists.
        findWebViews(context);
    }

    private void findWebViews(Context context) {
        titleView = (TextView) getContentView().findViewById(R.id.share_title);
        cancelButton = (Button) getContentView().findViewById(R.id.share_cancel_btn);
        refreshButton = (ImageView) getContentView().findViewById(R.id.share_refresh_btn);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_share_web;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        super.setClickListener(listener);
        cancelButton.setOnClickListener(listener);
        refreshButton.setOnClickListener(listener);
    }


}
