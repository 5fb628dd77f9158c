/*
 * Slides a view up toward the top of its parent and back, using 200 ms decelerating translationY
 * animations. The animators are built in a Runnable posted to the view because they depend on the
 * view's laid-out Y. Until that Runnable runs, show and hide do nothing. The shown flag turns
 * repeated show or hide calls into no-ops.
 */
package cn.garmevio.photo.ui.login.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.garmevio.photo.util.DensityUtils;

public class SlideAnimator {

    private View target;

    private float slideDistance;
    private float originY;
    private float offsetY;
    private boolean shown = false;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    public SlideAnimator(View target) {
        this.target = target;
        this.target.post(new Runnable() {
            @Override
            public void run() {
                computeOffset();
            }
        });
    }

    private void computeOffset() {
        slideDistance = DensityUtils.dp2px(target.getContext(), 50);
        // For example, with Y at 600 px and 50 dp equal to 150 px, offsetY is 450. show then
        // animates translationY to -450, which, if translationY starts at 0, leaves the view's Y
        // at 150 px.
        originY = target.getY();
        offsetY = originY - slideDistance;

        createShowAnimator(offsetY);
        createHideAnimator();
    }

    private void createShowAnimator(float offsetY) {
        showAnimator = ObjectAnimator.ofFloat(target, "translationY", -offsetY);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setDuration(200);
    }

    private void createHideAnimator() {
        // Animates back to the laid-out position.
        hideAnimator = ObjectAnimator.ofFloat(target, "translationY", 0.0f);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.setDuration(200);
    }

    public void show() {
        if (showAnimator != null && !shown) {
            shown = true;
            showAnimator.start();
        }
    }

    public void hide() {
        if (hideAnimator != null && shown) {
            shown = false;
            hideAnimator.start();
        }
    }
}
