/*
 * Shows system notices in a RecyclerView using a single row layout. onBindViewHolder takes the
 * NoticeBean at a position and hands its NoticeDetails to bindNotice, which fills in title, read
 * icon, content and time. bindNotice also tags the row with its position as an Integer. Every row
 * click goes to the one listener passed in, which can read that tag to find the notice in the same
 * list.
 */
package cn.garmevio.photo.ui.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.message.notice.NoticeBean;
import cn.garmevio.photo.data.model.message.notice.NoticeDetails;
import cn.garmevio.photo.util.TimeUtils;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's list; row tags are indexes into it.
     */
    private List<NoticeBean> mNotices;
    private Context mContext;
    private View.OnClickListener mClickListener;

    public SystemNoticeAdapter(Context context, List<NoticeBean> data, View.OnClickListener listener) {
        this.mContext = context;
        this.mNotices = data;
        this.mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mNotices == null ? 0 : mNotices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_system_notice, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeBean bean = mNotices.get(position);
        NoticeDetails details = bean.getData();
        // The cast holds because onCreateViewHolder builds only NoticeViewHolder instances.
        NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
        bindNotice(details, noticeViewHolder, position);
    }

    private void bindNotice(NoticeDetails details, NoticeViewHolder noticeViewHolder, int position) {
        long time = details.getTime();
        // A null or empty title falls back to the fixed label.
        noticeViewHolder.mTitleView.setText(TextUtils.isEmpty(details.getTitle()) ? "系统通知" : details.getTitle());
        // The icon shows for unread notices; INVISIBLE rather than GONE keeps the row layout
        // steady.
        noticeViewHolder.mReadIcon.setVisibility(details.isIsRead() ? View.INVISIBLE : View.VISIBLE);
        noticeViewHolder.mContentView.setText(details.getContent());
        // A time of 0 leaves the label blank.
        noticeViewHolder.mTimeView.setText(time == 0 ? "" : TimeUtils.formatRelativeTime((int) time));
        // Rewritten on every bind so a recycled row reports its current position; the listener
        // must cast the tag back to Integer.
        noticeViewHolder.itemView.setTag(Integer.valueOf(position));
        noticeViewHolder.itemView.setOnClickListener(mClickListener);
    }

    private static class NoticeViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleView;
        TextView mContentView;
        TextView mTimeView;
        ImageView mReadIcon;
        Drawable mUnreadBackground;
        Drawable mReadBackground;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            Resources resources = itemView.getContext().getResources();
            mUnreadBackground = resources.getDrawable(R.drawable.color_white_to_gray);
            mReadBackground = resources.getDrawable(R.drawable.white_FFFFFF);

            mReadIcon = (ImageView) itemView.findViewById(R.id.message_notice_is_read);
            mTitleView = (TextView) itemView.findViewById(R.id.message_notice_nickname);
            mContentView = (TextView) itemView.findViewById(R.id.message_notice_content);
            mTimeView = (TextView) itemView.findViewById(R.id.message_notice_time);
        }
    }
}
