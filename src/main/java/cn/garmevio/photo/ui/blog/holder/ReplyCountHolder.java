/*
 * Looks up the text view that shows the reply count. The listener parameter is not attached to
 * anything.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;

/**
 * Holder for the reply count.
 */
public class ReplyCountHolder extends RecyclerView.ViewHolder {

    public TextView replyCount;

    public ReplyCountHolder(View view, View.OnClickListener listener) {
        super(view);

        replyCount = (TextView) view.findViewById(R.id.blog_reply_count);
    }
}
