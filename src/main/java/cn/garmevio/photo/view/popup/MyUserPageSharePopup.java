/*
 * A SharePopup variant for a user page that overrides `initView` to use the
 * `popup_share_myuserpage` layout with share mode 2. It wires a cancel button, five share buttons
 * and two extra buttons, "more" and "edit info", to this class. `onClick` handles the two extra
 * ids itself by passing their id to the inherited listener. It hands every other id to
 * SharePopup's `onClick`. Neither extra button closes the popup here.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class MyUserPageSharePopup extends SharePopup{

    public MyUserPageSharePopup(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.setContentView(inflater.inflate(R.layout.popup_share_myuserpage, null));
        // Share mode 2 differs from the 0 used by ShareOnlyPopup and FixSharePopup.
        setShareMode(2);

        // Points the inherited `titleView` at this layout's title, so SharePopup code writes into
        // it.
        titleView = (TextView) getContentView().findViewById(R.id.share_title);

        Button cancelBtn = (Button) getContentView().findViewById(R.id.share_cancel_btn);
        cancelBtn.setOnClickListener(this);

        ImageButton wxfBtn = (ImageButton) getContentView().findViewById(R.id.share_weixin_friend_btn);
        wxfBtn.setOnClickListener(this);
        ImageButton wxBtn = (ImageButton) getContentView().findViewById(R.id.share_weixin_btn);
        wxBtn.setOnClickListener(this);
        ImageButton qzBtn = (ImageButton) getContentView().findViewById(R.id.share_qzone_btn);
        qzBtn.setOnClickListener(this);
        ImageButton wbBtn = (ImageButton) getContentView().findViewById(R.id.share_sina_btn);
        wbBtn.setOnClickListener(this);
        ImageButton qqfBtn = (ImageButton) getContentView().findViewById(R.id.share_qq_friend_btn);
        qqfBtn.setOnClickListener(this);
        ImageButton moreBtn = (ImageButton) getContentView().findViewById(R.id.share_more_btn);
        // The "more" and "edit info" buttons share the same listener, and `onClick` below
        // separates them from the share buttons by id.
        moreBtn.setOnClickListener(this);
        ImageButton editBtn = (ImageButton) getContentView().findViewById(R.id.share_editinfo_btn);
        editBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two extra ids are caught before `super.onClick`, so the base class never sees them.
        switch (view.getId()){
            case R.id.share_more_btn:
                // The inherited listener may be null; then the tap is ignored and the popup stays
                // open.
                if (listener != null){
                    listener.onShareSelected(view.getId());
                }
                break;
            case R.id.share_editinfo_btn:
                if (listener != null){
                    listener.onShareSelected(view.getId());
                }
                break;
            default:
                // Cancel and the five share buttons take the base class's handling unchanged.
                super.onClick(view);
                break;
        }
    }
}
