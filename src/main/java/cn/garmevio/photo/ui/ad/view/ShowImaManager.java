/*
 * Shows an image ad. The preview ImageView and the SimpleDraweeView are made visible. A single URL
 * is then loaded into both views, while several URLs become frames of an AnimationDrawable on the
 * preview view. release stops the frame animation and drops the drawee view, so show must not be
 * called after it.
 */
package cn.garmevio.photo.ui.ad.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ShowImaManager implements ShowManager{


    private Context mContext;
    private AdsItem mAdBean;
    private SimpleDraweeView mImgView;
    /**
     * Created once per manager and filled in showMultiImg, so a second show with several URLs
     * appends its frames again.
     */
    private AnimationDrawable mAniDrawable;

    private ImageView mPreImgView;

    public ShowImaManager(View rootView, AdsItem adBean) {
        mAdBean = adBean;
        mContext = rootView.getContext();
        mPreImgView = (ImageView) rootView.findViewById(R.id.activity_ad_pre);
        mImgView = (SimpleDraweeView) rootView.findViewById(R.id.activity_ad_single_img);
        mAniDrawable = new AnimationDrawable();
    }

    @Override
    public void show() {

        mPreImgView.setVisibility(View.VISIBLE);
        mImgView.setVisibility(View.VISIBLE);

        // 单图直接显示，多图按帧轮播
        List<String> imgUrls = mAdBean.getData().getIcon();
        if (1 == imgUrls.size()) {
            showSingleImg(imgUrls.get(0));
        } else if (!imgUrls.isEmpty()) {
            showMultiImg(imgUrls);
        }
    }

    private void showSingleImg(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {

            mPreImgView.setImageURI(uri);

            // Fresco controller with auto-play, so animated images play on their own. The preview
            // ImageView is given the same URI.
            DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)).setUri(uri).build();
            mImgView.setController(controller);
        }
    }

    private void showMultiImg(List<String> imgUrls) {
        int size = imgUrls.size();
        long delay = getDelay(mAdBean.getData().getShowTime());
        // Each frame gets an equal share of the clamped show time: "3000" with 3 URLs gives 1000
        // per frame, and "20000" with 4 URLs gives 10000 / 4 = 2500.
        long multiImgDelay = delay / size;
        for (String imgUrl : imgUrls) {
            BitmapDrawable normalDrawable = new BitmapDrawable(Uri.parse(imgUrl).getPath());
            mAniDrawable.addFrame(normalDrawable, (int) multiImgDelay);
        }
        // AnimationDrawable is not one-shot by default, so the frames cycle until release stops
        // it.
        mPreImgView.setImageDrawable(mAniDrawable);
        mAniDrawable.start();
    }

    /**
     * Values outside 0..10000 become 10000, and non-numeric or null text throws
     * NumberFormatException.
     */
    private long getDelay(String showTime) {
        long delay = Long.parseLong(showTime);
        if (delay > 10000 || delay < 0) {
            delay = 10000;
        }
        return  delay;
    }

    @Override
    public void release() {
        mAniDrawable.stop();
        mImgView = null;
    }
}
