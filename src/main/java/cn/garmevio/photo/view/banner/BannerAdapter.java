/*
 * Supplies banner pages to a ViewPager as Fresco SimpleDraweeView images, picking each page's URL
 * by wrapping the page position over the URL list. With more than one URL the reported page count
 * is so large that paging can keep going. Views the pager removes are pooled and reused for later
 * positions.
 */
package cn.garmevio.photo.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private float ratio = 0.5F;
    private List<SimpleDraweeView> recycledViews = new LinkedList<>();
    private List<String> urls = new LinkedList<>();

    public BannerAdapter(Context context) {
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public int getCount() {
        // A null list gives 0 pages, and zero or one URL gives that many pages. Anything more
        // gives Integer.MAX_VALUE, so positions effectively never run out.
        return urls == null ? 0 : (urls.size() <= 1 ? urls.size() : Integer.MAX_VALUE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SimpleDraweeView holder = (SimpleDraweeView) object;
        this.recycledViews.add(holder);
        container.removeView(holder);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position wraps over the list: with 3 URLs, position 7 loads urls.get(1).
        String imageUrl = urls.get(position % urls.size());
        imageUrl = TextUtils.isEmpty(imageUrl) ? "" : imageUrl;
        SimpleDraweeView holder;
        if (recycledViews.size() > 0) {
            holder = recycledViews.remove(0);
        } else {
            holder = new SimpleDraweeView(container.getContext());
            holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.setAspectRatio(ratio);
        }
        holder.setImageURI(imageUrl);
        container.addView(holder);
        return holder;
    }
}
