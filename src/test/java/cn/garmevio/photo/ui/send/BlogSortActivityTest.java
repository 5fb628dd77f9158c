/*
 * Runs the category pick across two activities: the publish screen starts the category screen for
 * a result, and the test builds that screen from the captured intent. Once the stub server has
 * filled the grid, the test taps a category and passes the result back by hand.
 */
package cn.garmevio.photo.ui.send;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.TokenStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;

/** A work's category is picked from the category grid and shown on the publish screen. */
@RunWith(RobolectricTestRunner.class)
public class BlogSortActivityTest {

    @Test
    public void pickedCategoryShowsOnThePublishScreen() throws Exception {
        StubServer.start();
        TokenStore.getInstance(RuntimeEnvironment.getApplication()).saveToken(100001, "token", "refresh", 1L << 40);
        SendBlogActivity send = Robolectric.buildActivity(SendBlogActivity.class,
                new Intent().putExtra("is get db", false)).setup().get();
        send.findViewById(R.id.poco_release_work_signs_line).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();

        BlogSortActivity sort = Robolectric.buildActivity(BlogSortActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) sort.findViewById(R.id.poco_release_work_sort_list);
        long end = System.currentTimeMillis() + 15000;
        // Advances the main looper and sleeps 50 ms per pass, for up to 15 seconds, until the grid
        // holds the two cells that the tap on index 1 needs.
        while (grid.getChildCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        grid.getChildAt(1).findViewById(R.id.poco_sort_item_layout).performClick();

        ShadowActivity result = shadowOf(sort);
        // Results do not travel between separately built activities, so the category screen's
        // result code and intent are delivered to the publish screen by hand.
        shadowOf(send).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
        assertEquals("风光", ((TextView) send.findViewById(R.id.poco_release_work_signs_edit)).getText().toString());
    }
}
