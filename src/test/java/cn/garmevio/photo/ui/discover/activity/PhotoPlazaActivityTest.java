package cn.garmevio.photo.ui.discover.activity;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.deleteWork;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.discover.wall.ListItem;
import cn.garmevio.photo.ui.collect.album.CollectModel;
import cn.garmevio.photo.ui.collect.album.CreateAlbumModel;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** A discover screen reached by its poco:// link: the photo plaza shows the server's photo wall, a channel's own, and its albums. */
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

    @Test
    public void albumEmptiedByItsOwnerLeavesTheAlbumWallOnRefresh() throws Exception {
        login("bo");
        final Message[] result = {null};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = Message.obtain(msg);
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CreateAlbumModel(host, handler).createAlbum(MyApplication.getRequestQueue(), "收藏", 100002);
        waitFor(() -> result[0] != null);
        int topicId = result[0].getData().getInt("topicId");
        result[0] = null;
        // the first photo of 午后 (act 201, item 202): the album shows on the plaza's album wall
        new CollectModel(handler).addCollect(MyApplication.getRequestQueue(), 202, 201, topicId, 100002);
        waitFor(() -> result[0] != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPlazaActivity.class);
        PhotoPlazaActivity plaza = Robolectric.buildActivity(PhotoPlazaActivity.class, intent).setup().get();
        ViewPager tabs = (ViewPager) plaza.findViewById(R.id.pager);
        tabs.setCurrentItem(2);
        final PhotoPlazaActivity.PlazaPagerAdapter pages = (PhotoPlazaActivity.PlazaPagerAdapter) tabs.getAdapter();
        waitFor(() -> pages.getItem(2).getView() != null);
        final PtrWrapRecyclerView albums = (PtrWrapRecyclerView) pages.getItem(2).getView().findViewById(R.id.fragment_plaza_album_pull_refresh_view);
        final RecyclerView wall = albums.getRecyclerView();
        waitFor(() -> wall.getChildCount() == 2); // the album, then the list's footer
        settle();
        assertEquals(2, wall.getChildCount());

        // bo takes the photo out again: the album is empty and the server's wall has none
        result[0] = null;
        new CollectModel(handler).cancelCollect(MyApplication.getRequestQueue(), 202, 100002);
        waitFor(() -> result[0] != null);
        albums.autoRefresh();
        waitFor(() -> wall.getChildCount() == 1);
        assertEquals(1, wall.getChildCount());
    }

    @Test
    public void channelWhoseOnlyWorkIsDeletedShowsNoPhotoOnRefresh() throws Exception {
        login("bo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPlazaActivity.class);
        PhotoPlazaActivity plaza = Robolectric.buildActivity(PhotoPlazaActivity.class, intent).setup().get();
        final PtrWrapRecyclerView photos = (PtrWrapRecyclerView) plaza.findViewById(R.id.fragment_photo_plaza_pull_refresh_view);
        final RecyclerView wall = photos.getRecyclerView();
        waitFor(() -> wall.getAdapter().getItemCount() > 5);
        settle();

        plaza.findViewById(R.id.right_btn).performClick();
        Intent pick = shadowOf(plaza).getNextStartedActivity();
        // 静物 holds one photo in the seed, bo's 练习3, then the list's footer.
        shadowOf(plaza).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("channel", "静物"));
        waitFor(() -> wall.getAdapter().getItemCount() == 2 && wall.getChildCount() == 2);
        settle();
        ListItem only = (ListItem) wall.getChildAt(0).getTag();
        assertEquals("练习3", only.getItemTitle());

        // bo deletes 练习3: the channel has no photo left
        deleteWork(only.getActId(), 100002);
        photos.autoRefresh();
        waitFor(() -> wall.getAdapter().getItemCount() == 1);
        assertEquals(1, wall.getAdapter().getItemCount());
    }
}
