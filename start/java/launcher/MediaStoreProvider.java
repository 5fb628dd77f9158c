package launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (Robolectric's device has none): it lists the photos and videos in the shared storage's
 * camera folder (DCIM), as the phone's media scanner would, and answers queries on them as the phone's SQLite table does. install() puts one photo in the
 * camera folder, as on a phone that has taken one.
 */
public class MediaStoreProvider extends ContentProvider {

    public static void install() throws IOException {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x5b, 0xc0, 0xde));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xf0, 0xad, 0x4e));
        canvas.drawCircle(320, 240, 150, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean video = uri.getPath().contains("/video/");
        // A phone's media store is an SQLite table that the query runs on (with the selection in parentheses, as
        // apps rely on); the table holds what is in the camera folder. No thumbnails have been made yet.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table media (_id integer primary key, _data text, _size integer, _display_name text, title text,"
                + " mime_type text, date_modified integer, date_added integer, bucket_display_name text, image_id integer)");
        List<File> files = new ArrayList<>();
        if (!uri.getPath().contains("/thumbnails")) {
            collect(new File(Environment.getExternalStorageDirectory(), "DCIM"), video ? "(?i).*\\.(mp4|3gp)" : "(?i).*\\.(jpe?g|png)", files);
        }
        for (File f : files) {
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            db.execSQL("insert into media (_data, _size, _display_name, title, mime_type, date_modified, date_added, bucket_display_name)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{f.getPath(), f.length(), name, name.substring(0, name.lastIndexOf('.')),
                    (video ? "video/" : "image/") + (ext.equals("jpg") ? "jpeg" : ext), f.lastModified() / 1000, f.lastModified() / 1000,
                    f.getParentFile().getName()});
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("media");
        try (Cursor rows = builder.query(db, projection, selection, args, null, null, sort)) {
            MatrixCursor cursor = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = rows.getType(c) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(c) : rows.getString(c);
                }
                cursor.addRow(row);
            }
            return cursor;
        } finally {
            db.close();
        }
    }

    private static void collect(File dir, String pattern, List<File> into) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) collect(f, pattern, into);
            else if (f.getName().matches(pattern)) into.add(f);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
