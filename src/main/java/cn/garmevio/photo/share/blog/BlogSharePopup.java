/*
 * Blog-detail variant of the share popup. It inflates the blog layout and, on top of the five
 * platform buttons from SharePopup, finds the title, cancel, delete, mail and report controls.
 * setClickListener sends every one of them to the same handler. The hide and show methods toggle
 * whole sections by container id.
 */
package cn.garmevio.photo.share.blog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.share.SharePopup;

/**
 * 博客详情分享界面
 */
public class BlogSharePopup extends SharePopup {

    private TextView titleView;
    private Button cancelButton;
    private ImageButton deleteButton;
    private ImageButton mailButton;
    private ImageButton reportButton;
    public BlogSharePopup(Context context) {
        super(context);

        // Runs after the base constructor has inflated the layout from getLayoutId, so
        // getContentView already returns the inflated tree here.
        findViews();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popup_share_blog_detail;
    }

    private void findViews() {
        titleView=(TextView)getContentView().findViewById(R.id.share_title);
        cancelButton=(Button)getContentView().findViewById(R.id.share_cancel_btn);
        deleteButton=(ImageButton)getContentView().findViewById(R.id.share_delete_btn);
        mailButton =(ImageButton)getContentView().findViewById(R.id.share_mail_btn);
        reportButton =(ImageButton)getContentView().findViewById(R.id.share_report_btn);
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        // The base call wires the five platform buttons and this adds the rest, so one handler
        // sees every tap and tells them apart by view id.
        super.setClickListener(listener);
        titleView.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        mailButton.setOnClickListener(listener);
        reportButton.setOnClickListener(listener);
    }

    /**
     * 隐藏底部区域
     */
    public void hideBottomLayout() {
        // showBottomLayout reverses this, so the bottom area can be toggled any number of times.
        getContentView().findViewById(R.id.share_bottom_layout).setVisibility(View.GONE);
    }

    /**
     * 隐藏删除按钮
     */
    public void hideDelete() {
        // This targets the container id, not the button id, so the button's whole cell leaves the
        // layout, and GONE also frees its space.
        getContentView().findViewById(R.id.share_delete).setVisibility(View.GONE);
    }

    /**
     * 隐藏私信分享
     */
    public void hideMail() {
        getContentView().findViewById(R.id.share_mail).setVisibility(View.GONE);
    }

    /**
     * 隐藏举报
     */
    public void hideReport() {
        getContentView().findViewById(R.id.share_report).setVisibility(View.GONE);
    }

    /**
     * 显示底部区域
     */
    public void showBottomLayout() {
        getContentView().findViewById(R.id.share_bottom_layout).setVisibility(View.VISIBLE);
    }
}
