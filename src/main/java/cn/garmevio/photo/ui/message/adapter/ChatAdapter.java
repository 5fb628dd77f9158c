/*
 * Backs a chat ListView with two row layouts, chosen by whether the item is the user's own
 * message. getItemViewType and getView both decide from isIsSelf, so a recycled convertView always
 * comes from the same side's layout and the ViewHolder in its tag matches it. Each bind sets time,
 * text and avatar; own rows also get the sending spinner and failure icon. The avatar and the
 * failure icon both report clicks to one listener supplied by the caller.
 */
package cn.garmevio.photo.ui.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.chat.list.ChatItem;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 私信对话列表：对方的消息在左边，自己的在右边。
 * 自己的消息按状态显示：0 已发送（从服务器载入的消息也是0），1 发送中，2 发送失败（可点击重发）。
 * 头像和重发按钮的点击交给传入的监听，tag为对应的ChatItem。
 */
public class ChatAdapter extends BaseAdapter {
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_SELF = 1;

    private Context context;
    private ArrayList<ChatItem> items;
    private View.OnClickListener clickListener;

    public ChatAdapter(Context context, ArrayList<ChatItem> items, View.OnClickListener clickListener) {
        this.context = context;
        // Kept as the caller's list; the caller changes it and notifies the adapter to refresh.
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ values, because ListView keeps a separate recycling pool
        // for each type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isIsSelf() ? TYPE_SELF : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = items.get(position);
        ViewHolder holder;
        // The layout is chosen only on first inflation; reuse depends on getItemViewType giving
        // this position the same type.
        if (convertView == null) {
            int layout = item.isIsSelf() ? R.layout.item_chat_right : R.layout.item_chat_left;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.chat_item_time);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.user_head);
            holder.contentView = (TextView) convertView.findViewById(R.id.chat_item_content);
            holder.errorView = (ImageView) convertView.findViewById(R.id.msg_send_err);
            holder.sendingView = (ProgressBar) convertView.findViewById(R.id.chat_item_sending);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row keeps its previous state.
        if (item.isShowTime()) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(TimeUtils.formatDate(item.getTime()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        holder.contentView.setText(item.getContent());
        if (!TextUtils.isEmpty(item.getAvatar())) {
            holder.avatarView.setImageURI(Uri.parse(item.getAvatar()));
        }
        // The tag is reset on every bind, so a recycled view reports its current item when
        // clicked.
        holder.avatarView.setTag(item);
        holder.avatarView.setOnClickListener(clickListener);

        // Status views are touched only on own rows, the only rows whose send state is shown.
        if (item.isIsSelf()) {
            // Status 2 shows the failure icon, 1 shows the spinner, and 0 or any other value shows
            // neither.
            holder.errorView.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
            holder.sendingView.setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.GONE);
            holder.errorView.setTag(item);
            holder.errorView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView timeView;
        SimpleDraweeView avatarView;
        TextView contentView;
        ImageView errorView;
        ProgressBar sendingView;
    }
}
