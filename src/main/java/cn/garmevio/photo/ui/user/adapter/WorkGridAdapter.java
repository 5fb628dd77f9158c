/*
 * Fills a grid of square work covers inside a header/footer adapter, or shows a single full-width
 * empty cell with a caller-supplied message when there are no items. Content type 2 is a work cell
 * and type 3 the empty cell. A data observer registered in the constructor reruns updateSpanSizes
 * on each full change, which swaps the GridLayoutManager span lookup and toggles the empty view.
 * The layout manager is only captured in onAttachedToRecyclerView, so changes must not be notified
 * before the adapter is attached.
 */
package cn.garmevio.photo.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.center.useract.ListItem;
import cn.garmevio.photo.ui.discover.refresh.DiscoverScreenUtils;
import cn.garmevio.photo.ui.user.view.HeaderFooterAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class WorkGridAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {

    private List<ListItem> items;
    private Context context;
    private String emptyText;
    /**
     * Cell side in pixels; the constructor always replaces this default.
     */
    private int itemSize = DEFAULT_ITEM_SIZE; // 列表项item宽度
    private final static int DEFAULT_ITEM_SIZE = 149;
    private GridLayoutManager layoutManager;
    private View emptyView;
    /**
     * Set by the first full change and never reset; after that, each empty-type lookup reapplies
     * the span sizes.
     */
    private boolean dataChanged = false;
    public OnWorkClickListener clickListener;

    public interface OnWorkClickListener {
        void onWorkClick(int position);
    }

    public WorkGridAdapter(Context context, List<ListItem> items, int itemSize, OnWorkClickListener clickListener, String emptyText) {
        super(context);
        this.context = context;
        this.items = items;
        this.emptyText = emptyText;
        // Shrinks the given width by 4dp. For example, 360 with a 4dp-to-8px conversion gives 352,
        // which is used as both the width and the height.
        this.itemSize = itemSize - DiscoverScreenUtils.dpToPx(context, 4.0F);
        this.clickListener = clickListener;
        registerAdapterDataObserver(new ScrollObserver());
    }

    @Override
    public int getContentCount() {
        // A null or empty list still reports one content cell: the empty view.
        return (items == null || items.size() == 0) ? 1 : items.size();
    }

    @Override
    public int getContentItemType(int position) {
        if (items == null || items.size() == 0) {
            if (dataChanged) {
                updateSpanSizes();
            }
            // 空数据显示
            return 3;
        }
        // 列表
        return 2;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class WorkViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        View container;

        public WorkViewHolder(View itemView, int itemHeight) {
            super(itemView);
            container = itemView;
            // Row height is fixed to the cell width passed in, which makes cells square.
            itemView.getLayoutParams().height = itemHeight;
            image = (SimpleDraweeView) itemView.findViewById(R.id.centermy_iv_work);
        }

        /**
         * Passes both cover URLs and the target size to ImageLoader.
         */
        public void bindImage(String url440, String url750, int width, int height) {
            ImageLoader.display(image, url440, url750, width, height);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 3) {
            // The empty text is set once here, when the cell is created.
            emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center_emptyview, parent, false);
            EmptyViewHolder holder = new EmptyViewHolder(emptyView);
            holder.titleView = (TextView) emptyView.findViewById(R.id.personalcenter_emptyview_title);
            holder.titleView.setText(emptyText);
            return holder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_centermy, parent, false);
        // 创建对应的ViewHolder
        return new WorkViewHolder(view, itemSize);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            // 空视图
        } else if (holder instanceof WorkViewHolder) {
            // 列表
            String url440 = items.get(position).getCover().getSize440().getUrl();
            String url750 = items.get(position).getCover().getSize750().getUrl();
            ((WorkViewHolder) holder).bindImage(url440, url750, itemSize, itemSize);
            bindClickListener((WorkViewHolder) holder, position);
        }
    }

    /**
     * The position is captured at bind time, so the listener reports the index the cell was last
     * bound with.
     */
    private void bindClickListener(WorkViewHolder holder, final int position) {
        if (clickListener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onWorkClick(position);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Requires a GridLayoutManager; updateSpanSizes reads this field.
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    private class ScrollObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataChanged = true;
            updateSpanSizes();
        }
    }

    public void updateSpanSizes() {
        if (items == null || items.size() == 0) {
            // emptyView is the most recently inflated empty cell. It is null until one has been
            // created.
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // With no items, every position, headers included, spans the full width.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return layoutManager.getSpanCount();
                }
            });
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            // Headers and footers span the full width and each work takes one span; for example,
            // with 3 spans the works sit three per row below a full-width header.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) || isFooter(position) ? layoutManager.getSpanCount() :
                            1;
                }
            });
        }
    }
}
