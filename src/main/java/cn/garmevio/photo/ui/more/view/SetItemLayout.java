/*
 * A settings row laid out in XML whose children are looked up only once inflation finishes, so it
 * never inflates a layout of its own. The title, right-hand text and warning icon are then changed
 * through chained setters, and the right text and warning icon start hidden until a caller shows
 * them.
 */
package cn.garmevio.photo.ui.more.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

/**
 * 设置界面中自定义view设置
 */

public class SetItemLayout extends RelativeLayout {


    /**
     * 左边文字
     */
    private TextView title;
    /**
     * 右边文字
     */
    private TextView rightText;

    /**
     * 提示图标
     */
    private ImageView warnIcon;

    /**
     * 修改图标
     */
    private ImageView reviseIcon;
    public SetItemLayout(Context context) {
        super(context);
    }
    public SetItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The fields stay null until this runs, so the setters may only be called after the row
        // has been inflated with children carrying these ids.
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.set_item_title);
        rightText = (TextView) findViewById(R.id.set_item_right_text);
        rightText.setVisibility(GONE);
        warnIcon = (ImageView) findViewById(R.id.set_item_warn_icon);
        warnIcon.setVisibility(GONE);
        reviseIcon = (ImageView) findViewById(R.id.set_item_revise);
    }

    /**
     * 设置warnIcon是否显示
     */
    public SetItemLayout setWarnIconVisible(boolean isShow) {
        if (isShow) {
            warnIcon.setVisibility(VISIBLE);
        } else {
            warnIcon.setVisibility(GONE);

        }
        return this;
    }

    /**
     * 设置rightText是否显示
     */
    public SetItemLayout setRightTextVisible(boolean isShow) {
        if (isShow) {
            rightText.setVisibility(VISIBLE);
        } else {
            rightText.setVisibility(GONE);
        }
        return this;
    }

    /**
     * 设置rightText
     */
    public SetItemLayout setRightText(String text) {
        // Setting the text does not make it visible; setRightTextVisible(true) is also needed,
        // since the text starts hidden.
        rightText.setText(text);
        return this;
    }

    /**
     * 设置title
     */
    public SetItemLayout setTitle(String text) {
        title.setText(text);
        return this;
    }
}
