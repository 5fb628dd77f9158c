/*
 * Inflates a title and a progress view and shows the spinner together with a loading flag that
 * callers can read through isLoading.
 */
package cn.garmevio.photo.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

/**
 * A button with a title and a progress spinner that shows while a request runs. A disabled button
 * is drawn half transparent.
 */
public class TextLoadLayout extends FrameLayout {

    private TextView titleView;
    private View progressView;
    private boolean loading;

    public TextLoadLayout(Context context) {
        this(context, null);
    }

    public TextLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_text_load, this, true);
        titleView = (TextView) findViewById(R.id.text_load_title);
        progressView = findViewById(R.id.text_load_progress);
    }

    public TextLoadLayout setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public void startLoading() {
        // The flag is kept apart from the spinner's visibility, and starting does not disable the
        // button.
        loading = true;
        progressView.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        loading = false;
        progressView.setVisibility(GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setEnAbled(boolean enabled) {
        setEnabled(enabled);
        // Half alpha when disabled, full when enabled; the disabled state itself comes from
        // setEnabled.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
