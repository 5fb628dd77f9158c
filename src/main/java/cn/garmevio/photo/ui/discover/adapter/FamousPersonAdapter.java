/*
 * Feeds a ListView with BestPocoItem rows, each showing an avatar, nickname, description, up to
 * three work images and a follow control. getView inflates a row only when it is given no recycled
 * view, keeps the row's child views in a ViewHolder stored as the row's tag, and then bindData
 * refills every field for the current position. The ViewHolder is also the click listener for the
 * avatar and the three images, and it forwards the clicked view and its last bound position to
 * itemClickListener. updateRelation rewrites the relation on matching items and asks the list to
 * rebind.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;
import cn.garmevio.photo.ui.discover.feed.FollowButton;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FamousPersonAdapter extends BaseAdapter{
    /**
     * Held by reference, so a null list yields zero rows in getCount.
     */
    private List<BestPocoItem> items;
    private LayoutInflater inflater;
    private Context context;
    private Handler handler;
    /**
     * Pixel size used as the fixed height of the three work images and to derive the nickname's
     * maximum width.
     */
    private int imageHeight = 0;
    /**
     * Passed to every FollowButton.updateRelation call along with each row's own user id.
     */
    private int userId;
    private OnItemClickListener itemClickListener;

    public FamousPersonAdapter(Context context,int userId, Handler handler, List<BestPocoItem> items, int imageHeight) {
        this.context = context;
        this.handler = handler;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.imageHeight = imageHeight;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_famousperson_listview, null);
            initViews(holder, convertView);
            // The tag is what lets the else branch recover the holder; without it a recycled row
            // would give back a null holder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(holder, position);
        return convertView;
    }

    private void initViews(ViewHolder holder, View view) {
        holder.headView = (SimpleDraweeView) view.findViewById(R.id.famousperson_listview_iv_head);
        holder.nicknameView = (TextView) view.findViewById(R.id.famousperson_listview_tv_nickname);
        // For imageHeight 300, the nickname is capped at 300 * 2 - 150 = 450 pixels.
        holder.nicknameView.setMaxWidth(imageHeight * 2 - imageHeight / 2);
        holder.descView = (TextView) view.findViewById(R.id.famousperson_listview_tv_desc);
        holder.focusLayout = (RelativeLayout) view.findViewById(R.id.famousperson_listview_focuson_layout);
        holder.leftView = (SimpleDraweeView) view.findViewById(R.id.famousperson_listview_iv_left);
        holder.centerView = (SimpleDraweeView) view.findViewById(R.id.famousperson_listview_iv_center);
        holder.rightView = (SimpleDraweeView) view.findViewById(R.id.famousperson_listview_iv_right);
        // One FollowButton per holder, built around the row's follow layout and reused by every
        // item later bound to this row.
        holder.focusOn = new FollowButton(context, handler, holder.focusLayout, 2);
        /**设置图片控件固定成正方形*/
        holder.leftView.setMaxHeight(imageHeight);
        holder.centerView.setMaxHeight(imageHeight);
        holder.rightView.setMaxHeight(imageHeight);
        holder.leftView.setMinimumHeight(imageHeight);
        holder.centerView.setMinimumHeight(imageHeight);
        holder.rightView.setMinimumHeight(imageHeight);

        // All four clickable views share the holder as their listener, so a click reports
        // whichever position setPosition stored last.
        holder.headView.setOnClickListener(holder);
        holder.leftView.setOnClickListener(holder);
        holder.centerView.setOnClickListener(holder);
        holder.rightView.setOnClickListener(holder);
    }

    private void bindData(ViewHolder holder, int position) {
        BestPocoItem item = items.get(position);
        // Clearing first keeps a recycled row from showing the previous item's avatar when this
        // item has no icon.
        holder.headView.setImageURI((Uri) null);
        if (!TextUtils.isEmpty(item.getUserIcon())) {
            holder.headView.setImageURI(Uri.parse(items.get(position).getUserIcon()));
        }

        int imgCount = item.getActList().size();
        // The three images are cleared for the same reason; for an item with two works, left and
        // center are refilled and right stays empty.
        holder.leftView.setImageURI((Uri) null);
        holder.centerView.setImageURI((Uri) null);
        holder.rightView.setImageURI((Uri) null);
        if (1 <= imgCount) {
            // The 230-size cover URL only decides whether to load; the image shown comes from
            // getImgUrl.
            if (!TextUtils.isEmpty(item.getActList().get(0).getCover().getSize230().getUrl())) {
                holder.leftView.setImageURI(Uri.parse(item.getActList().get(0).getImgUrl()));
            }
        }
        if (2 <= imgCount) {
            if (!TextUtils.isEmpty(item.getActList().get(1).getCover().getSize230().getUrl())) {
                holder.centerView.setImageURI(Uri.parse(item.getActList().get(1).getImgUrl()));
            }
        }
        if (3 <= imgCount) {
            if (!TextUtils.isEmpty(item.getActList().get(2).getCover().getSize230().getUrl())) {
                holder.rightView.setImageURI(Uri.parse(item.getActList().get(2).getImgUrl()));
            }
        }
        holder.nicknameView.setText(items.get(position).getNickname());
        holder.descView.setText(items.get(position).getDesc());
        // Gives the follow control the adapter's userId, this row's relation and user id, and the
        // position.
        holder.focusOn.updateRelation(userId, items.get(position).getRelation(), items.get(position).getUserId(), position);
        // Reset on every bind because recycled holders move between positions.
        holder.setPosition(position);
    }


    /*
关注或取消关注刷新
 */
    public void updateRelation(int relation, int userid) {
        // A null or empty list is left as it is, and no refresh is requested.
        if (items != null && items.size() > 0) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                // The loop does not stop at the first match, so every item with this user id
                // changes; for example, relation 1 for user 42 rewrites all of user 42's rows
                // before notifyDataSetChanged rebinds them.
                if (userid == items.get(i).getUserId()) {
                    items.get(i).setRelation(relation);
                }
            }
            notifyDataSetChanged();

        }
    }

    private class ViewHolder implements View.OnClickListener {
        SimpleDraweeView headView;
        TextView nicknameView;
        TextView descView;
        SimpleDraweeView leftView, centerView, rightView;
        RelativeLayout focusLayout;
        FollowButton focusOn;

        /**
         * Position of the item last bound into this row.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are ignored.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Receives the tapped view (the avatar or one of the three images) and the row position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
