/*
 * Holds the reply search entry text and sends taps on that text to the given listener.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;

/**
 * Holder for the reply search entry.
 */
public class ReplySearchHolder extends RecyclerView.ViewHolder {

    public TextView replyText;

    public ReplySearchHolder(View view, View.OnClickListener listener) {
        super(view);

        replyText = (TextView) view.findViewById(R.id.poco_workdetail_replay_search_text);
        replyText.setOnClickListener(listener);
    }
}
