/*
 * Feeds a horizontal list of entry items into a RecyclerView, one inflated entry_item_layout cell
 * per item. Each holder wraps its cell in an EntryItemViews that is created once, when the holder
 * is built. Binding then pushes the item's background color, title, image, icon size and cell size
 * into that cell. Cell width and height are not computed here: they are read from item_w and
 * item_h, so the item beans must already carry their sizes when setItems is called.
 */
package cn.garmevio.photo.ui.template.entrance;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.EntryBar;
import cn.garmevio.photo.ui.template.ItemClickListener;

import java.util.LinkedList;
import java.util.List;

public class EntryAdapter extends RecyclerView.Adapter {

    /**
     * 单个item的click监听
     */
    private ItemClickListener itemClickListener;

    private Context context;
    /**
     * This is the adapter's own list. setItems replaces its contents rather than the reference, so
     * the beans are shared with the caller, but later changes to the caller's list do not show
     * here.
     */
    private List<EntryBar.ItemsBean> items = new LinkedList<>();

    public EntryAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<EntryBar.ItemsBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds an EntryItemHolder for every view type.
        bindItemHolder((EntryItemHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public EntryItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.entry_item_layout, parent, false);
        return new EntryItemHolder(view);
    }

    public void bindItemHolder(EntryItemHolder holder, int position) {
        final EntryBar.ItemsBean item = items.get(position);

        bindItemClick(holder, item);

        String bgt = item.getBackground();
        try {
            // An unparseable background string makes Color.parseColor throw, and the cell then
            // falls back to a fully transparent color instead of failing the bind.
            holder.itemView.setBackgroundColor(Color.parseColor(bgt));
        } catch (Exception e) {
            holder.itemView.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        // Failures while filling in the title, image or icon size are only logged, so the cell
        // size below is still applied.
        try {
            String url = item.getImg_url();
            holder.itemViews.setTitle(item.getTitle());
            holder.itemViews.loadImage(url, url);
            holder.itemViews.setImageSize(item.getIconW(), item.getIconH());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置item大小
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The cell was inflated with the RecyclerView as its parent, which is why its params can
        // be cast to RecyclerView.LayoutParams. The sizes are the pixel values EntryView wrote
        // into the bean.
        params.width = item.getItem_w();
        params.height = item.getItem_h();
    }

    private void bindItemClick(EntryItemHolder holder, EntryBar.ItemsBean item) {
        if (itemClickListener != null) {
            // The item is passed along so the clickable layout carries it as its tag for the
            // listener to read.
            holder.itemViews.bindClick(itemClickListener, item);
        }
    }


    public static class EntryItemHolder extends RecyclerView.ViewHolder {

        public EntryItemViews itemViews = new EntryItemViews();

        public EntryItemHolder(View itemView) {
            super(itemView);
            // The views are looked up once here and reused on every later bind of this holder.
            itemViews.bind(itemView);
        }
    }
}
