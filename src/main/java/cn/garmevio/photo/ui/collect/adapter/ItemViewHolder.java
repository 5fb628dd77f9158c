/*
 * Bare view holder that keeps only the inflated item view for the album adapters.
 */
package cn.garmevio.photo.ui.collect.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
