/*
 * RecyclerView adapter for the horizontally listed work items. It keeps its own copy of the item
 * beans and inflates works_item_layout for each row. Each row is bound with a title, an icon, a
 * thumbnail and a width and height already stored on the bean. Clicks go to an ItemClickListener,
 * and the row's view carries the item bean as its tag so the listener can read it back.
 */
package cn.garmevio.photo.ui.template.works;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.EditorEntryBar;
import cn.garmevio.photo.ui.template.ItemClickListener;

import java.util.LinkedList;
import java.util.List;

public class WorksAdapter extends RecyclerView.Adapter {

    /**
     * Created here and only cleared and refilled by setItems, so the null check in getItemCount is
     * never reached by this class's code.
     */
    private List<EditorEntryBar.ItemsBean> items = new LinkedList<>();
    private Context context;
    private ItemClickListener listener;

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public WorksItemViews itemViews = new WorksItemViews();

        public ItemHolder(View itemView) {
            super(itemView);
            // The inflated root is cast to RelativeLayout, so the root of works_item_layout must
            // be a RelativeLayout or construction throws ClassCastException.
            itemViews.bindViews((RelativeLayout) itemView);
        }
    }

    public WorksAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the elements instead of keeping the caller's list, then rebinds every row; a null
     * list makes addAll throw.
     */
    public void setItems(List<EditorEntryBar.ItemsBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.works_item_layout, parent, false);
        return new ItemHolder(itemView);
    }

    public void bindItem(ItemHolder holder, int position) {

        // Any failure here, such as a position outside items, is caught and printed, leaving the
        // row partly bound rather than crashing the list.
        try {
            EditorEntryBar.ItemsBean item = items.get(position);

            bindClickListener(holder, item);

            String img_url = item.getImg_url();
            String icon = item.getIcon();
            String title = item.getTitle();

            // 设置作品标题
            holder.itemViews.setTitle(title);
            // 设置图标
            holder.itemViews.setIcon(icon);
            // 设置模板缩略图
            holder.itemViews.setImage(img_url, img_url);

            // item_w and item_h were computed by WorksView before the list reached this adapter,
            // and here they replace the row's layout width and height.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.width = item.getItem_w();
            lp.height = item.getItem_h();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindClickListener(ItemHolder holder, EditorEntryBar.ItemsBean item) {
        holder.itemView.setTag(item);
        // A click listener is attached only if one was set before this row was bound; a listener
        // set later does not reach rows that are already bound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        listener = itemClickListener;
    }
}
