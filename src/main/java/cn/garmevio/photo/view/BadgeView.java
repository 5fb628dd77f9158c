/*
 * Shows a red count badge at a target's top right corner without changing the target's view tree.
 * The badge is added to the overlay of the target's parent and positions itself by hand. place()
 * measures the badge and lays it out against the target's edges and the badge margins. It runs
 * when the target is set, when the target is laid out again, when the layout params change and
 * when the count changes. The badge stays GONE until setBadgeCount gets a positive number.
 */
package cn.garmevio.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over the top right corner of a target view. A count of 0 or less hides it.
 */
public class BadgeView extends TextView {

    private View target;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        // This calls the overridden setLayoutParams, whose place() returns at once because no
        // target is set yet. Of these params, place() reads only the width, height and top and
        // right margins; the gravity is not read in this class.
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setBackgroundColor(Color.RED);
        setVisibility(GONE);
    }

    /**
     * Draws the badge over target's top right corner, in the overlay of target's parent (the
     * view tree itself is left as it is); it follows target's layout.
     */
    public void setTargetView(View target) {
        // Detaching from the old target first stops one badge from sitting in two overlays or
        // following two targets.
        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(follower);
            if (this.target.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.target.getParent()).getOverlay().remove(this);
            }
        }
        this.target = target;
        // If target has no ViewGroup parent yet, it is still stored, but nothing is added and no
        // listener is registered. The badge then does not show for it unless setTargetView is
        // called again once the target has a parent.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
            target.addOnLayoutChangeListener(follower);
            place();
        }
    }

    private final OnLayoutChangeListener follower = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    private void place() {
        if (target == null || !(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // A fixed width or height in the params becomes an exact measure spec; WRAP_CONTENT and
        // MATCH_PARENT are negative and are measured without a limit.
        measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
                params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
        // These are the parent's coordinates, which the overlay also uses. With the target's right
        // edge at 300 and top at 40, margins of 6 and a 20 by 14 badge, the badge spans 274 to 294
        // across and 46 to 60 down.
        int right = target.getRight() - params.rightMargin;
        int top = target.getTop() + params.topMargin;
        layout(right - getMeasuredWidth(), top, right, top + getMeasuredHeight());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Placing again here makes margin changes from setBadgeMargin take effect at once.
        place();
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // The text is set even for a zero or negative count, but the badge is then hidden.
        setVisibility(count > 0 ? VISIBLE : GONE);
        place();
    }

    /**
     * Margin from the target's top and right edges, in dp.
     */
    public void setBadgeMargin(int dp) {
        // Converts dp to pixels by display density, so 4 dp at density 2 gives 8 px, and uses that
        // value for both margins. The cast relies on the FrameLayout params that the constructor
        // sets.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = px;
        params.rightMargin = px;
        setLayoutParams(params);
    }
}
