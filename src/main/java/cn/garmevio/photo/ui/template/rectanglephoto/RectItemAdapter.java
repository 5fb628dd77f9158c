/*
 * Adapter for the horizontal list of cells inside a rectangle-photo bar. Each ItemsBean already
 * carries a cell width and height computed by RectView. onBindViewHolder copies those into the
 * item view's layout params, then loads image, title, line limit and dim mask through a
 * RectItemViews helper. Clicks go to an optional ItemClickListener, with the bean stored as the
 * view tag so the listener can identify the cell.
 */
package cn.garmevio.photo.ui.template.rectanglephoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.RectImageBar;
import cn.garmevio.photo.ui.template.ItemClickListener;

import java.util.LinkedList;
import java.util.List;

public class RectItemAdapter extends RecyclerView.Adapter<RectItemAdapter.RectItemHolder> {

    private Context context;

    private List<RectImageBar.ItemsBean> items = new LinkedList<>();
    private ItemClickListener itemListener;

    public RectItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the element references into the adapter's own list, so later changes to the caller's
     * list do not affect it. A null argument throws from addAll. Every call triggers a full
     * refresh.
     */
    public void setItems(List<RectImageBar.ItemsBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();

    }

    @Override
    public RectItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.rect_item_layout, parent, false);
        return new RectItemHolder(root);
    }

    @Override
    public void onBindViewHolder(RectItemHolder holder, int position) {
        // Any exception while binding is printed and swallowed, leaving that row partly bound.
        try {
            RectImageBar.ItemsBean item = items.get(position);
            bindClick(holder, item);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.width = item.getItem_w();
            params.height = item.getItem_h();
            // The same URL is passed as both the thumbnail and the original source.
            holder.views.loadImage(item.getImg_url(), item.getImg_url(), item.getItem_w(), item.getItem_h());
            holder.views.setTitle(item.getTitle());
            holder.views.setMaxLines(item.getNumberOfLines());
            // This runs after setTitle, so the dim flag decides the final mask visibility even
            // when an empty title has just hidden it.
            holder.views.setMaskVisible(item.isDim());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they identify slots rather than specific beans.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class RectItemHolder extends RecyclerView.ViewHolder {

        RectItemViews views = new RectItemViews();

        public RectItemHolder(View itemView) {
            super(itemView);
            // The cast requires the root of rect_item_layout to be a RelativeLayout.
            views.bindViews((RelativeLayout) itemView);
        }
    }

    private void bindClick(RectItemHolder holder, RectImageBar.ItemsBean item) {
        // The bean rides on the tag so the click handler can recover which cell was tapped. A
        // click listener is attached only if one was registered before this bind.
        holder.itemView.setTag(item);
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(v);
                }
            });
        }
    }

    public void setOnItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
