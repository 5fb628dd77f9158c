/*
 * Photo-sharing popup that inflates its own share layout and makes the popup the click listener
 * for the cancel button, five platform buttons, and the save, EXIF and report buttons. It sets
 * share mode 0, so shared text comes from the share bean. On each click the base class first
 * dismisses the window and runs any platform share. This class then passes the clicked id to the
 * selection listener for every button except cancel.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class SharePhotoPopup extends SharePopup {

    public SharePhotoPopup(Context context, int w, int h) {
        super(context, w, h);
    }

    @Override
    protected void initView(Context context) {
        // Runs inside the SharePopup constructor, so titleView is set before setTitleText can be
        // called.
        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_share_photo, null));
        // Mode 0 makes the base class share the bean's own text instead of the mode 2
        // personal-space texts.
        setShareMode(0);
        titleView = (TextView)getContentView().findViewById(R.id.share_title);
        Button share_cancel_btn = (Button)getContentView().findViewById(R.id.share_cancel_btn);
        share_cancel_btn.setOnClickListener(this);
        ImageButton share_weixin_friend_btn = (ImageButton)getContentView().findViewById(R.id.share_weixin_friend_btn);
        share_weixin_friend_btn.setOnClickListener(this);
        ImageButton share_weixin_friend_circle_btn = (ImageButton)getContentView().findViewById(R.id.share_weixin_btn);
        share_weixin_friend_circle_btn.setOnClickListener(this);
        ImageButton share_qzone_btn = (ImageButton)getContentView().findViewById(R.id.share_qzone_btn);
        share_qzone_btn.setOnClickListener(this);
        ImageButton share_sina_btn = (ImageButton)getContentView().findViewById(R.id.share_sina_btn);
        share_sina_btn.setOnClickListener(this);
        ImageButton share_qq_friend_btn = (ImageButton)getContentView().findViewById(R.id.share_qq_friend_btn);
        share_qq_friend_btn.setOnClickListener(this);
        ImageButton share_save_btn = (ImageButton)getContentView().findViewById(R.id.share_save_btn);
        share_save_btn.setOnClickListener(this);
        ImageButton share_exif_btn = (ImageButton)getContentView().findViewById(R.id.share_exif_btn);
        share_exif_btn.setOnClickListener(this);
        ImageButton share_report_btn = (ImageButton)getContentView().findViewById(R.id.share_report_btn);
        share_report_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base call dismisses the window, shares for the five platform buttons, and shows a
        // toast if no bean is set. Save, EXIF and report have no case there, so for them only the
        // listener below acts.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_weixin_friend_btn:
            case R.id.share_weixin_btn:
            case R.id.share_qzone_btn:
            case R.id.share_sina_btn:
            case R.id.share_qq_friend_btn:{
                if(listener != null) {
                    listener.onShareSelected(v.getId());
                }
                break;
            }
            // Save, EXIF and report are handled the same way as the platform buttons here; the
            // listener tells them apart by id.
            case R.id.share_report_btn:{
                // 举报
                if(listener != null) {
                    listener.onShareSelected(v.getId());
                }
                break;
            }
            case R.id.share_save_btn:{
                // 保存
                if(listener != null) {
                    listener.onShareSelected(v.getId());
                }
                break;
            }
            case R.id.share_exif_btn:{
                // EXIF信息
                if(listener != null) {
                    listener.onShareSelected(v.getId());
                }
                break;
            }
        }
    }
}
