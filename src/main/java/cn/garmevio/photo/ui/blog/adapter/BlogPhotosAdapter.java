/*
 * Feeds a grid of blog photos to a RecyclerView and supplies per-item aspect ratios to RowCache
 * through SizeDelegate. Each photo is a SimpleDraweeView built in code, with gray placeholder and
 * failure images. It is loaded through ImageLoader with one size as the main URL and the other as
 * the fallback. The adapter position is stored in each image's tag for the shared click listener.
 */
package cn.garmevio.photo.ui.blog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.blog.PhotosItem;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.greenlayout.RowCache;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BlogPhotosAdapter extends RecyclerView.Adapter implements RowCache.SizeDelegate {

    private int screenWidth;
    private List<PhotosItem> photos;
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    /**
     * The ratio is width over height of the 440 size, clamped to [0.5, 3.5]. For example, 1200x300
     * gives 4.0, which becomes 3.5, and 300x900 gives 0.33, which becomes 0.5. A result of zero or
     * less becomes 1.0.
     */
    @Override
    public double getItemRatio(int i) {
        double ratio = 1.0; // default

        // An index at or past the end of the list gets the default 1.0 instead of throwing.
        if (i < photos.size()) {
            ratio = RowCache.divideSafe(photos.get(i).getSize440().getWidth(), photos.get(i).getSize440().getHeight());
            if (ratio <= 0) ratio = 1.0; // invalid
            else if (ratio > 3.5) ratio = 3.5;
            else if (ratio < 0.5) ratio = 0.5;
        }
        return ratio;
    }

    public BlogPhotosAdapter(Context context, List<PhotosItem> photos, View.OnClickListener clickListener) {
        this.photos = photos;
        this.clickListener = clickListener;
        // Read once here and passed as both the target width and height for every image load.
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     * This swaps the list reference and redraws every item. Ratios given to the layout come from
     * this new list afterwards.
     */
    public void setPhotos(List<PhotosItem> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public PhotoHolder createPhotoHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
        return new PhotoHolder(image);
    }

    public void bindPhoto(final PhotoHolder holder, int position) {
        PhotosItem item = photos.get(position);
        // A holder already laid out wider than 500 px loads the 750 size first, with 440 as the
        // fallback. A narrower one, including width 0 before its first layout, loads 440 first.
        if (holder.itemView.getWidth() > 500) {
            holder.loadImages(item.getSize750().getUrl(), item.getSize440().getUrl(), screenWidth, screenWidth);
        } else {
            holder.loadImages(item.getSize440().getUrl(), item.getSize750().getUrl(), screenWidth, screenWidth);
        }
        // The tag holds the adapter position at bind time, so the listener maps a tap back to a
        // photo index.
        holder.image.setTag(position);
        holder.image.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The other methods still need a non-null list.
        return photos == null ? 0 : photos.size();
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        public PhotoHolder(SimpleDraweeView view) {
            super(view);
            this.image = view;
            // Every photo view gets the same id, so the id alone does not tell photos apart. The
            // tag does.
            this.image.setId(R.id.blog_image);
            this.image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GenericDraweeHierarchy hierarchy = this.image.getHierarchy();
            // The same gray color is used while loading and on failure.
            hierarchy.setPlaceholderImage(R.color.gray_E1E1E1);
            hierarchy.setFailureImage(R.color.gray_E1E1E1);
        }

        public void loadImages(String url, String fallback, int width, int height) {
            ImageLoader.load(image, url, fallback, width, height);
        }
    }
}
