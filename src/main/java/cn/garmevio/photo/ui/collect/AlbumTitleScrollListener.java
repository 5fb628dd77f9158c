/*
 * Reveals an album title bar once a RecyclerView has scrolled past a set distance, by summing
 * vertical scroll deltas and toggling the title text and the container background.
 */
package cn.garmevio.photo.ui.collect;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class AlbumTitleScrollListener extends RecyclerView.OnScrollListener {
    private String title;
    private View container;

    private TextView titleView;

    /**
     * Sum of every dy since construction, never reset. Example: +50 then +40 gives 90, so the
     * title shows; -20 more gives 70 and hides it again.
     */
    private int scrollOffset;

    public AlbumTitleScrollListener(View container, String title) {
        this.title = title;
        this.container = container;
        initViews();
    }

    private void initViews() {
        titleView = (TextView) container.findViewById(R.id.title_tv);
        // Hidden until the first scroll passes the threshold.
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        scrollOffset += dy;

        // 单位px
        if (80 < scrollOffset) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            container.setBackgroundColor(Color.parseColor("#222222"));
        } else {
            titleView.setVisibility(View.GONE);
            container.setBackgroundColor(Color.TRANSPARENT);
        }

    }

}
