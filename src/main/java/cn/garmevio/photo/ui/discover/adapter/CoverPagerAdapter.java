/*
 * Pages cover images for a banner, creating one SimpleDraweeView per page from each cover's 750
 * URL. With more than one cover the page count is Integer.MAX_VALUE and positions wrap around the
 * list, so paging appears endless.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.data.model.competition.detail.Cover;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 封面 顶部图片的适配器
 */
public class CoverPagerAdapter extends PagerAdapter {

    private List<Cover> covers;

    public void setCovers(List<Cover> covers) {
        this.covers = covers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 pages and a single cover gives 1.
        return covers == null ? 0 : covers.size() <= 1 ? covers.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions wrap modulo the cover count: with 3 covers, position 7 shows cover 1.
        String url = covers.get(position % covers.size()).getSize750().getUrl();
        SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
        imageView.setAspectRatio(0);
        imageView.setImageURI(url);
        container.addView(imageView);
        return imageView;
    }
}
