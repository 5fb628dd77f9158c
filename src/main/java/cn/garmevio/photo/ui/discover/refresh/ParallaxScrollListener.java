/*
 * Moves registered ImageViews vertically while a RecyclerView scrolls, giving a parallax effect.
 * attachTo hooks the listener to the list, and addImage registers each image once. On every
 * scroll, each image's on-screen top is compared with the list's center line and mapped to a
 * translation between -2 × parallaxOffset and 0.
 */
package cn.garmevio.photo.ui.discover.refresh;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ParallaxScrollListener extends RecyclerView.OnScrollListener {
    int parallaxOffset = 100;
    View visibleImage;
    protected List<ImageView> images = new ArrayList<>();
    View firstChild = null;
    /**
     * -1 marks "not yet computed"; the center is measured once, on the first scroll with children,
     * and then reused.
     */
    float centerY = -1;
    /**
     * One Rect is reused for every image on every scroll.
     */
    Rect visibleRect = new Rect();

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    public void addImage(ImageView image) {
        if (!images.contains(image)) {
            images.add(image);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    public static float clamp(float lower, float value, float upper) {
        return Math.max(Math.min(value, upper), lower);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getChildCount() > 0) {
            if (firstChild == null) {
                firstChild = recyclerView.getChildAt(0);
            }
            if (centerY == -1) {
                // The height is halved with integer division before the top is added.
                centerY = recyclerView.getMeasuredHeight() / 2 + recyclerView.getTop();
            }

            int n = images.size();
            for (int i = 0; i < n; i++) {
                visibleImage = images.get(i);
                visibleImage.getGlobalVisibleRect(visibleRect);
                // For example, with center 1000, top 800 and height 400, y = 0.5 and the
                // translation is 100 × (0.5 − 1) = −50. A top at 1400 or lower clamps y to −1,
                // giving −200.
                float y = (centerY - visibleRect.top) / visibleImage.getHeight();
                y = clamp(-1f, y, 1f);
                setTranslation(visibleImage, parallaxOffset * (y + (-1f)));
            }
        }
    }

    void setTranslation(View imageView, float translationAmount) {
        imageView.setTranslationY(translationAmount);
    }

}
