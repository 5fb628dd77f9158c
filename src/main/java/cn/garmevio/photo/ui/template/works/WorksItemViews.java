/*
 * Holds the thumbnail, icon and title views of one work item and fills them from strings.
 * bindViews must run first, because every setter uses the views it looks up.
 */
package cn.garmevio.photo.ui.template.works;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class WorksItemViews {
    private SimpleDraweeView imageView;
    private SimpleDraweeView iconView;
    private TextView titleView;
    private Context context;

    public void bindViews(RelativeLayout root) {
        context = root.getContext();
        imageView = (SimpleDraweeView) root.findViewById(R.id.works_img);
        iconView = (SimpleDraweeView) root.findViewById(R.id.works_icon);
        titleView = (TextView) root.findViewById(R.id.works_title);
    }

    public void setImage(String url, String bk) {

        // A null or empty URL becomes an empty string, so Uri.parse, which rejects null, always
        // receives a value.
        String img_url = TextUtils.isEmpty(url) ? "" : url;
        Uri uri = Uri.parse(img_url);
        imageView.setImageURI(uri);
    }

    public void setTitle(String title) {
        // A null or empty title clears the text, so a recycled row does not keep the previous
        // item's title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    public void setIcon(String icon) {
        String img_url = TextUtils.isEmpty(icon) ? "" : icon;
        Uri uri = Uri.parse(img_url);
        iconView.setImageURI(uri);
    }
}
