/*
 * Binds notice rows into a RecyclerView and routes their taps. Each bind checks the NoticeBean
 * type: the "system" row shows a fixed title and an unread count, and other rows use the notice's
 * own read flag. Tapping a user notice first asks the NoticeReadPresenter built in the constructor
 * to mark it read if it is unread, then openNotice picks a screen. Tapping the system row clears
 * its count locally, rebinds the row and opens the system notice screen. Both paths end with a
 * slide transition when the context is an Activity.
 */
package cn.garmevio.photo.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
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
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.SystemNoticeActivity;
import cn.garmevio.photo.ui.message.presenter.NoticeReadPresenter;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 通知列表。"system"一行汇总系统通知，点击进入系统通知页；其余每条通知点击后标记为已读
 * （结果以400和位置发给handler），有作品的打开作品详情，否则打开通知者的主页。
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeHolder> {
    private Context context;
    private List<NoticeBean> notices;
    /**
     * Created once per adapter around the handler passed to the constructor, which receives its
     * replies.
     */
    private NoticeReadPresenter noticeReader;

    public NoticeAdapter(Context context, List<NoticeBean> notices, Handler handler) {
        this.context = context;
        this.notices = notices;
        this.noticeReader = new NoticeReadPresenter(handler);
    }

    @Override
    public int getItemCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new NoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(NoticeHolder holder, final int position) {
        final NoticeBean notice = notices.get(position);
        final NoticeDetails details = notice.getData();
        // Any type other than exactly "system", including null, is handled as a user notice.
        final boolean isSystem = "system".equals(notice.getType());
        holder.nicknameView.setText(isSystem ? "系统通知" : details.getNickname());
        holder.contentView.setText(details.getContent());
        // A time of 0 leaves the label blank instead of formatting it.
        holder.timeView.setText(details.getTime() == 0 ? "" : TimeUtils.formatRelativeTime((int) details.getTime()));
        // The system row counts as unread when its count is above 0, for example 3 shows the dot
        // and 0 hides it. INVISIBLE keeps the dot's space so the row layout does not shift.
        boolean unread = isSystem ? details.getUnread() > 0 : !details.isIsRead();
        holder.unreadView.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(details.getAvatar())) {
            holder.avatarView.setImageURI(Uri.parse(details.getAvatar()));
        }
        // A missing quote photo, a missing 145 size or an empty URL hides the thumbnail, which
        // also resets recycled rows.
        if (details.getQuotePhoto() != null && details.getQuotePhoto().getSize145() != null
                && !TextUtils.isEmpty(details.getQuotePhoto().getSize145().getUrl())) {
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageURI(Uri.parse(details.getQuotePhoto().getSize145().getUrl()));
        } else {
            holder.photoView.setVisibility(View.GONE);
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the system row, and for user ids of 0 or below, the avatar tap does nothing.
                if (!isSystem && details.getUserId() > 0) {
                    UserProfileNavigator.startPersonalCenter(context, details.getUserId());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSystem) {
                    // Clears the count on the bound object and rebinds this row, so the dot is
                    // gone when the user comes back.
                    details.setUnread(0);
                    notifyItemChanged(position);
                    context.startActivity(new Intent(context, SystemNoticeActivity.class));
                } else {
                    // Notices already read skip the request but still open.
                    if (!details.isIsRead()) {
                        // The position goes with the request so the reply can name the row to
                        // update.
                        noticeReader.markNoticeRead(TokenStore.getInstance().getUserId(),
                                details.getNoticeId(), notice.getType(), position);
                    }
                    openNotice(details);
                }
                // The transition applies to the activity just started; other contexts keep the
                // default animation.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    private void openNotice(NoticeDetails details) {
        // A work takes priority: an act id above 0 opens its detail page with the acting user's
        // id. Otherwise a user id above 0 opens that profile, and if neither holds nothing opens.
        if (details.getActId() > 0) {
            Intent intent = new Intent(context, BlogDetailActivity.class);
            intent.putExtra("member_id", details.getActUserId());
            intent.putExtra("act_id", details.getActId());
            context.startActivity(intent);
        } else if (details.getUserId() > 0) {
            UserProfileNavigator.startPersonalCenter(context, details.getUserId());
        }
    }

    static class NoticeHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        SimpleDraweeView photoView;
        TextView nicknameView;
        TextView contentView;
        TextView timeView;
        ImageView unreadView;

        NoticeHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.notice_item_avatar);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.notice_item_photo);
            nicknameView = (TextView) itemView.findViewById(R.id.notice_item_nickname);
            contentView = (TextView) itemView.findViewById(R.id.notice_item_content);
            timeView = (TextView) itemView.findViewById(R.id.notice_item_time);
            unreadView = (ImageView) itemView.findViewById(R.id.notice_item_unread);
        }
    }
}
