/*
 * Base adapter holding a list, a selected index and a view-type count, with selection changes and
 * single-item moves that refresh the attached view. A selectedPosition of -1 means nothing is
 * selected, and moveItem sets it to the destination so the moved item stays selected. Subclasses
 * supply getView.
 */
package cn.garmevio.photo.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 可选中和移动位置的集合视图适配器基类。
 */
public abstract class SelectableListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected int selectedPosition = -1;
    protected int viewTypeCount;


    public SelectableListAdapter(Context context, List<T> items, int viewTypeCount) {
        this.context = context;
        this.items = items;
        this.viewTypeCount = viewTypeCount;
    }

    @Override
    public int getCount() {
        // A null list reports 0 items, and getItem then returns null.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // The count given at construction must cover every type that getItemViewType returns.
        return viewTypeCount;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 移动position位置的pic到toPosition位置,目前仅支持单张图片移动
     *
     * @param position   集合里position位置
     * @param toPosition 移动到集合toPosition位置
     */
    public void moveItem(int position, int toPosition) {

        // Moving 1 to 3 in [A,B,C,D]: adding B at 4 gives [A,B,C,D,B], and removing index 1 gives
        // [A,C,D,B]. Moving 3 to 1: adding D at 1 gives [A,D,B,C,D], and removing index 4 gives
        // [A,D,B,C].
        if (position < toPosition) {
            items.add(toPosition + 1, getItem(position));
            items.remove(position);
        } else if (position > toPosition) {
            items.add(toPosition, getItem(position));
            items.remove(position + 1);
        }
        // When the two positions are equal, the list is left alone but the selection still moves
        // to that position.
        selectedPosition = toPosition;

        notifyDataSetChanged();
    }
}
