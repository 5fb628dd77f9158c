package cn.garmevio.photo.ui.feed.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed request: a load-more asks for its own offset, and a visitor's request names no user. */
@RunWith(RobolectricTestRunner.class)
public class FeedListViewModelTest {

    @Test
    public void loadMoreAsksForItsOffset() {
        FeedListViewModel model = new FeedListViewModel(new Handler());
        Map<String, Object> page = model.getParams(0, 20, 10, 1234);
        assertEquals(20, page.get("start"));
        assertEquals(1234, page.get("max_id"));
        assertFalse(page.containsKey("user_id"));
    }
}
