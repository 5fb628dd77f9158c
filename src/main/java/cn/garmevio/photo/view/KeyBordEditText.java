/*
 * Tells a listener that Back was pressed while this field has focus, through onKeyPreIme, which
 * sees the key before the input method handles it.
 */
package cn.garmevio.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports Back pressed while the soft keyboard is open.
 */
public class KeyBordEditText extends EditText {

    private ImeBackListener imeBackListener;

    public KeyBordEditText(Context context) {
        super(context);
    }

    public KeyBordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImeCallBackListenter(ImeBackListener listener) {
        this.imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is reported, so one press fires the listener once. The event still goes
        // on to super and is not consumed here, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface ImeBackListener {
        void onImeBack();
    }
}
