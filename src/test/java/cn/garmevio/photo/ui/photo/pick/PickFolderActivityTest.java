package cn.garmevio.photo.ui.photo.pick;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ListView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.send.history.ImageRecord;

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

    /** The device's media store: images and thumbnails in SQLite; the selection is wrapped in parentheses as the platform does. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, bucket_display_name TEXT,"
                    + " date_modified INTEGER, mime_type TEXT)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String table = uri.getPath().contains("thumbnails") ? "thumbnails" : "images";
            return db.rawQuery("SELECT " + TextUtils.join(",", projection) + " FROM " + table
                    + (selection == null ? "" : " WHERE (" + selection + ")") + (sort == null ? "" : " ORDER BY " + sort), args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void addJpeg(File dir, String name, int id) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10});
        }
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", f.getPath());
        v.put("title", name);
        v.put("bucket_display_name", dir.getName());
        v.put("date_modified", 1000 + id);
        v.put("mime_type", "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void picksAPhotoOfAFolder() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
        camera.mkdirs();
        addJpeg(camera, "a.jpg", 1);
        addJpeg(camera, "b.jpg", 2);

        final PickFolderActivity folders = Robolectric.buildActivity(PickFolderActivity.class).setup().get();
        final ListView folderList = folders.findViewById(R.id.floder_listView);
        waitFor(() -> folderList.getAdapter().getCount() > 0);
        assertEquals(1, folderList.getAdapter().getCount());
        assertEquals("Camera", ((FolderInfo) folderList.getAdapter().getItem(0)).getName());
        assertEquals(2, ((FolderInfo) folderList.getAdapter().getItem(0)).getCount());
        folderList.performItemClick(null, 0, 0);
        Intent pickIntent = shadowOf(folders).getNextStartedActivity();
        settle();

        final PickPhotoActivity photos = Robolectric.buildActivity(PickPhotoActivity.class, pickIntent).setup().get();
        final GridView grid = photos.findViewById(R.id.photo_grid);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.pick_btn).performClick();
        assertTrue(photos.findViewById(R.id.pick_photo_finish).isEnabled());
        photos.findViewById(R.id.pick_photo_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());

        shadowOf(folders).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertTrue(folders.isFinishing());
        ArrayList<ImageRecord> picked = (ArrayList<ImageRecord>) shadowOf(folders).getResultIntent()
                .getSerializableExtra("selected_photos");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getLocalPath().endsWith("a.jpg"));
    }
}
