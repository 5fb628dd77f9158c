/*
 * Shared base for the album photo adapters. It keeps the item list, header and footer counts and a
 * fallback ratio for the row layout. enableHeader turns position 0 into view type 0 and shifts
 * every item down by one, while all other positions report type 1. Subclasses supply the binding
 * and getItemRatio.
 */
package cn.garmevio.photo.ui.collect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.greenlayout.RowCache;

import java.util.List;

public abstract class BaseAlbumAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> implements RowCache.SizeDelegate {

    protected int headerLayout;
    protected int footerLayout;

    protected int headerCount;
    protected int footerCount;

    private boolean headerEnabled;

    private Context context;

    /**
     * Holds the caller's list itself, not a copy.
     */
    public List<T> items;

    protected double defaultRatio;

    public BaseAlbumAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        defaultRatio = computeDefaultRatio();
    }

    private double computeDefaultRatio() {
        // Screen width over the pixel size DensityUtils.dip2px gives for 30; for example, 1080
        // over 90 is 12.
        return (double) ScreenUtils.getScreenWidth(context) / DensityUtils.dip2px(context, 30);
    }

    public void enableHeader(int layoutId) {
        this.headerLayout = layoutId;
        headerCount = 1;
        headerEnabled = true;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(headerLayout, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_cardview, parent, false);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(footerLayout, parent, false);
                break;
        }

        return new ItemViewHolder(itemView);
    }

    /**
     * Binds nothing; subclasses supply the binding.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        if (headerCount == 1 && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 20 items with a header and no footer give 21 rows.
        return items.size() + headerCount + footerCount;
    }

}
