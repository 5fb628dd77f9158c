/*
 * Holds the image, title and mask views of one rectangle cell and applies per-item values to them.
 * bindViews must run first, because every other method dereferences the fields it fills.
 */
package cn.garmevio.photo.ui.template.rectanglephoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

public class RectItemViews {

    private Context context;
    private SimpleDraweeView image;
    private TextView title;
    private View masklayer;

    public void bindViews(RelativeLayout root) {
        context = root.getContext();
        image = (SimpleDraweeView) root.findViewById(R.id.rectitemlayout_img);
        title = (TextView) root.findViewById(R.id.rectitemlayout_title);
        masklayer = root.findViewById(R.id.rectitemlayout_masklayer);
    }

    public void loadImage(String thumb, String origin, int w, int h) {
        // Passes the target width and height through to ImageLoader along with both URLs.
        ImageLoader.load(image, thumb, origin, w, h);
    }

    public void setTitle(String desc) {
        // An empty title clears the text and hides the mask with INVISIBLE, which keeps its layout
        // space.
        if (TextUtils.isEmpty(desc)) {
            title.setText("");
            masklayer.setVisibility(View.INVISIBLE);
        } else {
            title.setText(desc);
        }
    }

    public void setMaskVisible(boolean visible) {
        if (visible) {
            // Unlike the empty-title case, hiding here uses GONE, which removes the mask from
            // layout.
            masklayer.setVisibility(View.VISIBLE);
        } else {
            masklayer.setVisibility(View.GONE);
        }
    }

    /**
     * 最大显示行数
     *
     * @param maxLines
     */
    public void setMaxLines(int maxLines) {
        // Non-positive values fall back to 2 lines, so 0 never means unlimited here.
        maxLines = maxLines <= 0 ? 2 : maxLines;
        title.setMaxLines(maxLines);
    }
}
