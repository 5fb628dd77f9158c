/*
 * Backs a RecyclerView of classification rows, each showing an image, a title and a subtitle from
 * a ListItem list. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder. Each new holder sizes its row to imageHeight and its image to twice that, then
 * registers the image with one shared ParallaxScrollListener. That listener is hooked to the
 * RecyclerView when the adapter is attached. Clicks are reported by position through an optional
 * OnItemClickListener.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.genus.ListItem;
import cn.garmevio.photo.ui.discover.refresh.ParallaxScrollListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ClassificationAdapter extends RecyclerView.Adapter<ClassificationAdapter.ClassificationViewHolder> {

    private Context context;

    // 条目高度，图片高度为其两倍
    private int imageHeight;

    private List<ListItem> items;

    /**
     * One listener shared by every holder's image; images are collected through addImage, and the
     * listener is attached to the list in onAttachedToRecyclerView.
     */
    private ParallaxScrollListener imageHelper = new ParallaxScrollListener();

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Construct a ClassificationAdapter with the items, Context and item height.
     *
     * @param items       The images info data source with a List collection.
     * @param context     The context, basic interface to current application.
     * @param imageHeight The item height; the image is twice as tall.
     */
    public ClassificationAdapter(List<ListItem> items, Context context, int imageHeight) {
        this.items = items;
        this.context = context;
        this.imageHeight = imageHeight;
    }

    /**
     * Inflating with the parent but without attaching gives the row RecyclerView.LayoutParams,
     * which the holder constructor then casts to set the row height.
     */
    public ClassificationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_classification_recylerview, parent, false);
        return new ClassificationViewHolder(view);
    }

    public void bindHolder(ClassificationViewHolder holder, int position) {

        // The image URL is kept as the view's tag, so a recycled holder already showing the same
        // URL skips reloading; only a different URL calls setImageURI.
        if (!items.get(position).getImgUrl().equals(holder.image.getTag())) {
            holder.image.setImageURI(Uri.parse(items.get(position).getImgUrl()));
            holder.image.setTag(items.get(position).getImgUrl());
        }

        holder.titleText.setText(items.get(position).getTitle());
        holder.subtitleText.setText(items.get(position).getSubTitle());
        setClickListener(holder, position);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ClassificationViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ClassificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The click handler captures the position passed at bind time; if no OnItemClickListener is
     * set yet, the row gets no handler, and a later setOnItemClickListener only reaches rows bound
     * after it.
     */
    private void setClickListener(ClassificationViewHolder holder, final int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }


    /**
     * Inner (non-static) so it can read the adapter's imageHeight and imageHelper while building
     * each row.
     */
    public class ClassificationViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        SimpleDraweeView image;
        TextView titleText;
        TextView subtitleText;

        public ClassificationViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image =(SimpleDraweeView) itemView.findViewById(R.id.item_classification_recylerview_iv);
            titleText = (TextView) itemView.findViewById(R.id.item_classification_recylerview_tv_title);
            subtitleText = (TextView) itemView.findViewById(R.id.item_classification_recylerview_tv_subtitle);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).height = imageHeight;
            image.getLayoutParams().height = imageHeight * 2;
            if (imageHelper != null) {
                imageHelper.addImage(image);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recycler) {
        super.onAttachedToRecyclerView(recycler);
        imageHelper.attachTo(recycler);
    }
}
