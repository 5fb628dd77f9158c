package cn.garmevio.photo.ui.discover.activity;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.discover.wall.ListItem;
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
        // the hot tab, where the plaza opens (the new tab beside it holds a wall of the same id)
        ViewPager tabs = (ViewPager) plaza.findViewById(R.id.pager);
        View hot = ((PhotoPlazaActivity.PlazaPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()).getView();
        final RecyclerView wall = ((PtrWrapRecyclerView) hot.findViewById(R.id.fragment_photo_plaza_pull_refresh_view)).getRecyclerView();
        waitFor(() -> wall.getChildCount() > 0 && wall.getChildAt(0).getTag() != null); // a photo's cell, not the footer
        // The hot wall of all channels opens with the seed's most liked and commented work, bo's 山口.
        ListItem first = (ListItem) wall.getChildAt(0).getTag();
        assertEquals("山口", first.getItemTitle());
        assertEquals("bo", first.getOwnerNickname());
    }
}
