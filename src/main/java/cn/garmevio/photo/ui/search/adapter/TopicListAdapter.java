package cn.garmevio.photo.ui.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.ui.route.ImageRequest;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Topic rows; items may be null, which shows an empty list.
 */
public class TopicListAdapter extends BaseAdapter {


    private List<ListItem> items;
    private Context context;
    private LayoutInflater inflater;

    public TopicListAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null?0:items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TopicViewHolder holder;
        if (convertView == null) {
            holder = new TopicViewHolder();
            convertView = inflater.inflate(R.layout.item_search_topics, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindViews(TopicViewHolder holder, View view) {
        holder.cover = (SimpleDraweeView) view.findViewById(R.id.item_topics_img);
        holder.titleText = (TextView) view.findViewById(R.id.item_topics_title);
        holder.timeText = (TextView) view.findViewById(R.id.item_topics_time);
        holder.watchText = (TextView) view.findViewById(R.id.item_topics_wacth);
    }

    private void bindItem(TopicViewHolder holder, int position) {
        ListItem item = items.get(position);
        // A null item clears the recycled row.
        if (item != null) {
            long count = item.getHitCount();
            long time = item.getAddTime();
            String coverTmp = item.getCover().getSize400().getUrl();
            String cover = "";
            String thumbTmp = item.getCover().getSize165().getUrl();
            String thumb = "";
            // Empty or null URLs are turned into "" for both the cover and the thumbnail.
            if (TextUtils.isEmpty(coverTmp)) {
                cover = "";
            } else {
                cover = coverTmp;
            }
            if (TextUtils.isEmpty(thumbTmp)) {
                thumb = "";
            } else {
                thumb = thumbTmp;
            }
            // 1.7777778 is 16 / 9, so the cover height is always width × 9 / 16.
            holder.cover.setAspectRatio(1.7777778f);
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setControllerListener(new ImageRequest(holder.cover, thumb)).setUri(cover).build();
            holder.cover.setController(controller);
            holder.titleText.setText(item.getTopicTitle());
            // The long add time is narrowed to int before formatting, so values outside the int
            // range wrap around.
            holder.timeText.setText(TimeUtils.formatDate((int) time));
            holder.watchText.setText(count + "");
        } else {
            holder.cover.setController(null);
            holder.titleText.setText("");
            holder.timeText.setText("");
            holder.watchText.setText("");
        }
    }

    private static class TopicViewHolder {
        SimpleDraweeView cover;
        TextView watchText;
        TextView titleText;
        TextView timeText;
    }
}
