/*
 * The view model fetch is first run on its own with a recording Handler, so the first page is
 * fetched and cached before any fragment exists. Then a FeedListFragment is added to a plain
 * FragmentActivity, and the test checks the item count, the first card's image, the card's tap and
 * a load-more. Each asynchronous step is polled the same way: idle the main looper, sleep 50 ms,
 * and give up after 20 seconds. Native graphics mode gives the views real graphics, which the
 * image check relies on.
 */
package cn.garmevio.photo.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.feed.viewmodel.FeedListViewModel;

import java.time.Duration;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** The follow feed: the first page (fetched and cached as the app does) with its photos, a card opening its work, then the page after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedListFragmentTest {

    @Test
    public void loadsTheFeedAndPages() throws Exception {
        StubServer.start();
        final Message[] got = new Message[1];
        new FeedListViewModel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because Android recycles a Handler's message once
                // handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        }).fetchByNotLogin(0, 10, 0);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && got[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(100, got[0].what);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedListFragment feed = new FeedListFragment();
        // commitNow attaches the fragment synchronously, so its views exist before the idle and
        // the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_recyclerview);
        int first = list.getAdapter().getItemCount();
        // More than five items shows that the first page reached the adapter, and the message
        // carries the actual count if it fails.
        assertTrue("first page: " + first, first > 5);
        // the first card's photo comes from the image host and shows
        SimpleDraweeView photo = (SimpleDraweeView) list.findViewById(R.id.blog_image);
        end = System.currentTimeMillis() + 20000;
        // hasImage stays false until the drawee holds a loaded image. idleFor moves the looper
        // clock 50 ms on each pass so that frame callbacks run, which a plain idle would not do.
        while (System.currentTimeMillis() < end && !photo.getHierarchy().hasImage()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // frames: the window shows
            Thread.sleep(50);
            photo = (SimpleDraweeView) list.findViewById(R.id.blog_image); // the card, once the fresh page binds
        }
        assertTrue(photo.getHierarchy().hasImage());
        // a tap on the card opens the work
        photo.performClick();
        assertEquals(BlogDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // onLoadMore asks for the following page. The count must then rise above first, for
        // example from 10 to anything over 10.
        feed.onLoadMore();
        end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && list.getAdapter().getItemCount() <= first) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(first + " then " + list.getAdapter().getItemCount(), list.getAdapter().getItemCount() > first);
    }
}
