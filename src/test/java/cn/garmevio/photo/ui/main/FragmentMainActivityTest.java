/*
 * The home activity is built with a saved or cleared token, and with intent extras that choose the
 * opening tab (model) and the message page (frag). The tests click the tab radio buttons and check
 * which fragment shows. shown runs pending main-looper work and returns the first visible fragment
 * in the support fragment manager, or null. The push test pauses the activity, delivers a new
 * intent and resumes it. The logged-out test checks that the message tab starts LoginActivity and
 * leaves the ContainerFragment showing.
 */
package cn.garmevio.photo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.feed.FeedListFragment;
import cn.garmevio.photo.ui.login.LoginActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.fragment.MessageFragment;
import cn.garmevio.photo.ui.template.ContainerFragment;
import cn.garmevio.photo.ui.user.fragment.MyUserCenterFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen: its four tabs, the message badge from the push broadcast, and login before the private tabs. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainActivityTest {

    /**
     * The first visible fragment in the manager's list order is returned, so if two were visible,
     * the earlier one would win.
     */
    private static Fragment shown(FragmentMainActivity home) {
        // idleFor with zero runs what is already due without moving the clock, so transactions
        // posted by a tab click commit first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void loggedInTabsShowTheirScreensAndBadges() {
        // The expiry 1L << 40 is 1,099,511,627,776 seconds, far past any current time, so the
        // token stays unexpired.
        TokenStore.getInstance(RuntimeEnvironment.getApplication()).saveToken(100001, "token", "refresh", 1L << 40);
        FragmentMainActivity home = Robolectric.buildActivity(FragmentMainActivity.class,
                new Intent().putExtra("model", "attention")).setup().get();
        // The model extra attention opens the home screen on the feed fragment.
        assertTrue(shown(home) instanceof FeedListFragment);

        home.findViewById(R.id.discover_radio_btn).performClick();
        assertTrue(shown(home) instanceof ContainerFragment);
        home.findViewById(R.id.message_radio_btn).performClick();
        assertTrue(shown(home) instanceof MessageFragment);
        home.findViewById(R.id.person_radio_btn).performClick();
        assertTrue(shown(home) instanceof MyUserCenterFragment);

        // The broadcast carries a message extra of 2, and after the looper runs, the tab's badge
        // must be visible.
        home.sendBroadcast(new Intent("android.intent.action.NEW_MSG_RECEIVER").putExtra("message", 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabbar_message_badge).getVisibility());
    }

    @Test
    public void pushOpensMessagesOnItsPage() {
        TokenStore.getInstance(RuntimeEnvironment.getApplication()).saveToken(100001, "token", "refresh", 1L << 40);
        ActivityController<FragmentMainActivity> controller = Robolectric.buildActivity(FragmentMainActivity.class,
                new Intent().putExtra("model", "message").putExtra("frag", "frag_letter")).setup();
        ViewPager pages = (ViewPager) controller.get().findViewById(R.id.fragment_message_viewpager);
        // The extra frag_letter must open the message pager on page 1.
        assertEquals(1, pages.getCurrentItem());

        // A notice push tapped while 私信 shows: the home screen is paused, gets the intent and is resumed.
        controller.pause().newIntent(new Intent().putExtra("model", "message").putExtra("frag", "frag_notice")).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        // The extra frag_notice must move the same pager to page 0, so a new intent reselects the
        // page and not only the tab.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void loggedOutUserIsSentToLoginFromTheMessageTab() {
        // clearToken makes the user logged out whatever an earlier test saved.
        TokenStore.getInstance(RuntimeEnvironment.getApplication()).clearToken();
        FragmentMainActivity home = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertTrue(shown(home) instanceof ContainerFragment);

        home.findViewById(R.id.message_radio_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The tap must not switch tabs: the ContainerFragment still shows after LoginActivity
        // starts.
        assertTrue(shown(home) instanceof ContainerFragment);
    }
}
