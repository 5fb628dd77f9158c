/*
 * Fills a RecyclerView grid with square thumbnails of blog ListItems, requesting each image at a
 * third of the screen width. bindData stores the position on the item and loads the 440-size
 * image, with the 750-size image as the second path. When a listener is set, it also attaches a
 * click handler that reports that position.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.discover.refresh.DiscoverScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class NewgraphyGridAdapter extends RecyclerView.Adapter{
    public OnItemClickListener listener;
    private Context context;
    private List<ListItem> items;
    /**
     * The 149 default is replaced in the constructor by screen width / 3, for example 360 on a
     * 1080-pixel screen.
     */
    private int itemSize = 149;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindData((GridViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public NewgraphyGridAdapter(Context c, List<ListItem> items) {
        this.items = items;
        this.context = c;
        // The context must be an Activity; any other Context fails the cast here.
        this.itemSize = DiscoverScreenUtils.getScreenWidth((Activity) context) / 3;
    }

    public GridViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_newgraphy_grid, parent, false);
        return new GridViewHolder(convertView);
    }


    public void bindData(final GridViewHolder holder, final int position) {
        items.get(position).setPosition(position);
        holder.loadImage(items.get(position).getCover().getSize440().getUrl(),
                            items.get(position).getCover().getSize750().getUrl(),
                            itemSize,
                            itemSize);
        // Rows bound before setListener is called get no click handler until they are bound again.
        bindClick(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public GridViewHolder(View convertView) {
            super(convertView);
            imageView = (SimpleDraweeView) convertView.findViewById(R.id.newgraphy_grid_item_iv);
            // An aspect ratio of 1.0 keeps every cell square whatever the image's shape.
            imageView.setAspectRatio(1.0f);
        }

        public void loadImage(String smallPath, String bigPath, int width, int height) {
            ImageLoader.loadResizedImage(imageView, smallPath, bigPath, width, height);
        }
    }


    private void bindClick(final GridViewHolder holder, final int position) {
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time.
                    listener.onItemClick(position);
                }
            });

        }

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
