/*
 * Holds one ad's title, text, image address with its width and height, and a click listener, and
 * pushes all of them onto an AdView in one chained call on bind.
 */
package cn.garmevio.photo.ui.feed.adapter;

import android.view.View;

import cn.garmevio.photo.ui.feed.view.AdView;

import com.airbnb.epoxy.EpoxyModel;

public abstract class AdModel extends EpoxyModel<AdView> {

    String title;

    int h;

    View.OnClickListener listener;

    String imgUrl;

    int w;

    String content;

    @Override
    public void bind(AdView view) {
        view.setChildClickListener(listener)
                .setTitle(title)
                .setContent(content)
                .setImg(imgUrl,w,h);
    }
}
