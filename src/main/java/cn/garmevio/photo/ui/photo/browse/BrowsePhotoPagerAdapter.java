/*
 * Turns a list of image URI strings into ViewPager pages, each a DraweeItemView that shows one
 * photo and forwards taps and long presses to the listeners given at construction. Pages passed to
 * destroyItem are detached and kept on a recycle list, and createItemView takes from that list
 * before making a new view. getItemPosition reports every page as gone, so any setUris call
 * rebuilds all pages. primaryItem tracks the page that setPrimaryItem last accepted, and
 * destroyItem clears it when that page leaves.
 */
package cn.garmevio.photo.ui.photo.browse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.view.photodraweeview.DraweeItemView;
import cn.garmevio.photo.view.photodraweeview.OnPhotoTapListener;
import cn.garmevio.photo.view.photodraweeview.OnViewTapListener;
import cn.garmevio.photo.view.photodraweeview.PhotoDraweeView;

import java.util.LinkedList;
import java.util.List;

/**
 * 浏览图片适配器
 */
public class BrowsePhotoPagerAdapter extends PagerAdapter {

    private Context context;

    private List<String> uris;

    /**
     * Detached page views waiting for reuse: destroyItem appends at the tail and createItemView
     * takes from the head, so the view destroyed longest ago is reused first.
     */
    private LinkedList<DraweeItemView> recycledViews;

    private View.OnLongClickListener longClickListener;

    private OnPhotoTapListener photoTapListener;

    private OnViewTapListener viewTapListener;

    private Object primaryItem;

    public BrowsePhotoPagerAdapter(Context context,
                                   List<String> uris,
                                   OnPhotoTapListener photoTapListener,
                                   OnViewTapListener viewTapListener,
                                   View.OnLongClickListener longClickListener) {
        this.context = context;
        this.uris = uris;
        recycledViews = new LinkedList<DraweeItemView>();
        this.longClickListener = longClickListener;
        this.photoTapListener = photoTapListener;
        this.viewTapListener = viewTapListener;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing on
        // size().
        return uris == null ? 0 : uris.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and re-create every live page on
        // notifyDataSetChanged, so a new list from setUris reloads even the visible pages, using
        // views from the recycle list.
        return POSITION_NONE;
    }

    public View createItemView(ViewGroup container, int position) {
        DraweeItemView view;
        // Reuse a detached view when one is available; setUri below then replaces whatever photo
        // it showed before.
        if (recycledViews.size() > 0) {
            view = recycledViews.remove(0);
        } else {
            view = new DraweeItemView(context);
        }
        view.setUri(uris.get(position));

        PhotoDraweeView photoView = view.getPhotoView();
        photoView.setOnPhotoTapListener(photoTapListener);
        photoView.setOnViewTapListener(viewTapListener);
        photoView.setOnLongClickListener(longClickListener);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Resets the zoom to 1.0 on the primary page when it becomes the primary page.
        if (object != null && object != primaryItem) {
            // Remembering the page means later calls for the same page skip the reset, so a zoom
            // the user applies on the current page is kept.
            primaryItem = object;
            ((DraweeItemView) object).getPhotoView().setScale(1.0F);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DraweeItemView view = (DraweeItemView) object;
        recycledViews.add(view);
        // Dropping the reference lets this view, once recycled and shown again, get its zoom reset
        // when it next becomes primary.
        if (view == primaryItem) primaryItem = null;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the page view itself, as returned by instantiateItem.
        return view == object;
    }

}
