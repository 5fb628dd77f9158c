/*
 * Binds the shared InterestedItem list to fixed-size cells that each show a name, an image loaded
 * from a resource URI and a selection mark. setItemSize must run before any views are created,
 * because createItem applies the stored width and height. Clicks go to the listener passed to the
 * constructor, which reads the position tag that bindItem sets on each image.
 */
package cn.garmevio.photo.ui.interested.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.interested.InterestedItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class InterestedAdapter extends RecyclerView.Adapter {

    private List<InterestedItem> items;
    private View.OnClickListener clickListener;
    private int itemWidth;
    private int itemHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public InterestedAdapter(List<InterestedItem> items, View.OnClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    /**
     * The click listener is attached once per holder here, while the position tag is refreshed on
     * every bind so that recycled holders report their current position.
     */
    public ItemHolder createItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_interested, parent, false);
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) v.getLayoutParams();
        p.width = itemWidth;
        p.height = itemHeight;
        v.setLayoutParams(p);
        ItemHolder itemHolder = new ItemHolder(v);
        itemHolder.imageView.setOnClickListener(clickListener);
        return itemHolder;
    }

    public void bindItem(ItemHolder holder, int position) {
        holder.imageView.setTag(position);
        holder.imageView.setImageURI("res:///" + items.get(position).getImgRes());
        holder.nameView.setText(items.get(position).getName());
        // Visibility is set in both branches because a recycled holder may still show the mark
        // from its previous item.
        if (items.get(position).isSelect()) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the three child lookups so that binding does not search the view tree each time.
     */
    protected static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private SimpleDraweeView imageView;
        private ImageView selectView;
        public ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_interested_name);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_interested_img);
            selectView = (ImageView) itemView.findViewById(R.id.item_interested_select);
        }
    }
}
