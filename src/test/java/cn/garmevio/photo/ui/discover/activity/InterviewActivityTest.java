/*
 * Opens the interviews screen through a router link carrying a genus, checks the pager opens on
 * page 1, then taps the first tab and waits until the window's visible text holds an interview
 * title. Last it checks that the banner's inner pager holds one slide. The text is gathered with
 * PhotographyActivityTest.texts.
 */
package cn.garmevio.photo.ui.discover.activity;

import static cn.garmevio.photo.ui.discover.activity.PhotographyActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.banner.BannerWrapLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The interviews screen shows the server's slides and, on the tab of their genus, its interviews. */
@RunWith(RobolectricTestRunner.class)
public class InterviewActivityTest {

    @Test
    public void interviewLinkShowsSlidesAndTheInterviewsOfTheTappedTab() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://interview/index.php?genus=风光");
        Intent next = shadowOf(from).getNextStartedActivity();
        InterviewActivity screen = Robolectric.buildActivity(InterviewActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_interview_viewpager);
        // The genus in the link selects page index 1.
        assertEquals(1, pager.getCurrentItem());

        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.activity_interview_tablayout);
        tabs.getChildAt(0).performClick();
        // The tab click changes the page at once, so it is checked before any waiting.
        assertEquals(0, pager.getCurrentItem());
        View page = screen.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 20000;
        // The whole window is searched because the page's content arrives asynchronously and sits
        // in a fragment view.
        while (System.currentTimeMillis() < end && !texts(page).contains("摄影师访谈：ann")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The message shows all collected text if the title is missing.
        assertTrue(texts(page), texts(page).contains("摄影师访谈：ann"));
        BannerWrapLayout banner = (BannerWrapLayout) screen.findViewById(R.id.activity_interview_banner);
        // The banner's first child is its ViewPager, and an adapter count of 1 means one slide.
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }
}
