/*
 * RecyclerView adapter that turns each TemplateBean from setData into an ItemDelegate through
 * TemplateFactory and passes all per-type work to those delegates. The view type for a position
 * comes from DelegateManager for the item's delegate. onCreateViewHolder later asks the same
 * manager for the delegate of that type to build the holder, and onBindViewHolder lets the item at
 * the position bind it.
 */
package cn.garmevio.photo.ui.template.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.ui.route.DelegateManager;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.TemplateFactory;

import java.util.LinkedList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One delegate per TemplateBean, in the same order as the list passed to setData.
     */
    private List<ItemDelegate> items = new LinkedList<>();
    private DelegateManager<ItemDelegate> delegates;

    {
        delegates = new DelegateManager<>();
    }

    @Override
    public int getItemViewType(int position) {
        return delegates.getViewType(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids shift whenever items are inserted or
        // reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.getDelegate(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder, position);
    }


    /**
     * Replaces the whole list and refreshes every row; an empty list leaves the adapter with zero
     * items.
     */
    public void setData(List<TemplateBean> data) {
        items.clear();
        for (int i = 0; i < data.size(); i++) {
            items.add(TemplateFactory.create(data.get(i)));
        }
        notifyDataSetChanged();
    }


}
