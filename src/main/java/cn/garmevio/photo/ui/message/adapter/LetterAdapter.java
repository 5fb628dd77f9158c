package cn.garmevio.photo.ui.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.message.LetterMessageBean;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.callback.MessageCallback;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 私信会话列表：头像、昵称、最后一条内容、时间和未读数。
 * 点击进入与该用户的对话，未读数清零并通知回调（列表缓存随之失效）；点击头像进入其主页。
 */
public class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.LetterHolder> {
    private Context context;
    private List<LetterMessageBean> letters;
    private MessageCallback letterListener;

    public LetterAdapter(Context context, List<LetterMessageBean> letters) {
        this.context = context;
        this.letters = letters;
    }

    public void setLetterListener(MessageCallback letterListener) {
        this.letterListener = letterListener;
    }

    @Override
    public int getItemCount() {
        return letters == null ? 0 : letters.size();
    }

    @Override
    public LetterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter, parent, false);
        return new LetterHolder(view);
    }

    @Override
    public void onBindViewHolder(LetterHolder holder, int position) {
        final LetterMessageBean letter = letters.get(position);
        holder.nicknameView.setText(letter.getNickname());
        holder.contentView.setText(letter.getContent());
        holder.timeView.setText(letter.getTime() == 0 ? "" : TimeUtils.formatRelativeTime(letter.getTime()));
        if (letter.getUnread() > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(String.valueOf(letter.getUnread()));
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(letter.getAvatar())) {
            holder.avatarView.setImageURI(Uri.parse(letter.getAvatar()));
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileNavigator.startPersonalCenter(context, letter.getUserId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasNewLetter = letter.getUnread() > 0;
                if (hasNewLetter) {
                    letter.setUnread(0);
                    notifyDataSetChanged();
                    if (letterListener != null) {
                        letterListener.onFinished();
                    }
                }
                int userId = TokenStore.getInstance().getUserId();
                UserProfileNavigator.startChat(context, letter.getUserId(), userId, hasNewLetter,
                        letter.getNickname(), true);
            }
        });
    }

    static class LetterHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nicknameView;
        TextView contentView;
        TextView timeView;
        TextView unreadView;

        LetterHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.letter_item_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.letter_item_nickname);
            contentView = (TextView) itemView.findViewById(R.id.letter_item_content);
            timeView = (TextView) itemView.findViewById(R.id.letter_item_time);
            unreadView = (TextView) itemView.findViewById(R.id.letter_item_unread);
        }
    }
}
