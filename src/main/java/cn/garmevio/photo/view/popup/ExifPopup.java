/*
 * Shows a fixed-size popup at the bottom of a parent, showing a text block supplied each time it
 * is shown, and reports a tap on its cancel button. The constructor sizes the window, inflates
 * `popup_exif` and binds the cancel button to this class. `showWithInfo` replaces the info text
 * before showing, so each show can carry different text. The cancel tap does not close the popup;
 * the listener receives the button id and decides.
 */
package cn.garmevio.photo.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class ExifPopup extends PopupWindow implements OnClickListener {

    private ExifListener listener;
    private Context context;

    public ExifPopup(Context c, int width,int height){
        super(c);
        this.context = c;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        this.setWidth(width);
        this.setHeight(height);
        // An empty BitmapDrawable draws nothing but gives the window a background, which
        // PopupWindow uses for outside-touch and back-key dismissal on older versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_exif, null));

        bindCancelButton();
    }

    private void bindCancelButton() {
        Button cancel = (Button)getContentView().findViewById(R.id.exif_cancel_btn);
        cancel.setOnClickListener(this);
    }

    public void showWithInfo(View parent, String info){
        TextView tv = (TextView)getContentView().findViewById(R.id.exif_info_tv);
        // The text is set before `showAtLocation`, so the popup never appears with stale text from
        // an earlier call.
        tv.setText(info);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setListener(ExifListener l){

        listener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exif_cancel_btn:
                // The listener is optional; without one a cancel tap does nothing and the popup
                // stays open.
                if (listener != null){
                    listener.onActionSelected(R.id.exif_cancel_btn);
                }
                break;
        }
    }

    public interface ExifListener {

        /**
         * Receives the id of the tapped view; only `exif_cancel_btn` is sent.
         */
        void onActionSelected(int id);

    }

}
