/*
 * Each topic-list link is routed from a bare activity, and the test checks that the started intent
 * names the expected screen. That screen is then built from the same intent, the test waits until
 * a given topic from the stub server shows, and it taps that topic. The open helper carries the
 * three link tests, and the dynamic one also taps the screen's right button. A fourth test steps
 * the video list through going to the background and coming back before its banner slides arrive.
 * Each test starts the stub server first.
 */
package cn.garmevio.photo.ui.discover.activity;

import static cn.garmevio.photo.ui.discover.activity.PhotographyActivityTest.clickText;
import static cn.garmevio.photo.ui.discover.activity.PhotographyActivityTest.texts;
import static cn.garmevio.photo.ui.discover.activity.PhotographyActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.web.PocoWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The topic lists that poco://skill, poco://x and poco://dynamic links open: one tab per channel of
 * the genus config, opened on the link's channel, showing the server's topics; a topic opens its
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TopicListActivitiesTest {

    /**
     * The started intent is reused to build the screen, so its extras reach the screen exactly as
     * the router put them. The topic must be a title that the stub server returns for that link's
     * channel, or the wait never succeeds. The list screen is returned so that a caller can keep
     * driving it.
     */
    private Activity open(String link, Class<? extends Activity> screen, final String topic) throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // route starts the next activity on from. Robolectric records that intent instead of
        // launching it, so getNextStartedActivity reads it back.
        LinkNavigator.route(from, link);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        final Activity list = Robolectric.buildActivity(screen, next).setup().get();
        // Texts are searched from the decor view down, so the topic is found on whichever page of
        // the pager holds it.
        final View pager = list.getWindow().getDecorView();
        waitFor(() -> texts(pager).contains(topic));
        clickText(pager, topic);
        // The tap must start the page viewer, whose intent is the next one recorded on the list
        // screen.
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(PocoWebActivity.class.getName(), page.getComponent().getClassName());
        return list;
    }

    @Test
    public void skillLinkShowsTheChannelsSkills() throws Exception {
        open("poco://skill/index.php?genus=风光", SkillActivity.class, "逆光人像的技巧");
    }

    @Test
    public void extremeLinkShowsTheChannelsTopics() throws Exception {
        open("poco://x/index.php?genus=纪实", ExtremeActivity.class, "极限摄影：雪山");
    }

    @Test
    public void dynamicLinkShowsVideosAndContributes() throws Exception {
        Activity videos = open("poco://dynamic/index.php?genus=静物&title=动态视觉", VideoListActivity.class, "动态视觉：城市");
        // The contribute action on right_btn also opens a web page, so the same class check
        // applies.
        videos.findViewById(R.id.right_btn).performClick();
        assertEquals(PocoWebActivity.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dynamicBannerLoadsWhenTheUserComesBackBeforeItArrived() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://dynamic/index.php?genus=静物&title=动态视觉");
        // Only create, start and resume run here, not setup, so the lifecycle can be stepped by
        // hand below.
        ActivityController<VideoListActivity> videos = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(from).getNextStartedActivity()).create().start().resume();
        // no slides cached: they are asked of the server, and the app goes to the background
        // before they arrive, then comes back
        shadowOf(Looper.getMainLooper()).idle();
        // The sequence pause, stop, restart, resume is the return from the background. The banner
        // must still fill after it, so the slides request sent before the pause must still reach
        // the banner.
        videos.pause().stop().restart().resume();
        // The banner pager is taken as the first child of bannerLayout. The wait passes once its
        // adapter holds at least one slide.
        final ViewPager banner = (ViewPager) ((ViewGroup) videos.get().findViewById(R.id.bannerLayout)).getChildAt(0);
        waitFor(() -> banner.getAdapter().getCount() > 0);
    }
}
