/*
 * Renders each ReplyListItem as a row with avatar, nickname line, content and relative time. It
 * reads the list it was given directly, so the activity's changes appear after
 * notifyDataSetChanged. getItemId returns the position, which ReplyActivity uses as the index into
 * its replies. Recycled rows reuse a ViewHolder, and the nickname line is built from
 * ReplyClickSpans that open a user profile.
 */
package cn.garmevio.photo.ui.reply;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.TimeUtils;
import cn.garmevio.photo.data.model.reply.list.Reply;
import cn.garmevio.photo.data.model.reply.list.ReplyListItem;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.view.face.FaceConversionUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    /**
     * The caller's list, stored as given rather than copied.
     */
    private List<ReplyListItem> items;

    private Context context;

    private View.OnClickListener clickListener;

    public ReplyAdapter(Context context, List<ReplyListItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; ReplyActivity's click handlers depend on this mapping.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view is inflated and the avatar listener set once per new view. The tags are
        // refreshed on every bind, so a click always sees the row's current item.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.poco_replay_item_layout);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.friend_headImage);
            holder.avatarView.setOnClickListener(clickListener);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.poco_message_friend_nickname);
            holder.contentView = (TextView) convertView.findViewById(R.id.poco_message_friend_message);
            holder.timeView = (TextView) convertView.findViewById(R.id.poco_message_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyListItem item = items.get(position);
        holder.itemLayout.setTag(item);
        holder.avatarView.setTag(item);
        String avatar = item.getAvatar();
        if(!TextUtils.isEmpty(avatar)) {
            holder.avatarView.setImageURI(Uri.parse(avatar));
        } else {
            // A null Uri clears the avatar left over from a recycled row.
            holder.avatarView.setImageURI((Uri) null);
        }
        if (TextUtils.isEmpty(item.getNickname().trim())) {
        }
        SpannableStringBuilder ssb = buildNicknameSpan(item);
        holder.nicknameView.setText(ssb);
        // LinkMovementMethod lets the name spans receive taps; setFocusable(false) is applied
        // afterwards so the TextView does not take focus from the list row.
        holder.nicknameView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.nicknameView.setFocusable(false);

        String content = item.getContent();
        // Null, blank or the literal text "null" is shown as "...".
        if (content == null || content.trim().equals("null") || content.trim().equals("")) {
            content = "...";
        }
        // ":ph34r:" is rewritten to ":aa:" before the emoji conversion.
        if (content.contains(":ph34r:")) {
            content = content.replace(":ph34r:",":aa:");
        }
        //原评论内容
        String htmlContent = Html.fromHtml(content).toString();
        holder.contentView.setText(FaceConversionUtil.getInstace().getExpressionString(context, htmlContent));
        //评论时间
        int time = item.getTime();
        // A time of zero or less shows an empty label.
        if(time <= 0) {
            holder.timeView.setText("");
        } else {
            holder.timeView.setText(TimeUtils.formatRelativeTime(time));
        }


        return convertView;
    }

    /**
     * Builds "author 回复 target" when the reply has a user id above 0 and a non-empty nickname, and
     * otherwise just the author's name. Each name gets a span carrying its own user id, and the
     * separator is grey.
     */
    private SpannableStringBuilder buildNicknameSpan(ReplyListItem item) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        View.OnClickListener vc = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                // ReplyClickSpan.onClick sets the tag to an Integer just before calling this
                // listener, so the cast holds.
                int viewTag = (Integer) widget.getTag();
                openProfile(viewTag);
            }
        };

        Reply reply = item.getReply();
        boolean hasReply = reply.getUserId() > 0 && !TextUtils.isEmpty(reply.getNickname());

        if(hasReply) {
            SpannableString ss = new SpannableString(item.getNickname());
            SpannableString sr = new SpannableString(reply.getNickname());
            SpannableString srh = new SpannableString(" 回复 ");

            ForegroundColorSpan fgcpsnn = new ForegroundColorSpan(0xFF666666);
            srh.setSpan(fgcpsnn, 0, srh.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ReplyClickSpan cs1 = new ReplyClickSpan(item.getUserId(), vc);
            ReplyClickSpan cs2 = new ReplyClickSpan(reply.getUserId(), vc);

            ss.setSpan(cs1, 0, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sr.setSpan(cs2, 0, sr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(ss);
            ssb.append(srh);
            ssb.append(sr);
        } else {
            SpannableString ss = new SpannableString(item.getNickname());

            ReplyClickSpan cs1 = new ReplyClickSpan(item.getUserId(), vc);

            ss.setSpan(cs1, 0, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(ss);
        }

        return ssb;
    }

    static class ViewHolder {
        RelativeLayout itemLayout;
        SimpleDraweeView avatarView;
        TextView nicknameView;
        TextView contentView;
        TextView timeView;
    }

    private void openProfile(int userId) {
        UserProfileNavigator.startPersonalCenter(context, userId);
    }
}
