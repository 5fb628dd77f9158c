package launcher;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (Robolectric's device has none): it lists the photos and videos in the shared storage's
 * camera folder (DCIM), as the phone's media scanner would, and answers queries on them as the phone's SQLite table does,
 * also for one item's uri (.../media/ID), whose file it opens. Files scanned elsewhere (MediaStore.scanFile, or the
 * media scanner's broadcast MEDIA_SCANNER_SCAN_FILE for a file:// uri) join it. install() puts one photo in the camera
 * folder, as on a phone that has taken one, and sets up the media scanner; takePhoto() is what the device's camera takes.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> KNOWN = new ArrayList<>(); // each item's path; its id is the index + 1
    private static final List<String> SCANNED = new ArrayList<>(); // files scanned outside the camera folder

    public static void install() throws IOException {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            takePhoto(out);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The media scanner takes the apps' broadcast and scans the file, as MediaStore.scanFile does.
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", intent.getData().getPath(), null);
            }
        }, scan, Context.RECEIVER_EXPORTED);
    }

    /** A photo as the camera takes it, written as JPEG. */
    public static void takePhoto(OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x5b, 0xc0, 0xde));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xf0, 0xad, 0x4e));
        canvas.drawCircle(320, 240, 150, paint);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean video = uri.getPath().contains("/video/");
        String pattern = uri.getPath().contains("/file") ? ".*" : video ? "(?i).*\\.(mp4|3gp)" : "(?i).*\\.(jpe?g|png)";
        // A phone's media store is an SQLite table that the query runs on (with the selection in parentheses, as
        // apps rely on); the table holds what is in the camera folder. No thumbnails have been made yet.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table media (_id integer primary key, _data text, _size integer, _display_name text, title text,"
                + " mime_type text, date_modified integer, date_added integer, bucket_display_name text, image_id integer)");
        List<File> files = new ArrayList<>();
        if (!uri.getPath().contains("/thumbnails")) {
            collect(new File(Environment.getExternalStorageDirectory(), "DCIM"), pattern, files);
            for (String path : SCANNED) {
                if (new File(path).getName().matches(pattern) && !files.contains(new File(path))) {
                    files.add(new File(path));
                }
            }
        }
        files.sort(null);
        for (File f : files) {
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            db.execSQL("insert into media (_id, _data, _size, _display_name, title, mime_type, date_modified, date_added, bucket_display_name)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{idOf(f.getPath()), f.getPath(), f.length(), name,
                    name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.')),
                    (ext.matches("mp4|3gp") ? "video/" : "image/") + (ext.equals("jpg") ? "jpeg" : ext), f.lastModified() / 1000, f.lastModified() / 1000,
                    f.getParentFile().getName()});
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("media");
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) { // one item
            selection = "_id = ?" + (selection == null ? "" : " and (" + selection + ")");
            String[] all = new String[args == null ? 1 : args.length + 1];
            all[0] = id;
            if (args != null) {
                System.arraycopy(args, 0, all, 1, args.length);
            }
            args = all;
        }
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

    /** An item's id: the same on each query, as the phone's table keeps it. */
    private static long idOf(String path) {
        if (!KNOWN.contains(path)) {
            KNOWN.add(path);
        }
        return KNOWN.indexOf(path) + 1;
    }

    /** MediaStore.scanFile: the media scanner adds the file, wherever it is, and answers with its uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        if (!SCANNED.contains(path)) {
            SCANNED.add(path);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), idOf(path)));
        return out;
    }

    /** An item's file, to read or write (the camera writes a photo to an item's uri). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor item = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!item.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(item.getString(0)), ParcelFileDescriptor.parseMode(mode));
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
