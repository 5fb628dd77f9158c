/*
 * Adapter for one album's photo grid. An optional header at position 0 shows the album title,
 * photo count and a blurred cover, and each following position shows one photo card. getItemRatio
 * gives the row layout a clamped width-to-height ratio per photo, while bindPhoto sizes the image
 * with the unclamped ratio. setHeaderInfo supplies the header values and marks them stale so the
 * next header bind fills the views again, and photo clicks hand the whole item list and the tapped
 * index to an ItemsLoadedListener.
 */
package cn.garmevio.photo.ui.collect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.collect.list.ListItem;
import cn.garmevio.photo.ui.discover.adapter.ItemsLoadedListener;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.view.greenlayout.RowCache;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoAdapter<T> extends BaseAlbumAdapter {
    public final String tag = getClass().getSimpleName();

    private String title;
    private String coverUrl;
    private int count;

    /**
     * True once the header has been filled for the current header info.
     */
    private boolean headerBound;
    /**
     * Compared by identity, so a bind of any other holder fills the header again even without new
     * info.
     */
    private ItemViewHolder boundHeaderHolder;

    private ItemsLoadedListener listener;

    public AlbumPhotoAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public double getItemRatio(int position) {
        // position indexes items directly; positions at or past the end get defaultRatio.
        if (position >= items.size()) {
            return defaultRatio;
        }

        ListItem photo = (ListItem) items.get(position);
        double photoRatio = RowCache.divideSafe(photo.getCover().getSize440().getWidth(),
                photo.getCover().getSize440().getHeight());
        // Example: a 440x100 cover gives 4.4 and returns 3.5; 200x400 gives 0.5 and returns 0.798;
        // a result of zero or below falls back to 1.333.
        if (photoRatio <= 0) {
            photoRatio = 1.333;
        } else if (photoRatio > 3.5) {
            photoRatio = 3.5;
        } else if (photoRatio < 0.798) {
            photoRatio = 0.798;
        }
        return photoRatio;
    }

    public void setListener(ItemsLoadedListener listener) {
        this.listener = listener;
    }

    public void setHeaderInfo(String title, String coverUrl, int count) {
        this.title = title;
        this.coverUrl = coverUrl;
        this.count = count;
        headerBound = false;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(headerLayout, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_cardview, parent, false);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(footerLayout, parent, false);
                break;
        }

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                bindHeader(holder);
                break;
            case 1:
                // Adapter positions are shifted by the header: with headerCount 1, position 1
                // binds items[0].
                final int index = position - headerCount;
                final ListItem photo = (ListItem) items.get(index);

                bindPhoto(holder, photo);

                // The tag and the click listener are replaced on each bind, so a recycled view
                // reports its latest photo and index.
                holder.itemView.setTag(photo);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // items must be an ArrayList at runtime for this cast; the listener
                            // gets the full list plus the tapped index.
                            listener.onItemsLoaded((ArrayList) items, index);
                        }
                    }
                });
                break;
        }
    }

    private void bindPhoto(ItemViewHolder holder, ListItem photo) {
        SimpleDraweeView imgView = (SimpleDraweeView) holder.itemView.findViewById(R.id.thumbnail);

        int imgWidth = photo.getCover().getSize440().getWidth();
        double photoRatio = RowCache.divideSafe(imgWidth,
                photo.getCover().getSize440().getHeight());
        // Height uses the raw ratio, not getItemRatio's clamped one. Example: width 440 at ratio
        // 1.1 gives height 400.
        int imgHeight = (int) (imgWidth / photoRatio);

        ImageLoader.load(imgView,
                photo.getCover().getSize440().getUrl(),
                photo.getCover().getSize750().getUrl(),
                imgWidth, imgHeight);
    }

    private void bindHeader(ItemViewHolder holder) {
        // This warning is logged on every header bind, including the ones skipped below.
        EventLogger.logWarning(tag, "updateHeader");
        // The header is filled once per setHeaderInfo and holder. Later binds of that holder leave
        // the header view as it is.
        if (headerBound && holder == boundHeaderHolder) {
            return;
        }

        headerBound = true;
        boundHeaderHolder = holder;
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.tv_title);
        titleView.setText(title);
        TextView countView = (TextView) holder.itemView.findViewById(R.id.tv_count);
        // Concatenation makes a String, because setText with a bare int would look it up as a
        // resource id.
        countView.setText(count + "");


        // Without a cover URL, the drawee view is left as it was.
        if (!TextUtils.isEmpty(coverUrl)) {
            Uri coverUri = Uri.parse(coverUrl);

            BasePostprocessor cmPostprocessor = new BasePostprocessor() {
                @Override
                public String getName() {
                    return "redMeshPostprocessor";
                }

                @Override
                public void process(Bitmap bitmap) {
                    // Blurs the decoded cover in place with 3 iterations and a radius of 10.
                    IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 3, 10);
                }
            };

            ImageRequest childRequest = ImageRequestBuilder
                    .newBuilderWithSource(coverUri)
                    .setPostprocessor(cmPostprocessor)
                    .build();

            SimpleDraweeView imgView = (SimpleDraweeView) holder.itemView.findViewById(R.id.dv_cover);

            // Passing the current controller lets Fresco reuse it instead of allocating a new one.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(childRequest)
                    .setOldController(imgView.getController())
                    .build();

            imgView.setController(controller);
        }
    }

}
