/*
 * Holds the ad banner image of a row and sends taps on that image, not on the rest of the row, to
 * the given listener.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 广告Banner
 */
public class AdBannerHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView banner;

    public AdBannerHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        banner = (SimpleDraweeView) itemView.findViewById(R.id.adBanner);
        banner.setOnClickListener(listener);
    }
}
