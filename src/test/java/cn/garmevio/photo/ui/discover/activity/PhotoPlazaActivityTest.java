package cn.garmevio.photo.ui.discover.activity;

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

import stub.server.StubServer;

/** A discover screen reached by its poco:// link: the photo plaza shows the server's photo wall. */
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
}
