/*
 * Holds a nested photo list laid out by GreedoLayoutManager. That manager reads row sizes from
 * BlogPhotosAdapter through getItemRatio. The adapter starts with an empty list, and photos arrive
 * later through adapter.setPhotos. Taps on photos go to the given listener, with the position in
 * each view's tag.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.PhotosItem;
import cn.garmevio.photo.ui.blog.adapter.BlogPhotosAdapter;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.greenlayout.GreedoLayoutManager;
import cn.garmevio.photo.view.greenlayout.GreedoSpacingDecoration;

import java.util.ArrayList;

/**
 * Holder for blog photo list.
 */
public class PhotoListHolder extends RecyclerView.ViewHolder {

    public BlogPhotosAdapter adapter;
    public GreedoLayoutManager layoutManager;
    public RecyclerView imageList;

    public PhotoListHolder(View view, View.OnClickListener listener) {
        super(view);

        imageList = (RecyclerView) view.findViewById(R.id.blog_img_list);
        imageList.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The list starts empty, so its first layout has no items until photos are set.
        adapter = new BlogPhotosAdapter(view.getContext(), new ArrayList<PhotosItem>(0), listener);
        // The layout manager and the list share this one adapter, so ratios and bound views always
        // come from the same data.
        layoutManager = new GreedoLayoutManager(adapter);

        // The maximum row height is the screen width divided by 1.9. For example, 1080 px gives
        // 568 px.
        int mMaxRowHeight = (int) (ScreenUtils.getScreenWidth(view.getContext()) / 1.9);
        layoutManager.setMaxRowHeight(mMaxRowHeight);

        // The value 2 is passed straight to the spacing decoration, which sets the gap between
        // photos.
        int spanInDp = 2;
        imageList.addItemDecoration(new GreedoSpacingDecoration(spanInDp));
        imageList.setLayoutManager(layoutManager);
        imageList.setAdapter(adapter);
    }
}
