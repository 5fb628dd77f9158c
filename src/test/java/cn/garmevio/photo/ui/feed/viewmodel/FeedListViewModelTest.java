/*
 * The request parameters built by getParams are checked on their own, with no fetch. Then a
 * visitor fetch runs against the stub server, after an interest choice is saved in the same JSON
 * form that the interest screen writes. The fetched FeedSet arrives as the obj of the Handler's
 * message. Titles of items that carry act data are gathered and compared against the chosen and
 * unchosen interests.
 */
package cn.garmevio.photo.ui.feed.viewmodel;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.common.storage.prefs.InterestedChecker;
import cn.garmevio.photo.data.model.feed.FeedItem;
import cn.garmevio.photo.data.model.feed.FeedSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The feed request: a load-more asks for its own offset, a visitor's request names no user, and several interests fill the feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedListViewModelTest {

    @Test
    public void loadMoreAsksForItsOffset() {
        FeedListViewModel model = new FeedListViewModel(new Handler());
        // With the arguments 0, 20, 10 and 1234, the map holds start 20 and max_id 1234. So start
        // comes from the second argument and max_id from the fourth.
        Map<String, Object> page = model.getParams(0, 20, 10, 1234);
        assertEquals(20, page.get("start"));
        assertEquals(1234, page.get("max_id"));
        // There is no user_id key, so the request is a visitor's.
        assertFalse(page.containsKey("user_id"));
    }

    @Test
    public void severalInterestsFillTheFeed() throws Exception {
        StubServer.start();
        // As InterestedActivity saves them: 人像 and 风光 chosen, 纪实 not.
        new InterestedChecker(MyApplication.getAppContext()).saveInterestedJson("{\"interested\":[{\"name\":\"人像\",\"select\":true},"
                + "{\"name\":\"风光\",\"select\":true},{\"name\":\"纪实\",\"select\":false}]}");
        final Message[] got = {null};
        new FeedListViewModel(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because it is recycled after handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        }).fetchByNotLogin(0, 20, 0);
        waitFor(() -> got[0] != null);
        assertEquals(100, got[0].what);
        List<String> titles = new ArrayList<>();
        // Only items with act data have a title, and the others are skipped before getTitle is
        // called.
        for (FeedItem item : ((FeedSet) got[0].obj).getList()) {
            if (item.getActData() != null) titles.add(item.getActData().getTitle());
        }
        // 午后 is 人像, 山口 风光, 街角 纪实
        assertTrue(titles.toString(), titles.contains("午后") && titles.contains("山口"));
        // A title from an unchosen interest must be absent. This shows that the select flags, and
        // not just the list of names, decide what is fetched.
        assertFalse(titles.toString(), titles.contains("街角"));
    }
}
