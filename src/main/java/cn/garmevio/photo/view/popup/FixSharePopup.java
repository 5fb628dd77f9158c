/*
 * A SharePopup variant that overrides `initView` to use the `popup_fix_share_only` layout with
 * share mode 0. It wires a cancel button and five share buttons to the inherited click handling.
 * It also adds a background view that closes the popup on any touch. The inherited `titleView`
 * field is pointed at this layout's title so SharePopup code writes into it.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class FixSharePopup extends SharePopup{

    public FixSharePopup(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.setContentView(inflater.inflate(R.layout.popup_fix_share_only, null));
        // Share mode 0, the same value ShareOnlyPopup uses; MyUserPageSharePopup uses 2.
        setShareMode(0);

        // Assigned after `setContentView`, because the lookup searches the newly set content view.
        titleView = (TextView) getContentView().findViewById(R.id.share_title);

        Button cancelBtn = (Button) getContentView().findViewById(R.id.share_cancel_btn);
        // Each button uses this popup as its listener, and this class does not override `onClick`,
        // so taps go to SharePopup's handler.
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

        View contentBg = getContentView().findViewById(R.id.fix_share_bg);

        // Any touch dismisses at once, including the initial press, not only a completed tap.
        contentBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }
}
