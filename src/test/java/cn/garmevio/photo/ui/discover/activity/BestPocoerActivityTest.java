/*
 * Checks the best users screen opened by its router link: it opens on the page chosen by the
 * link's type_id, shows the top user's row, and two taps on the follow button turn the follow off
 * and back on. A token saved for user 100003 makes the screen act as logged in. page() reaches the
 * current page's fragment view through the pager adapter, and waitForFollow polls that view until
 * the follow label reads as expected, so each tap's server round trip finishes before the next
 * tap.
 */
package cn.garmevio.photo.ui.discover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.LinkNavigator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The best photographers screen lists the server's best users, and its follow button changes the follow there. */
@RunWith(RobolectricTestRunner.class)
public class BestPocoerActivityTest {

    @Test
    public void bestPocoerLinkListsTheBestUsersAndFollows() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The expiry is in seconds: the current milliseconds divided by 1000, plus 3600, puts it
        // one hour ahead.
        TokenStore.getInstance(from).saveToken(100003, "token", "refresh", System.currentTimeMillis() / 1000 + 3600);
        LinkNavigator.route(from, "poco://best_pocoer/index.php?type_id=3");
        Intent next = shadowOf(from).getNextStartedActivity();
        BestPocoerActivity screen = Robolectric.buildActivity(BestPocoerActivity.class, next).setup().get();
        // A link with type_id=3 must open the pager on index 2.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.activity_bestpocoer_viewpager)).getCurrentItem());

        // chen follows ann, the seed's best user: her row shows it, and each tap changes it on the server
        waitForFollow(screen, "已关注");
        assertEquals("ann", ((TextView) page(screen).findViewById(R.id.famousperson_listview_tv_nickname)).getText());
        page(screen).findViewById(R.id.famousperson_listview_focuson_layout).performClick();
        waitForFollow(screen, "关注");
        page(screen).findViewById(R.id.famousperson_listview_focuson_layout).performClick();
        waitForFollow(screen, "已关注");
    }

    private static View page(BestPocoerActivity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_bestpocoer_viewpager);
        // Reads the fragment the adapter gives for the current index and returns its root view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static void waitForFollow(BestPocoerActivity screen, String text) throws Exception {
        // Waits up to 20 seconds in real time.
        long end = System.currentTimeMillis() + 20000;
        TextView like = null;
        while (System.currentTimeMillis() < end) {
            // idleFor runs main-looper work that is due, such as delivered responses, while the
            // sleep below gives background threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            like = (TextView) page(screen).findViewById(R.id.famousperson_listview_tv_like);
            // Compares the whole label, so "已关注" is never taken for "关注"; a hidden label doesn't
            // count.
            if (like != null && like.getVisibility() == View.VISIBLE && text.equals(like.getText().toString())) return;
            Thread.sleep(50);
        }
        // On timeout the assertion fails, showing the last text seen, or null if the label was
        // never found.
        assertEquals(text, like == null ? null : like.getText().toString());
    }
}
