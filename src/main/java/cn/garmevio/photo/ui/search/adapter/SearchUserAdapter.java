/*
 * Binds a list of SearchUserItem results to rows that show an avatar, a nickname and a follow
 * control. Rows are recycled through a ViewHolder stored as the view's tag, so each row view
 * builds its FollowButton once and rebinds it for every item shown later. The signed-in user's id
 * is read once, when the adapter is built, and passed to every row. The list is held by reference,
 * so its owner's changes show after notifyDataSetChanged.
 */
package cn.garmevio.photo.ui.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.search.SearchUserItem;
import cn.garmevio.photo.ui.discover.feed.FollowButton;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.StringUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    private List<SearchUserItem> users;
    private Context context;
    private Handler handler;
    private int loginUserId;

    public SearchUserAdapter(Context context, List<SearchUserItem> items, Handler handler){
        super();
        this.context = context;
        this.users = items;
        this.handler = handler;
        // Read once here, so a login change after construction is not seen until a new adapter is
        // built.
        this.loginUserId = TokenStore.getInstance().getUserId();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_user_list, null);
            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.poco_mycenter_item_layout);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.poco_mycenter_headimage);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.poco_mycenter_nickname);
            holder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.poco_mycenter_like_layout);
            // Created only when a new row is inflated. A recycled row keeps this controller, so
            // all per-item state must arrive through updateRelation below.
            holder.likeController = new FollowButton(context, handler, holder.likeLayout, 1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }



        SearchUserItem model = users.get(position);
        // Tags are replaced on every bind so they hold the item this row currently shows, not the
        // one it was inflated for.
        holder.itemLayout.setTag(model);
        String avatar;
        avatar = model.getAvatar();
        // A null, blank or literal "null" avatar is turned into an empty string, so Uri.parse
        // never receives null.
        if (avatar == null || avatar.trim().equals("null") || avatar.trim().equals("")){
            avatar = "";
        }
        holder.avatarView.setImageURI(Uri.parse(avatar));
        holder.avatarView.setTag(model);

        String nickName = model.getNickname();

        // Formatting runs before the check, so a formatted name that comes back null, blank or
        // "null" still gets the fallback name.
        nickName = StringUtils.formatNickname(nickName);

        if (nickName == null || nickName.trim().equals("null") || nickName.trim().equals("")){
            nickName = "匿名用户";
        }
        holder.nicknameView.setText(nickName);

        int relation = model.getRelation();
        int likeUserId = model.getUserId();
        // Pushes this item's relation and user id into the reused FollowButton, together with the
        // signed-in user's id and the row position.
        holder.likeController.updateRelation(loginUserId, relation, likeUserId, position);
        return convertView;
    }

    class ViewHolder{
        public RelativeLayout itemLayout;
        public SimpleDraweeView avatarView;
        public TextView nicknameView;
        public RelativeLayout likeLayout;
        public FollowButton likeController;
    }

}
