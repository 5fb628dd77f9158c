/*
 * Base list adapter that inflates a row once, keeps a subclass-made holder in the row's tag, and
 * rebinds that holder when the row is reused. Subclasses give the layout id, build the holder from
 * a freshly inflated row, and fill it for each position in bindView.
 */
package cn.garmevio.photo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 使用 ViewHolder 复用行视图的列表适配器基类。
 */
public abstract class ViewHolderAdapter<T, H> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    public ViewHolderAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        // The context must be an Activity; any other Context fails this cast when the adapter is
        // constructed.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so it must not be null.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        H holder;

        if (convertView == null) {
            convertView = inflater.inflate(getItemLayoutId(), null);

            holder = createHolder(convertView);

            convertView.setTag(holder);
        } else {
            // This unchecked cast holds only while convertView rows come from this adapter's own
            // getView.
            holder = (H) convertView.getTag();
        }

        T item = items.get(position);
        bindView(position, item, holder);

        return convertView;
    }

    protected abstract int getItemLayoutId();

    protected abstract H createHolder(View row);
    
    protected abstract void bindView(int position, T item, H holder);

}
