/*
 * Scroll listener that drives the personal-center toolbar. On construction it binds the toolbar's
 * four buttons to one click listener, hides the title and computes a scroll threshold from header
 * dimensions. As the RecyclerView scrolls, it shows the title on a dark background once the bottom
 * of the list's position-0 view rises above that threshold. Below the threshold it hides the title
 * again and makes the background transparent. The caller registers it with addOnScrollListener;
 * setTitle and setButtonsVisible may be called at any time after construction.
 */
package cn.garmevio.photo.ui.user.center;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;

public class PersonalCenterTitleBar extends RecyclerView.OnScrollListener {

    private View toolbar;
    private TextView titleView;
    private ImageView moreButton;
    private ImageView takePhotoButton;
    private ImageView backButton;
    private ImageView messageButton;
    private Activity activity;
    private String title;
    private View.OnClickListener clickListener;
    /**
     * Pixel bound compared with the bottom edge of the list's position-0 view: half the sum of
     * three header dimensions.
     */
    private int scrollThreshold;
    private boolean isOwnProfile;
    private RelativeLayout backgroundLayout;

    public PersonalCenterTitleBar(Activity act, View titleBar,
                                  View.OnClickListener listener, String title) {
        activity = act;
        this.clickListener = listener;
        this.title = title;
        this.toolbar = titleBar;
        initViews();
        float tagHeight = act.getResources().getDimension(
                R.dimen.center_viewpager_add_tag_height);
        float nickHeight = act.getResources().getDimension(
                R.dimen.center_tag_height);
        float spaceHeight = act.getResources().getDimension(
                R.dimen.center_head_to_nick_space);
        // The cast applies to the sum before the integer division, so 100.6 + 40 + 20 = 160.6
        // becomes 160 and then 80.
        scrollThreshold = (int) (tagHeight + nickHeight + spaceHeight) / 2;
    }

    private void initViews() {
        backgroundLayout = (RelativeLayout) toolbar.findViewById(R.id.personalcenter_rl_setbackground);
        moreButton = (ImageView) toolbar.findViewById(R.id.personalcenter_iv_more);
        takePhotoButton = (ImageView) toolbar.findViewById(R.id.personalcenter_iv_takepictures);
        titleView = (TextView) toolbar.findViewById(R.id.personalcenter_tv_title);
        // The title starts hidden whatever its text; only onScrolled makes it visible.
        titleView.setVisibility(View.GONE);
        messageButton = (ImageView) toolbar.findViewById(R.id.personalcenter_iv_letter);
        backButton = (ImageView) toolbar.findViewById(R.id.personalcenter_iv_return);
        messageButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        // A null title leaves whatever text the layout gave the view.
        if (null != title) {
            titleView.setText(title);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    /**
     * The message button shows only for someone else's profile. The back button appears only when
     * fromDeepLink is true, and the take-photo button ends hidden in both branches.
     */
    public void setButtonsVisible(boolean isOwnProfile, boolean fromDeepLink) {
        this.isOwnProfile = isOwnProfile;
        if (isOwnProfile) {
            messageButton.setVisibility(View.GONE);
        } else {
            messageButton.setVisibility(View.VISIBLE);
        }
        if (fromDeepLink) {
            backButton.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.GONE);
        } else {
            takePhotoButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Position 0 has a view only while it is laid out; once it scrolls fully off screen this
        // is null and the bar keeps its last state.
        View firstView = recyclerView.getLayoutManager().findViewByPosition(0);
        // With a threshold of 80, a header bottom at 79 shows the title on black, while 80 or more
        // hides it and restores transparency.
        if (null != firstView) {
            // Show the title bar once the header has scrolled past the threshold
            if (scrollThreshold > firstView.getBottom()) {
                titleView.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundColor(activity.getResources().getColor(R.color.black_222222));
            } else {
                titleView.setVisibility(View.GONE);
                backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
            }

        }

    }
}
