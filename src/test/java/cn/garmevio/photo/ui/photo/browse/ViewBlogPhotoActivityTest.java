/*
 * Drives the photo viewer end to end, starting from a work's detail screen. After a login, the
 * seeded two-photo work is opened, and clicking its image yields the intent that the viewer is
 * then built from by hand. The viewer's title follows the pager position, its vote button ends in
 * an application broadcast, and a long press followed by the save popup puts the photo into an
 * album that a newly built folder picker lists. The shared helpers login, openWork, settle and
 * waitFor run in this order because each step waits on loads started by the one before it.
 */
package cn.garmevio.photo.ui.photo.browse;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.openWork;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.photo.pick.FolderInfo;
import cn.garmevio.photo.ui.photo.pick.PickFolderActivity;

import launcher.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photos of a work, opened from its detail: one page each, a like that the other screens hear of, and 保存, after
 * which the photo pickers list the app's album.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBlogPhotoActivityTest {

    @Test
    public void pagesThroughPhotosAndLikes() throws Exception {
        login("ann");
        // 猫, chen's work of two photos in the seed.
        final BlogDetailActivity detail = openWork(212, 100003);
        final RadioButton like = detail.findViewById(R.id.blog_text_ok);
        // Both conditions mean the detail has finished loading the work; clicking before the image
        // view exists would fail.
        waitFor(() -> like.getText().length() > 0 && detail.findViewById(R.id.blog_image) != null);
        detail.findViewById(R.id.blog_image).performClick();
        // Under Robolectric the click only records the intent, so the viewer is built from this
        // captured intent below.
        Intent viewIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewBlogPhotoActivity.class.getName(), viewIntent.getComponent().getClassName());
        settle();

        ViewBlogPhotoActivity viewer = Robolectric.buildActivity(ViewBlogPhotoActivity.class, viewIntent).setup().get();
        // Two pages, one per photo of the work; the title reads position plus one over the count,
        // so moving to item 1 gives "2/2".
        assertEquals(2, viewer.photoAdapter.getCount());
        TextView title = viewer.findViewById(R.id.title_tv);
        assertEquals("1/2", title.getText().toString());
        viewer.viewPager.setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());

        viewer.findViewById(R.id.voteBtn).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        // The vote is answered asynchronously, so this waits for any broadcast and then takes the
        // first one; an earlier broadcast in this test would shift index 0.
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent vote = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.VOTE_CHANGE", vote.getAction());
        // 212 is the work id that was passed to openWork.
        assertEquals(212, vote.getIntExtra("actId", 0));
        assertTrue(vote.getBooleanExtra("hasVote", false));

        // 保存: a long press on the photo (its gesture detector calls the viewer's listener), 确认. The device's media
        // scanner takes the app's broadcast.
        MediaStoreProvider.install();
        // Both permissions are granted before the save is triggered; the folder picker built
        // afterwards also reads the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until the second photo has a cached file, so the save has a local file to work
        // with.
        waitFor(() -> ImageLoader.getCachedFile(Uri.parse(viewer.photoUrls.get(1))) != null);
        viewer.onLongClick(viewer.viewPager.findViewById(R.id.item_photopager_drawee));
        // The latest popup is the one opened by the long press; its save button stands in for the
        // confirmation.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_save_img).performClick();
        settle();
        final ListView folders = Robolectric.buildActivity(PickFolderActivity.class).setup().get()
                .findViewById(R.id.floder_listView);
        // Waits for the picker's asynchronous load to list exactly two folders, with the app's
        // album first.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        assertEquals("Poco", ((FolderInfo) folders.getAdapter().getItem(0)).getName());
    }
}
