/*
 * A SharePopup variant that overrides `initView` to use the `popup_share_only` layout with share
 * mode 0. It wires a cancel button and five share buttons to the inherited click handling. It adds
 * no touch or click handling of its own beyond that wiring.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class ShareOnlyPopup extends SharePopup{

    public ShareOnlyPopup(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.setContentView(inflater.inflate(R.layout.popup_share_only, null));
        // Share mode 0, the same value FixSharePopup uses; the user-page variant uses 2.
        setShareMode(0);

        // Points the inherited `titleView` at this layout's title, looked up after
        // `setContentView` so the new view tree is searched.
        titleView = (TextView) getContentView().findViewById(R.id.share_title);

        Button cancelBtn = (Button) getContentView().findViewById(R.id.share_cancel_btn);
        // This popup is the listener, and this class does not override `onClick`, so taps go to
        // SharePopup's handler.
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
    }

}
