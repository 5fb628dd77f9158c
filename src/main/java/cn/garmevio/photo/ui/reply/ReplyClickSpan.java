/*
 * A clickable nickname span: on a tap it puts its user id into the view's tag and then calls the
 * shared listener, which reads that tag. It draws in a fixed blue with no underline.
 */
package cn.garmevio.photo.ui.reply;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

public class ReplyClickSpan extends ClickableSpan implements View.OnClickListener {

    private int userId;
    private final OnClickListener listener;

    // 昵称链接的颜色
    private int linkColor = 0xFF2C72AC;

    public ReplyClickSpan(int userId, OnClickListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        v.setTag(userId);
        listener.onClick(v);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
