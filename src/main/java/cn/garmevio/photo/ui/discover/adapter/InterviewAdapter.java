/*
 * Shows interview ListItems in a RecyclerView as cards with a resized cover image, a topic title,
 * a formatted add date and a hit count. createHolder inflates the card, the ViewHolder constructor
 * finds its views, and the shared click listener goes on the card's click layout. fillItem tags
 * that layout with the bound item so the listener can read which interview was tapped.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class InterviewAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<ListItem> items;
    private LayoutInflater inflater;

    /**
     * Set once on each new holder's click layout, not on every bind.
     */
    private android.view.View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((ViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }

    public InterviewAdapter(Context c, List<ListItem> items, android.view.View.OnClickListener onClickListener) {
        this.context = c;
        this.items = items;
        this.clickListener = onClickListener;

        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public InterviewAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_interview, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.itemLayout.setOnClickListener(clickListener);

        return viewHolder;
    }


    public void bindData(ViewHolder holder, int position) {
        fillItem(holder, position);
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        SimpleDraweeView coverView;
        TextView titleView;
        TextView timeView;
        TextView watchView;

        public ViewHolder(View convertView) {
            super(convertView);
            itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_interview_onclick_layout);
            coverView = (SimpleDraweeView) convertView.findViewById(R.id.item_interview_img);
            titleView = (TextView) convertView.findViewById(R.id.item_interview_title);
            timeView = (TextView) convertView.findViewById(R.id.item_interview_time);
            watchView = (TextView) convertView.findViewById(R.id.item_interview_wacth);
        }

        public void loadImage(String coverPath, String largePath, int width, int height) {
            ImageLoader.loadResizedImage(coverView, coverPath, largePath, width, height);
        }
    }

    private void fillItem(ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // A null entry is skipped entirely, so a recycled card keeps whatever it showed before.
        if (item != null) {
            holder.itemLayout.setTag(item);

            long hitCount = item.getHitCount();
            long addTime = item.getAddTime();
            // The requested size is the full screen width by width / 2.14; a 1080-pixel screen
            // gives 1080 by 504 once the int cast truncates 504.67. The 400-size URL goes in as
            // the cover path and the 165-size URL as the large path.
            holder.loadImage(item.getCover().getSize400().getUrl(), item.getCover().getSize165().getUrl(), ScreenUtils.getScreenWidth(context), (int) (ScreenUtils.getScreenWidth(context) / 2.14));
            holder.titleView.setText(item.getTopicTitle());
            // addTime is narrowed to int before formatting.
            holder.timeView.setText(TimeUtils.formatDate((int) addTime));
            // The hit count is shown as plain digits.
            holder.watchView.setText(hitCount + "");

        }

    }
}
