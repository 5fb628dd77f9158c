/*
 * Base type for list delegates: each one builds its own ViewHolder type and binds data into it.
 */
package cn.garmevio.photo.ui.template.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class ItemDelegate<T extends RecyclerView.ViewHolder> {
    public abstract void bindViewHolder(T viewHolder, int position);

    public abstract T createViewHolder(ViewGroup parent);

}
