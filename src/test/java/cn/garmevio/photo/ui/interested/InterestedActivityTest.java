/*
 * The interest-picking screen is driven here. The first test lays out the RecyclerView by hand so
 * that its first child exists, picks that item and taps start. It then reads the saved choice back
 * through InterestedChecker as JSON with names and select flags. The second test only checks that
 * the grid's top edge does not move when the first pick shows the start button.
 */
package cn.garmevio.photo.ui.interested;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.common.storage.prefs.InterestedChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterestedActivityTest {

    @Test
    public void picksInterestsAndSavesThem() {
        ActivityController<InterestedActivity> controller = Robolectric.buildActivity(InterestedActivity.class).setup();
        InterestedActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.interested_rv);
        // The list is measured and laid out explicitly at 1080 by 1920 pixels, so getChildAt(0)
        // below returns a bound item view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(18, list.getAdapter().getItemCount());

        View start = activity.findViewById(R.id.interested_start);
        // Start stays hidden until something is picked, and one tap on the first image makes it
        // visible.
        assertEquals(View.GONE, start.getVisibility());
        list.getChildAt(0).findViewById(R.id.item_interested_img).performClick();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        // Tapping start must close the screen with RESULT_OK and also save the choice, which the
        // checker reads back.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        InterestedChecker checker = new InterestedChecker(activity);
        assertTrue(checker.hasShown());
        String json = checker.getInterestedJson();
        // String.matches needs the whole string to match, hence the .* on both sides of each
        // pattern.
        assertTrue(json, json.matches(".*\"人像\".*"));
        // This only shows that some entry has select set to true, not which entry it is.
        assertTrue(json, json.matches(".*\"select\":true.*"));
    }

    @Test
    public void gridStaysWhereItIsAfterTheFirstPick() throws Exception {
        InterestedActivity activity = Robolectric.buildActivity(InterestedActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.interested_rv);
        // The top edge is read after settle, then read again after the pick and a second settle. A
        // shift from the start button appearing would change it.
        int top = list.getTop();
        list.getChildAt(0).findViewById(R.id.item_interested_img).performClick();
        settle();
        assertEquals(top, list.getTop());
    }
}
