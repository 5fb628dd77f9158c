/*
 * Opens the activities list through its router link, waits for the server's rows, and checks that
 * tapping a row starts the detail screen with that activity's id. Loading is asynchronous, so the
 * test alternates advancing the main looper with real sleeps until the wrapped adapter reports two
 * rows or 20 seconds pass.
 */
package cn.garmevio.photo.ui.discover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The activities screen lists the server's activities, and a row opens that activity's detail. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionActivityTest {

    @Test
    public void activeLinkListsTheActivitiesAndOpensOne() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://active/index.php");
        Intent next = shadowOf(from).getNextStartedActivity();
        CompetitionActivity screen = Robolectric.buildActivity(CompetitionActivity.class, next).setup().get();
        ListView list = ((PtrWrapListView) screen.findViewById(R.id.fragment_competition_listview)).getListView();
        long end = System.currentTimeMillis() + 20000;
        // The loop stops as soon as two rows are present, or at the deadline, when the assertion
        // below reports the count.
        while (System.currentTimeMillis() < end && rows(list) < 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(2, rows(list));
        // One more idle lets the list lay out its new rows before their views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // findViewById returns the first match in the list, the title of the top row.
        TextView title = (TextView) list.findViewById(R.id.item_competition_title);
        assertEquals("风光摄影月赛", title.getText().toString());

        list.findViewById(R.id.item_competition_click_layout).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompetitionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(31, detail.getIntExtra("competition_active_id", 0));
    }

    /**
     * The list's adapter is wrapped in a HeaderViewListAdapter, and the wrapped adapter's count
     * holds only data rows, leaving out any header or footer views.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
