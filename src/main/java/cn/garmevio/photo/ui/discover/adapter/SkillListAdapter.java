/*
 * ListView adapter for skill items. getView inflates item_skill only when no recycled row is
 * given, caches its child views in a SkillViewHolder stored as the view's tag, and then bindItem
 * fills in the title, formatted time, hit count and cover on every call. Covers are loaded at a
 * square size that the constructor converts from 140 dp to pixels.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.interview.ListItem;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.TimeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 技巧列表适配器
 */
public class SkillListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ListItem> items;

    /**
     * Holds 140 as dp until the constructor replaces it with the pixel value from
     * DensityUtils.dipToPx; it is used as both width and height.
     */
    private int imageSize = 140;// 默认图片宽高

    public SkillListAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items = items;
        this.imageSize = DensityUtils.dipToPx(context, imageSize);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        SkillViewHolder holder;
        if (convertView == null) {
            holder = new SkillViewHolder();
            // Inflated with a null parent, so the layout params of the XML root are not applied to
            // the row.
            convertView = inflater.inflate(R.layout.item_skill, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            // For a recycled row the cached holder is reused, so no findViewById calls repeat.
            holder = (SkillViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindViews(SkillViewHolder holder, View itemView) {
        holder.cover = (SimpleDraweeView) itemView.findViewById(R.id.item_skill_img);
        holder.titleView = (TextView) itemView.findViewById(R.id.item_skill_title);
        holder.timeView = (TextView) itemView.findViewById(R.id.item_skill_time);
        holder.hitCountView = (TextView) itemView.findViewById(R.id.item_skill_wacth);
    }

    private void bindItem(SkillViewHolder holder, int position) {
        ListItem item = items.get(position);
        // A null entry leaves the recycled row showing whatever it displayed before.
        if (item != null) {
            long count = item.getHitCount();
            long time = item.getAddTime();
            // The 400 size is the image and the 165 size is the thumbnail passed to ImageLoader.
            String coverUrl = item.getCover().getSize400().getUrl();
            String thumbUrl = item.getCover().getSize165().getUrl();

            // Empty URLs are normalised to "" before loading.
            holder.loadImages(TextUtils.isEmpty(coverUrl) ? "" : coverUrl,
                    TextUtils.isEmpty(thumbUrl) ? "" : thumbUrl,
                    imageSize, imageSize);
            holder.titleView.setText(item.getTopicTitle());
            // The long add time is cast to int for formatDate, so only its low 32 bits are passed.
            holder.timeView.setText(TimeUtils.formatDate((int)time));
            holder.hitCountView.setText("" + count);
        }
    }

    private static class SkillViewHolder {
        SimpleDraweeView cover;
        TextView titleView;
        TextView timeView;
        TextView hitCountView;

        public void loadImages(String image, String thumb, int width, int height) {
            ImageLoader.load(cover, image, thumb, width, height);
        }
    }
}
