package cn.garmevio.photo.ui.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import cn.garmevio.photo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The follow feed loads the server's works, then the page after them. */
@RunWith(RobolectricTestRunner.class)
public class FeedListFragmentTest {

    private static int awaitMore(RecyclerView list, int than) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && list.getAdapter().getItemCount() <= than) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void loadsTheFeedAndPages() throws Exception {
        StubServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedListFragment feed = new FeedListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_recyclerview);

        int first = awaitMore(list, 1);
        assertTrue("first page: " + first, first > 5);
        feed.onLoadMore();
        int second = awaitMore(list, first);
        assertTrue(first + " then " + second, second > first);
    }
}
