/*
 * FrameLayout that inflates the template_banner layout and drives its BannerWrapLayout carousel
 * through a BannerAdapter. BannerDelegate sets the image URLs, ratio, padding, background, height
 * and click callback through the public setters. setTemplHeight requires the view to already hold
 * RecyclerView.LayoutParams.
 */
package cn.garmevio.photo.ui.template.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.view.banner.BannerAdapter;
import cn.garmevio.photo.view.banner.BannerWrapLayout;

import java.util.LinkedList;
import java.util.List;

public class BannerView extends FrameLayout {

    private BannerWrapLayout bannerLayout;
    private BannerAdapter adapter;

    /**
     * Holds a copy of the latest URLs; this same list instance is what the adapter receives.
     */
    private List<String> imgUrls = new LinkedList<>();

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.template_banner, this);
        bannerLayout = (BannerWrapLayout) findViewById(R.id.template_banner);
        // Asks the carousel to add its page indicator dots.
        bannerLayout.setNeedAddDot(true);
        adapter = new BannerAdapter(context);
    }

    /**
     * 模板背景
     */
    public void setTemplBackground(String background) {
        // An empty or unparseable color string ends up as #00ffffff, which has zero alpha and so
        // is transparent.
        if (TextUtils.isEmpty(background)) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            setBackgroundColor(Color.parseColor(background));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setTemplPadding(int l, int t, int r, int b) {
        setPadding(l, t, r, b);
    }


    /**
     * A null list is ignored, so the previous images stay; otherwise the URLs are copied in and
     * the carousel is rebound with the new page count.
     */
    public void setImgUrlList(List<String> urlList) {
        if (urlList != null) {
            imgUrls.clear();
            imgUrls.addAll(urlList);
            adapter.setUrls(imgUrls);
            bannerLayout.bindAdapter(adapter, imgUrls.size());
        }
    }

    public void setImgRatio(float ratio) {
        adapter.setRatio(ratio);
    }

    public void setBannerClickListener(BannerWrapLayout.OnPageClickListener listener) {
        bannerLayout.setCallBack(listener);
    }

    /**
     * Only changes the height field of the existing params, so it needs layout params to have been
     * set first.
     */
    public void setTemplHeight(int h) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.height = h;
    }
}
