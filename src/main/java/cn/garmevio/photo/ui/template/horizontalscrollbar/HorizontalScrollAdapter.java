/*
 * Feeds a RecyclerView from a list of ItemDelegate objects: each item reports its view type
 * through the DelegateManager, the delegate registered for that type builds the holder, and the
 * item at the position binds it. setItems replaces the whole list and asks for a full rebind.
 */
package cn.garmevio.photo.ui.template.horizontalscrollbar;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.garmevio.photo.ui.route.DelegateManager;
import cn.garmevio.photo.ui.template.base.ItemDelegate;

import java.util.LinkedList;
import java.util.List;

public class HorizontalScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ItemDelegate> items = new LinkedList<>();
    private DelegateManager<ItemDelegate> typeRegistry = new DelegateManager<>();

    public void setItems(List<ItemDelegate> items) {
        // The caller's list is kept by reference, so it must not be changed afterwards without
        // another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder turns this same number back into a delegate, so both lookups must go
        // through the one registry.
        return typeRegistry.getViewType(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeRegistry.getDelegate(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder, position);
    }
}
