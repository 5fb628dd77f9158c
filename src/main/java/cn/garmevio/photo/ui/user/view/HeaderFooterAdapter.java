/*
 * Wraps subclass content with fixed header and footer rows, laid out in adapter positions as
 * headers, then content, then footers. Each header or footer is a FixedItem holding a view type
 * and a ready-made ViewHolder. onCreateViewHolder returns that holder when its type matches.
 * onBindViewHolder shifts positions before calling bindContentViewHolder, and the abstract methods
 * supply everything about content. On a GridLayoutManager, headers and footers are stretched
 * across the full row.
 */
package cn.garmevio.photo.ui.user.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    private final Context context;
    private final List<FixedItem> headers;
    private final List<FixedItem> footers;

    private View emptyView;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        this.headers = new ArrayList<FixedItem>();
        this.footers = new ArrayList<FixedItem>();
    }

    @Override
    public final int getItemCount() {
        // Besides counting, this also updates the empty view's visibility on every call.
        int count = headers.size() + getContentCount() + footers.size();
        if (emptyView != null) {
            emptyView.setVisibility(getContentCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    public void addHeader(FixedItem header) {
        headers.add(header);
        // The new header is last among headers, so its adapter position is headers.size() - 1.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(FixedItem header) {
        // indexOf matches by equals; an absent header gives -1 and nothing is removed or notified.
        int position = headers.indexOf(header);

        if(position >=0){
            headers.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addFooter(FixedItem footer) {
        footers.add(footer);
        // Footers sit at the end, so after the add the new footer is at getItemCount() - 1.
        notifyItemInserted(getItemCount() - 1);
    }

    public FixedItem getFooter() {
        // Throws if no footer has been added.
        return footers.get(0);
    }

    public FixedItem getHeader(int position){
        // Returns null for any position at or beyond the number of headers.
        if(headers != null && headers.size() > position)
            return headers.get(position);
        return null;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position).viewType;
        }
        if (isFooter(position)) {
            // With 2 headers and 5 content items, position 7 maps to footer index 0.
            return footers.get(position - headers.size() - getContentCount()).viewType;
        }
        // Receives the unshifted adapter position, headers included.
        return getContentItemType(position);
    }

    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fixed item view types must differ from content types, or the content type would get the
        // fixed holder.
        for (FixedItem header : headers) {
            if (viewType == header.viewType) {
                return (V) header.view;
            }
        }

        for (FixedItem footer : footers) {
            if (viewType == footer.viewType) {
                return (V) footer.view;
            }
        }

        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            return;
        }
        if (position < headers.size()) {
            return;
        }
        // With 2 headers, position 5 binds content item 3; header and footer holders are never
        // rebound.
        if (position - headers.size() < getContentCount()) {
            bindContentViewHolder((V) holder, position - headers.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The layout manager must be set before the adapter attaches, or this span lookup is not
        // installed.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // 头部和尾部占满整行
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take every span, while content items take one.
                    return isHeader(position) || isFooter(position) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headers.size();
    }

    public boolean isFooter(int position) {
        // With 8 items and 1 footer, only position 7 qualifies.
        return position < getItemCount() && position >= (getItemCount() - footers.size());
    }

    /**
     * Pairs a view type with the single holder instance returned whenever that type is requested.
     */
    public static class FixedItem<V extends RecyclerView.ViewHolder> {
        public final int viewType;
        public final V view;

        public FixedItem(int viewType, V view) {
            this.viewType = viewType;
            this.view = view;
        }
    }

    /**
     * Called only for view types that no header or footer claims.
     */
    public abstract V onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract int getContentCount();

    /**
     * position is content-relative, starting at 0 after the headers.
     */
    public abstract void bindContentViewHolder(V holder, int position);

    public abstract int getContentItemType(int position);

}
