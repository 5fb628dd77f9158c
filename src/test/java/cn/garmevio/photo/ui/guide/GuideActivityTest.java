/*
 * The guide is built and must have three pages. A full Back press, down then up, is sent, and the
 * activity must stay. The test then jumps to the last page and taps the enter button. After the
 * main looper advances 100 ms, the guide must be finishing with RESULT_OK, and a GuideShownChecker
 * keyed on the app's version name must report the guide as shown.
 */
package cn.garmevio.photo.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.garmevio.photo.R;
import cn.garmevio.photo.common.storage.prefs.GuideShownChecker;
import cn.garmevio.photo.util.PocoUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run guide: three pages, Back blocked, the last page's button enters and marks it shown. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void enterOnTheLastPageMarksTheGuideShown() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // Three pages puts the last page at index 2, which is used below.
        assertEquals(3, pager.getAdapter().getCount());

        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of the Back press have been dispatched, so any handling on either key action
        // has had its chance to finish the activity.
        assertFalse(guide.isFinishing());

        pager.setCurrentItem(2);
        guide.findViewById(R.id.guide_enter_btn).performClick();
        // Advancing 100 ms lets anything the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        // The checker takes the current version name, so the shown flag is read for this app
        // version.
        assertTrue(new GuideShownChecker(guide, PocoUtils.getAppVersionName(guide)).hasShown());
    }
}
