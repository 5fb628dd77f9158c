/*
 * Holds the views of one comment row and builds its clickable author line. A tap on the row and a
 * tap on the avatar both go to the same listener, and a long-press on the row goes to the
 * long-click listener. buildContent returns either the author's nickname or "author 回复 replied-to
 * user". Each name is wrapped in a ReplyClickSpan that carries its user id. Tapping a name opens
 * that user's profile through openReply.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.detail.CmtInfoItem;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.reply.ReplyClickSpan;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holder for comment item on comment list.
 */
public class CommentHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView avatar;
    public TextView nickname;
    public TextView content;
    public TextView time;

    public CommentHolder(View view, View.OnClickListener listener, View.OnLongClickListener longListener) {
        super(view);

        // The row and the avatar share one listener, so that listener has to tell them apart by
        // the view it receives.
        view.setOnClickListener(listener);
        view.setOnLongClickListener(longListener);

        avatar = (SimpleDraweeView) view.findViewById(R.id.friend_headImage);
        avatar.setOnClickListener(listener);
        nickname = (TextView) view.findViewById(R.id.poco_message_friend_nickname);
        content = (TextView) view.findViewById(R.id.poco_message_friend_message);
        time = (TextView) view.findViewById(R.id.poco_message_time);
    }

    public SpannableStringBuilder buildContent(CmtInfoItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        View.OnClickListener replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag must be a non-null Integer user id. A null tag throws when
                // unboxed to int.
                int uid = (int) v.getTag();
                openReply(uid);
            }
        };
        // Both a positive reply user id and a non-empty reply nickname are needed. If either is
        // missing, the line falls back to the plain nickname. getReply() must not return null.
        boolean isReply = item.getReply().getUserId() > 0
                && !TextUtils.isEmpty(item.getReply().getNickname());
        if (isReply) {
            SpannableString nicknameStr = new SpannableString(item.getNickname());
            SpannableString replynickStr = new SpannableString(item.getReply().getNickname());
            // The connector word is padded with spaces and colored gray. It gets no click span.
            SpannableString replyStr = new SpannableString(" 回复 ");
            replyStr.setSpan(new ForegroundColorSpan(0xff666666), 0, replyStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Each name span carries its own user id. For example, a comment by user 12 replying
            // to user 34 opens profile 12 from the first name and profile 34 from the second.
            ReplyClickSpan nickClickSpan = new ReplyClickSpan(item.getUserId(), replyClickListener);
            ReplyClickSpan replyClickSpan = new ReplyClickSpan(item.getReply().getUserId(),
                    replyClickListener);
            nicknameStr.setSpan(nickClickSpan, 0, nicknameStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replynickStr.setSpan(replyClickSpan, 0, replynickStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(nicknameStr);
            builder.append(replyStr);
            builder.append(replynickStr);
        } else {
            // A plain comment shows only the clickable author nickname.
            SpannableString nicknameStr = new SpannableString(item.getNickname());
            ReplyClickSpan nickClickSpan = new ReplyClickSpan(item.getUserId(), replyClickListener);
            nicknameStr.setSpan(nickClickSpan, 0, nicknameStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(nicknameStr);
        }
        return builder;
    }

    private void openReply(int uid) {
        // The item view's context is used, so this works wherever the holder is attached.
        UserProfileNavigator.startPersonalCenter(itemView.getContext(), uid);
    }
}
