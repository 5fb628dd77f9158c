/*
 * Supplies ListView rows for interview items, each with a cover image, title, formatted add time
 * and view count. getView reuses rows through an InterviewViewHolder stored as the row's tag.
 * bindViews looks up the views once and attaches the shared click listener. bindItem tags the row
 * with its item and fills the views, sizing the cover to the screen width. The holder's loadImages
 * passes both cover URLs and that size to ImageLoader.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.TimeUtils;
import cn.garmevio.photo.data.model.interview.ListItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class InterviewListAdapter extends BaseAdapter {
    private List<ListItem> items;

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    private Context context;

    public InterviewListAdapter(Context context, List<ListItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
        InterviewViewHolder holder;
        if(convertView == null) {
            holder = new InterviewViewHolder();
            convertView = inflater.inflate(R.layout.item_extreme, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (InterviewViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    /**
     * find the views of the ItemView into the ViewHolder.
     * @param holder The specified ViewHolder.
     * @param convertView The specified ItemView.
     */
    private void bindViews(InterviewViewHolder holder, View convertView) {
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_extreme_onclick_layout);
        holder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_extreme_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.item_extreme_title);
        holder.timeText = (TextView) convertView.findViewById(R.id.item_extreme_time);
        holder.watchText = (TextView) convertView.findViewById(R.id.item_extreme_wacth);

        // Set once per inflated row; bindItem refreshes the tag the listener reads, so clicks
        // report the currently bound item.
        holder.layout.setOnClickListener(clickListener);
    }

    /**
     * bind the item data .
     * @param holder The specified ViewHolder.
     * @param position The specified position.
     */
    private void bindItem(InterviewViewHolder holder, int position) {
        ListItem item = items.get(position);
        // A null item leaves the row's views as they were.
        if(item != null) {
            holder.layout.setTag(item);

            long viewCount = item.getHitCount();
            long addTime = item.getAddTime();

            String mainUrl = item.getCover().getSize400().getUrl();
            // TextUtils.isEmpty is true for null as well as empty, so a missing URL is replaced by
            // an empty string before it reaches ImageLoader.
            mainUrl = TextUtils.isEmpty(mainUrl) ? "" : mainUrl;

            String sideUrl = item.getCover().getSize165().getUrl();
            sideUrl = TextUtils.isEmpty(sideUrl) ? "" : sideUrl;

            int imageWidth = ScreenUtils.getScreenWidth(context);
            // The image keeps a 2.14 width-to-height ratio: a 1080-pixel-wide screen gives a
            // height of 1080 / 2.14 ≈ 504.7, truncated to 504.
            int imageHeight = (int) (ScreenUtils.getScreenWidth(context) / 2.14);
            holder.loadImages(mainUrl, sideUrl, imageWidth, imageHeight);
            holder.titleText.setText(item.getTopicTitle());
            // The add time is narrowed to int before formatting.
            holder.timeText.setText(TimeUtils.formatDate((int) addTime));
            // Concatenation turns the long count into text for the label.
            holder.watchText.setText(viewCount + "");
        }
    }

    /**
     * Static ViewHolder class for reusing ItemView.
     */
    private static class InterviewViewHolder {
        RelativeLayout layout;

        SimpleDraweeView image;

        TextView titleText;

        TextView timeText;

        TextView watchText;

        /**
         * 加载图片
         *
         * @param lowUrl  size400 image url
         * @param highUrl size165 image url
         * @param width   image width
         * @param height  image height
         */
        public void loadImages(String lowUrl, String highUrl, int width, int height) {
            // Receives the 400 URL as lowUrl and the 165 URL as highUrl, along with the computed
            // size.
            ImageLoader.loadImage(image, lowUrl, highUrl, width, height);
        }
    }
}
