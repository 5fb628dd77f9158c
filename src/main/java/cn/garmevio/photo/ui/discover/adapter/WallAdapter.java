/*
 * Shows wall ListItems as a RecyclerView of image tiles whose shapes RowCache gets through
 * getItemRatio, the SizeDelegate hook. Each tile is a SimpleDraweeView built in code with center
 * crop and gray placeholder and failure images. bindData loads the 440-size image, with the
 * 750-size image as the second path, at a third of the screen width and at a height taken from the
 * image's own proportions. It sends taps to WallItemClickListener along with the whole list and
 * the position.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.discover.wall.ListItem;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.greenlayout.RowCache;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class WallAdapter extends RecyclerView.Adapter implements RowCache.SizeDelegate {

    private Context context;
    private List<ListItem> items;
    /**
     * Width-to-height ratio returned for positions past the end of items.
     */
    private double defaultRatio;
    /**
     * Replaced in the constructor by a third of the screen width.
     */
    private int itemWidth = 200;
    private WallItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WallAdapter(Context c, List<ListItem> items) {
        this.context = c;
        this.items = items;
        this.itemWidth = ScreenUtils.getScreenWidth(context) / 3;
        defaultRatio = computeDefaultRatio();
    }

    @Override
    public double getItemRatio(int position) {
        double ratio;
        // Positions at or beyond items.size() get defaultRatio instead of indexing the list.
        if (position >= items.size()) {
            ratio = defaultRatio;
        } else {
            ratio = RowCache.isRatioAcceptable(items.get(position).getItemUrlArr().getSize440().getWidth(), items.get(position).getItemUrlArr().getSize440().getHeight());
            // Non-positive results become 1.0, and others are clamped to 0.5 through 3.5, so 0.3
            // becomes 0.5 and 5.0 becomes 3.5.
            if (ratio <= 0) {
                ratio = 1.0;
            } else if (ratio > 3.5) {
                ratio = 3.5;
            } else if (ratio < 0.5) {
                ratio = 0.5;
            }
        }
        return ratio;
    }

    private double computeDefaultRatio() {
        // Screen width over 30dp in pixels; for example, 1080 over 90 pixels gives 12.0, a very
        // wide, flat shape.
        return (double) ScreenUtils.getScreenWidth(context) / DensityUtils.dpToPx(context, 30);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(WallItemClickListener listener) {
        this.listener = listener;
    }


    public ViewHolder createHolder(ViewGroup parent, int i) {
        SimpleDraweeView v = new SimpleDraweeView(context);
        // The tile fills its cell, and center crop trims the image to fit.
        v.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);

        GenericDraweeHierarchy hierarchy = v.getHierarchy();
        // The same gray color shows while loading and when a load fails.
        hierarchy.setFailureImage(R.color.gray_E1E1E1);
        hierarchy.setPlaceholderImage(R.color.gray_E1E1E1);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;

        public ViewHolder(SimpleDraweeView v) {
            super(v);
            imageView = v;
        }


        public void loadImage(String smallPath, String bigPath, int width, int height) {
            ImageLoader.loadResizedImage(imageView, smallPath, bigPath, width, height);
        }
    }


    public void bindData(ViewHolder holder, final int position) {
        final ListItem item = items.get(position);
        bindItem(holder, item);
        holder.imageView.setTag(item);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the full list plus the position captured at bind time.
                    listener.onWallItemClick(items, position);
                }
            }

        });
    }

    private void bindItem(ViewHolder vh, ListItem item) {
        int width = item.getItemUrlArr().getSize440().getWidth();
        int height = item.getItemUrlArr().getSize440().getHeight();
        float ratio = 1;
        // A missing width or height leaves the ratio at 1, so the request is square.
        if (width > 0 && height > 0) {
            ratio = (float) width / height;
        }

        // A 400 by 200 image with itemWidth 360 gives a ratio of 2.0 and a requested height of
        // 180.
        vh.loadImage(item.getItemUrlArr().getSize440().getUrl(), item.getItemUrlArr().getSize750().getUrl(), itemWidth, (int) (itemWidth / ratio));
    }

}
