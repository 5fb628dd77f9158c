/*
 * A reusable notification-setting row: each constructor inflates the same child layout into this
 * RelativeLayout and binds a title, a toggle and a progress bar, and callers drive it through
 * chained setters and state calls. The toggle and the progress bar take turns on screen:
 * showProgress hides the toggle while a change is pending and hideProgress brings it back.
 */
package cn.garmevio.photo.ui.more.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garmevio.photo.R;

/**
 * 通知设置项控件
 */
public class NotifiItemView extends RelativeLayout {

    /** 通知名称 */
    private TextView titleText;
    /** 开关按钮 */
    private ToggleButton toggleButton;
    /** 进度条 */
    private ProgressBar progressBar;

    public NotifiItemView(Context context) {
        super(context);
        initView();
    }

    public NotifiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotifiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化界面显示
     */
    private void initView() {
        // Inflating with this as root attaches the children directly, so every constructor path
        // ends with the three fields bound before any setter can run.
        inflate(getContext(), R.layout.layout_notification_item, this);
        titleText = findViewById(R.id.layout_notification_title);
        toggleButton = findViewById(R.id.layout_notification_button);
        progressBar = findViewById(R.id.layout_notification_progress);
    }

    /**
     * 设置通知名称
     * @param title 通知名称
     * @return 原控件
     */
    public NotifiItemView setTitle(String title) {
        // A null or empty title leaves the text from the layout or from a previous call in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * 设置开关的监听器
     * @param listener 监听器
     * @return 原控件
     */
    public NotifiItemView setButtonClickListener(View.OnClickListener listener) {
        // An OnClickListener fires only on user taps, so check() and uncheck() change the state
        // without calling it.
        toggleButton.setOnClickListener(listener);
        return this;
    }

    /**
     * 选中按钮
     */
    public void check() {
        toggleButton.setChecked(true);
    }

    /**
     * 取消选中按钮
     */
    public void uncheck() {
        toggleButton.setChecked(false);
    }

    /**
     * 设置按钮显示效果
     *
     * @param b {@code true}为可用效果，{@code false}为禁用效果
     */
    public void setButtonEnabled(boolean b) {
        toggleButton.setEnabled(b);
    }

    /**
     * 显示进度条，隐藏按钮
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        toggleButton.setVisibility(GONE);
    }

    /**
     * 隐藏进度条显示按钮
     */
    public void hideProgress() {
        progressBar.setVisibility(GONE);
        toggleButton.setVisibility(VISIBLE);
    }
}
