/*
 * Fills a fake media store with two small image files in the camera folder and then walks the
 * picker chain: the folder list, the photo grid for the chosen folder, and the selection passed
 * back through the folder screen. The folder screen starts the photo screen, and later gets that
 * screen's result by hand through receiveResult, which makes it finish with the picked records as
 * its own result. The provider, the permission and the files must all exist before the folder
 * screen is built, because that screen starts loading from them.
 */
package cn.garmevio.photo.ui.photo.pick;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.send.history.ImageRecord;

import launcher.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Photos are picked from the device's media store: a folder, then a photo of it, back to the publish screen. */
@RunWith(RobolectricTestRunner.class)
public class PickFolderActivityTest {

    /**
     * Writes a fixed short header and then sets the modification time from id: id 1 gives
     * 1,001,000 ms and id 2 gives 1,002,000 ms, so b.jpg is one second newer and the two files
     * never share a timestamp.
     */
    private static void addJpeg(File dir, String name, int id) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10});
        }
        f.setLastModified((1000 + id) * 1000L);
    }

    @Test
    public void picksAPhotoOfAFolder() throws Exception {
        // Registers the fake provider under the media store authority, so the pickers' content
        // queries resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        addJpeg(camera, "a.jpg", 1);
        addJpeg(camera, "b.jpg", 2);

        final PickFolderActivity folders = Robolectric.buildActivity(PickFolderActivity.class).setup().get();
        final ListView folderList = folders.findViewById(R.id.floder_listView);
        waitFor(() -> folderList.getAdapter().getCount() > 0);
        // There is one folder, named after the directory, and it counts both files.
        assertEquals(1, folderList.getAdapter().getCount());
        assertEquals("Camera", ((FolderInfo) folderList.getAdapter().getItem(0)).getName());
        assertEquals(2, ((FolderInfo) folderList.getAdapter().getItem(0)).getCount());
        folderList.performItemClick(null, 0, 0);
        // Clicking position 0 starts the photo screen; its captured intent is used to build that
        // screen and is later matched in receiveResult.
        Intent pickIntent = shadowOf(folders).getNextStartedActivity();
        settle();

        final PickPhotoActivity photos = Robolectric.buildActivity(PickPhotoActivity.class, pickIntent).setup().get();
        final GridView grid = photos.findViewById(R.id.photo_grid);
        // Waits until the grid has laid out one child per file.
        waitFor(() -> grid.getChildCount() == 2);
        // The second cell must be a.jpg for the check at the end, so the grid lists the newer
        // b.jpg first.
        grid.getChildAt(1).findViewById(R.id.pick_btn).performClick();
        // One pick is enough to enable the finish button.
        assertTrue(photos.findViewById(R.id.pick_photo_finish).isEnabled());
        photos.findViewById(R.id.pick_photo_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());

        // Delivers the photo screen's result to the folder screen as if it were returning from the
        // activity it started with pickIntent.
        shadowOf(folders).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertTrue(folders.isFinishing());
        // The extra holds an ArrayList of ImageRecord; the cast is unchecked.
        ArrayList<ImageRecord> picked = (ArrayList<ImageRecord>) shadowOf(folders).getResultIntent()
                .getSerializableExtra("selected_photos");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getLocalPath().endsWith("a.jpg"));
    }
}
