/*
 * Ad card view that inflates its own layout and exposes chainable setters for image, title and
 * text. The image view crops to fill its area, and setImg sets the view's aspect ratio from the
 * given dimensions before loading the URL. The listener passed to setChildClickListener handles
 * taps on the whole card, not on single children.
 */
package cn.garmevio.photo.ui.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.route.AspectRatioUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class AdView extends RelativeLayout {
    private SimpleDraweeView mImgView;
    private TextView mTitleTv;
    private TextView mTxtContentTv;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.model_ad_view,this);
        mImgView = (SimpleDraweeView) findViewById(R.id.model_ad_img);
        mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTitleTv = (TextView) findViewById(R.id.model_ad_title);
        mTxtContentTv = (TextView) findViewById(R.id.model_ad_txt_content);
    }
    public AdView setChildClickListener(View.OnClickListener listener){
        setOnClickListener(listener);
        return this;
    }

    /**
     * 插入图片
     * @param url
     * @param blogWidth
     * @param blogHeight
     */
    public AdView setImg(String url, int blogWidth, int blogHeight) {
        // The ratio is set before loading so the view's height follows the given width and height
        // rather than the downloaded image; the loader gets the URL twice plus fixed size
        // arguments 720 and 336.
        double aspectRatio = AspectRatioUtils.getAspectRatio(blogWidth, blogHeight);
        mImgView.setAspectRatio((float) aspectRatio);
        ImageLoader.load(mImgView,url,url,720,336);
        return this;
    }

    /**
     * 设置文章标题
     *
     * @param title
     */
    public AdView setTitle(String title) {
        mTitleTv.setText(title);
        return this;
    }

    /**
     * 设置文章内容
     *
     * @param content
     */
    public AdView setContent(String content) {
        mTxtContentTv.setText(content);
        return this;
    }
}
