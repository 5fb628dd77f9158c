package cn.garmevio.photo.ui.discover.activity;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** A discover screen reached by its poco:// link: the photo plaza shows the server's photo wall, and a channel's own. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPlazaActivityTest {

    @Test
    public void likeLinkOpensThePlazaWithThePhotoWall() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://like/index.php");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PhotoPlazaActivity.class.getName(), next.getComponent().getClassName());

        PhotoPlazaActivity plaza = Robolectric.buildActivity(PhotoPlazaActivity.class, next).setup().get();
        RecyclerView wall = ((PtrWrapRecyclerView) plaza.findViewById(R.id.fragment_photo_plaza_pull_refresh_view)).getRecyclerView();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && wall.getAdapter().getItemCount() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(wall.getAdapter().getItemCount() > 0);
    }

    @Test
    public void channelWithThreePhotosShowsThemInOneRow() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPlazaActivity.class);
        PhotoPlazaActivity plaza = Robolectric.buildActivity(PhotoPlazaActivity.class, intent).setup().get();
        final RecyclerView wall = ((PtrWrapRecyclerView) plaza.findViewById(R.id.fragment_photo_plaza_pull_refresh_view)).getRecyclerView();
        waitFor(() -> wall.getAdapter().getItemCount() > 5);
        settle();

        plaza.findViewById(R.id.right_btn).performClick();
        Intent pick = shadowOf(plaza).getNextStartedActivity();
        assertEquals(ClassificationActivity.class.getName(), pick.getComponent().getClassName());
        // 人像 holds three photos in the seed: 午后's two and 练习5's one, then the list's footer.
        shadowOf(plaza).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("channel", "人像"));
        waitFor(() -> wall.getAdapter().getItemCount() == 4 && wall.getChildCount() == 4);
        assertEquals(4, wall.getChildCount());
        assertEquals(wall.getChildAt(0).getTop(), wall.getChildAt(2).getTop());
    }
}
