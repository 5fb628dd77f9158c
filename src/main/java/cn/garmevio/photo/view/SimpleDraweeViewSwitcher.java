package cn.garmevio.photo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A ViewSwitcher of two SimpleDraweeViews (made by the caller's factory): each new image is
 * loaded into the hidden one, which is then switched in.
 */
public class SimpleDraweeViewSwitcher extends ViewSwitcher {

    public SimpleDraweeViewSwitcher(Context context) {
        super(context);
    }

    public SimpleDraweeViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(Uri uri) {
        SimpleDraweeView next = (SimpleDraweeView) getNextView();
        next.setImageURI(uri);
        showNext();
    }
}
