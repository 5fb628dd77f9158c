/*
 * One tile of the tiled-image bar: it inflates its own layout into itself and keeps the image and
 * title views for the setters that follow.
 */
package cn.garmevio.photo.ui.template.tiledimg;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class TiledItemLayout extends RelativeLayout {

    private SimpleDraweeView image;
    private TextView         title;

    public TiledItemLayout(Context context) {
        super(context);
        init(context);
    }

    public TiledItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TiledItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated views directly to this RelativeLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.tiled_img_item, this);
        image = (SimpleDraweeView) findViewById(R.id.tiledImg);
        title = (TextView) findViewById(R.id.tiledTitle);
    }

    public void setTitle(String title) {
        // An empty title or URL is skipped, leaving whatever the inflated layout shows; each tile
        // is created fresh on every bind, so nothing stale carries over.
        if (!TextUtils.isEmpty(title)) this.title.setText(title);
    }

    public void setImgUrl(String url) {
        if (!TextUtils.isEmpty(url)) this.image.setImageURI(url);
    }

}
