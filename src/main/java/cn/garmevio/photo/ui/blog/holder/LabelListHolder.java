/*
 * Holds a horizontally scrolling list of blog labels. It finds the list view and gives it a
 * horizontal LinearLayoutManager. No adapter is attached here.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.template.view.FixBugRecyclerView;

/**
 * Holder for blog label list.
 */
public class LabelListHolder extends RecyclerView.ViewHolder {

    public RecyclerView labelList;

    public LabelListHolder(View view, View.OnClickListener listener) {
        super(view);

        // The cast means the layout must use FixBugRecyclerView for this id, or it throws
        // ClassCastException.
        labelList = (FixBugRecyclerView) view.findViewById(R.id.blog_labels_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        // The orientation is set before the manager is attached, so the list measures horizontally
        // from its first layout.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelList.setLayoutManager(manager);
    }
}
