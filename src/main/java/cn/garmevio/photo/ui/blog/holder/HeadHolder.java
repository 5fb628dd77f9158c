/*
 * Holds the header views of a blog detail page: verified badge, avatar, name and time. Only the
 * avatar gets the click listener. The other views are just looked up for the caller to fill.
 */
package cn.garmevio.photo.ui.blog.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holder for view of head on blog detail.
 */
public class HeadHolder extends RecyclerView.ViewHolder {

    public ImageView verifiedIcon;
    public SimpleDraweeView avatar;
    public TextView name;
    public TextView time;

    public HeadHolder(View view, View.OnClickListener listener) {
        super(view);

        verifiedIcon = (ImageView) view.findViewById(R.id.blog_iv_isbestpocoer);
        avatar = (SimpleDraweeView) view.findViewById(R.id.blog_head_image);
        // The listener is attached only to the avatar. A tap elsewhere in the header does nothing
        // here.
        avatar.setOnClickListener(listener);
        name = (TextView) view.findViewById(R.id.blog_head_name);
        time = (TextView) view.findViewById(R.id.blog_time_text);
    }
}
