/*
 * RecyclerView adapter that shows one thumbnail per wall item, loaded from its 750 size URL. Each
 * WallPhotoViewHolder keeps a reference to its adapter and registers itself as the click listener
 * of its root view. A click calls back into the adapter, which forwards it to an
 * AdapterView.OnItemClickListener with a null parent, the item view, the holder's adapter position
 * and its item id.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.discover.wall.ListItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class WallPhotoAdapter extends RecyclerView.Adapter {

    private ArrayList<ListItem> items;

    private AdapterView.OnItemClickListener itemClickListener;

    public WallPhotoAdapter(List<ListItem> list) {
        // The cast requires an ArrayList; any other List implementation throws a
        // ClassCastException. The caller's list is kept, not copied.
        this.items = (ArrayList<ListItem>)list;
    }

    public WallPhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_photo_plaza_test, parent, false);
        return new WallPhotoViewHolder(parentView, this);
    }

    public void bindItem(WallPhotoViewHolder holder, int position) {
        // Only the 750 size URL is shown; the other item fields are not bound.
        holder.setImageUrl(items.get(position).getItemUrlArr().getSize750().getUrl());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WallPhotoViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * getAdapterPosition reflects the position at click time and can be RecyclerView.NO_POSITION.
     * The item id is NO_ID because stable ids are not enabled.
     */
    private void notifyItemClick(WallPhotoViewHolder holder) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(),
                    holder.getItemId());
        }
    }


    public static class WallPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WallPhotoAdapter adapter;
        private SimpleDraweeView thumbnail;

        public WallPhotoViewHolder(View view, WallPhotoAdapter adapter) {
            super(view);
            // Set once at creation, so a recycled holder keeps its listener without rebinding.
            view.setOnClickListener(this);
            this.adapter = adapter;
            this.thumbnail = (SimpleDraweeView) view.findViewById(R.id.thumbnail);
        }

        public void setImageUrl(String url) {
            thumbnail.setImageURI(Uri.parse(url));
        }

        @Override
        public void onClick(View view) {
            // Routed through the adapter so that the single listener set by setOnItemClickListener
            // receives every click.
            adapter.notifyItemClick(this);
        }
    }
}
