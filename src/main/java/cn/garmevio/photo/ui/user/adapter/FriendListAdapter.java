/*
 * Binds FriendItem rows for UserListActivity. Each row shows an avatar, a nickname and a
 * FollowButton fed with the signed-in user's id, the row's relation and its user id. The list is
 * the activity's own friends list, so the adapter sees the activity's changes once notified. Row
 * views are reused through ViewHolder, which keeps the follow button helper created with the row.
 */
package cn.garmevio.photo.ui.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.center.relation.FriendItem;
import cn.garmevio.photo.ui.discover.feed.FollowButton;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.StringUtils;

import com.android.volley.RequestQueue;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter {

    private ArrayList<FriendItem> friends;

    private RequestQueue requestQueue;

    private Context context;

    private View.OnClickListener clickListener;

    private Handler handler;

    private boolean showLike;

    private int userId;

    public FriendListAdapter(Context context, ArrayList<FriendItem> friends, View.OnClickListener clickListener, boolean showLike, Handler handler, RequestQueue requestQueue) {
        this.context = context;
        this.friends = friends;
        this.clickListener = clickListener;
        this.showLike = showLike;
        this.handler = handler;
        this.requestQueue = requestQueue;
        // Read once, so every row bound later uses this id.
        userId = TokenStore.getInstance().getUserId();
    }

    @Override
    public int getCount() {

        return friends.size();
    }

    @Override
    public Object getItem(int position) {

        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; UserListActivity's item click relies on this to index friends.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {

        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_user_list, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.poco_mycenter_item_layout);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.poco_mycenter_headimage);
            holder.nickname = (TextView) convertView.findViewById(R.id.poco_mycenter_nickname);
            holder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.poco_mycenter_like_layout);
            // showLike is fixed for the life of the adapter, so hiding the layout once at
            // inflation holds for every reuse of the row.
            if (!showLike) {
                holder.likeLayout.setVisibility(View.GONE);
            }
            // Gets the activity's handler, and is created once per row view and rebound for each
            // position by updateRelation below.
            holder.likeButtonHelper = new FollowButton(context, handler, holder.likeLayout, 1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FriendItem item = friends.get(position);
        holder.layout.setTag(item);
        //头像

        String path = item.getAvatar();
        // Null, blank or the literal text null all become an empty string, so Uri.parse never
        // receives null.
        if((path == null)||(path.trim().equals("null")) || path.trim().equals("")) {
            path =  "";
        }
        holder.imageView.setImageURI(Uri.parse(path));
        // The tag lets click handlers find the row's item.
        holder.imageView.setTag(item);

        //用户昵称
        String name = StringUtils.normalize(item.getNickname());
        // Same cleanup as the avatar path, with a fallback display name.
        if((name == null) || (name.trim().equals("null")) || name.trim().equals("")){
            name = "匿名用户";
        }
        holder.nickname.setText(name);

        //关注状态
        int relation = item.getRelation();
        int id = item.getUserId();//关注用户ID

        // Rebinding on every getView keeps a reused row's button in step with the item it now
        // shows.
        holder.likeButtonHelper.updateRelation(userId, relation, id, position);

        return convertView;
    }

    class ViewHolder {
        public RelativeLayout layout;
        public SimpleDraweeView imageView;
        public TextView nickname;
        public RelativeLayout likeLayout;
        public FollowButton likeButtonHelper;
    }
}
