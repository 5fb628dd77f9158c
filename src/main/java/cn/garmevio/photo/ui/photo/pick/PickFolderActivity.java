/*
 * Shows the device's image folders as a list and passes the user's photo selection between the
 * caller and PickPhotoActivity. onCreate reads the incoming selection. It then either starts
 * loadTask on a new thread or asks for storage read permission, and a grant starts the same task.
 * loadTask runs loadFolders off the main thread and posts the result to handler, which refills
 * folders in place and refreshes FolderAdapter; the adapter reads that same list object. Tapping a
 * folder opens PickPhotoActivity with the current selection, and its result either updates
 * selectedPhotos or is passed straight back to this page's caller.
 */
package cn.garmevio.photo.ui.photo.pick;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.send.SendBlogActivity;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.ImageTypeUtils;
import cn.garmevio.photo.util.PermissionUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片相册选择页面
 */
public class PickFolderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PermissionUtils.PermissionCallback {
    private final String TAG = getClass().getSimpleName();

    private ListView folderList;
    private FolderAdapter adapter;
    private ImageView backButton;
    /**
     * Shared with FolderAdapter by reference and changed only inside handler on the main thread;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<FolderInfo> folders = new ArrayList<>();
    /**
     * Current selection, sent in each outgoing intent under "selected_photos" and replaced
     * whenever the photo page returns cancelled.
     */
    private ArrayList<ImageRecord> selectedPhotos = new ArrayList<>();
    /**
     * Read from the "is come from release" extra; it only chooses the exit animation in
     * returnToSendBlog and onActivityResult.
     */
    private boolean isFromRelease;
    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so
     * list and adapter updates from loadTask happen there. A success message replaces the whole
     * list and an empty message clears it, so a reload never appends duplicates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case loadSuccessWhat:
                    folders.clear();
                    folders.addAll((ArrayList<FolderInfo>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case loadEmptyWhat:
                    folders.clear();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Message codes posted by loadTask; they are final ints set from constants, so handler's
     * switch can use them as case labels.
     */
    private final int loadSuccessWhat = 0x10000;
    private final int loadEmptyWhat = 0x10001;
    /**
     * Request code matched in onPermissionsGranted and onPermissionsDenied.
     */
    private final int permissionRequestCode = 12;

    /**
     * An exception from loadFolders, a null result or an empty result all end in loadEmptyWhat, so
     * the list is cleared rather than left stale.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<FolderInfo> dataList = null;
            try {
                dataList = loadFolders();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataList != null && dataList.size() > 0) {
                Message msg = handler.obtainMessage();
                msg.obj = dataList;
                msg.what = loadSuccessWhat;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.what = loadEmptyWhat;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_photo_layout);
        isFromRelease = getIntent().getBooleanExtra("is come from release", false);
        // Falls back to an empty list when no selection extra was sent, so selectedPhotos is not
        // null after this line.
        selectedPhotos = getIntent().getSerializableExtra("selected_photos") == null ? new ArrayList<ImageRecord>() : (ArrayList<ImageRecord>) getIntent().getSerializableExtra("selected_photos");

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.pick_folder_title);
        folderList = (ListView) findViewById(R.id.floder_listView);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        adapter = new FolderAdapter(this, folders);
        folderList.setAdapter(adapter);

        // Loading starts here only if read access is already held; otherwise onPermissionsGranted
        // starts the same task after the user grants it.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new Thread(loadTask).start();
        } else {
            PermissionUtils.requestPermissions(this, getString(R.string.permissions_sd), permissionRequestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }
        folderList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PickPhotoActivity.class);
        // position indexes folders directly, which matches the rows because the adapter reads the
        // same list.
        String albumName = folders.get(position).getName();
        intent.putExtra("selected_photos", selectedPhotos);
        intent.putExtra("album_name", albumName);
        // 4176 is the request code that onActivityResult checks for the photo page's answer.
        startActivityForResult(intent, 4176);
        overridePendingTransition(R.anim.push_left_in, 0);
    }

    //读取系统中的图片文件夹信息
    private ArrayList<FolderInfo> loadFolders() {
        // One row per album: count() gives its image count, max(date_modified) its newest time,
        // and DATA and _ID come along as bare columns. In SQLite a bare column beside a single
        // max() takes its value from the row holding that maximum, so DATA is the folder's newest
        // image.
        String[] projectionPhotos = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "count(" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + ") as image_count", "max(" + MediaStore.Images.Media.DATE_MODIFIED + ") as thumb_date", MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // The provider wraps the selection in parentheses, so this text closes them after 0=0 and
        // appends a GROUP BY on the bucket name, giving WHERE (0=0) group by
        // (bucket_display_name). Rows arrive ordered by thumb_date, newest folder first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, "0=0) group by ("
                + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, "thumb_date desc");
        ArrayList<FolderInfo> folderList = new ArrayList<>();// 结果集
        try {
        if (cursor != null) {
            // 图片路径中没有"/"时沿用上一个文件夹的父目录
            String path = null;
            if (cursor.moveToFirst()) {
                do {
                    String album = cursor.getString(0);// 文件夹的名字
                    int count = cursor.getInt(1);// 文件数量
                    long date = cursor.getLong(2);// 最近修改时间
                    String thumbnail = cursor.getString(3);// 缩略图
                    int thumbnailId = cursor.getInt(4);
                    // For /sdcard/DCIM/Camera/a.jpg the last '/' is at index 19, so path becomes
                    // /sdcard/DCIM/Camera.
                    int i = thumbnail.lastIndexOf("/");
                    if (i != -1) {//拿到图片的父目录
                        path = thumbnail.substring(0, i);
                    }

                    FolderInfo folderInfo = new FolderInfo();
                    folderInfo.setDate(date);
                    folderInfo.setCount(count);
                    folderInfo.setImageId(thumbnailId);

                    folderInfo.setName(album);
                    folderInfo.setPath(path);
                    if (isGifFile(thumbnail)) {
                        folderInfo.setCoverPath("");
                    } else {
                        folderInfo.setCoverPath(thumbnail);
                    }
                    // Prefers the system thumbnail file for this image id. A missing row, or a
                    // thumbnail file that no longer exists, falls back to the image's own path.
                    String realPath = getThumbnailPath(thumbnailId);
                    if (realPath == null || !FileUtils.fileExists(realPath)) {
                        realPath = thumbnail;
                    }
                    if (isGifFile(realPath)) {
                        folderInfo.setThumbnailPath("");
                    } else {
                        folderInfo.setThumbnailPath(realPath);
                    }
                    folderList.add(folderInfo);
                } while (cursor.moveToNext());
            }
        }
        } finally {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }

        // Re-sorts by the folder directory's own modification time, newest first. Collections.sort
        // is stable, so folders with equal directory times keep the thumb_date order from the
        // query. A directory that does not exist reports 0 and moves to the end.
        Collections.sort(folderList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String path1 = ((FolderInfo) lhs).getPath();
                String path2 = ((FolderInfo) rhs).getPath();
                File file1 = new File(path1);
                File file2 = new File(path2);
                // Returns only the sign of the difference, because casting a long difference to
                // int could overflow and reverse the order.
                long num = file1.lastModified() - file2.lastModified();
                if (num > 0) {
                    return -1;
                } else if (num == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return folderList;
    }

    /**
     * 判断是否是gif文件，无法识别图片类型时根据扩展名判断
     */
    private boolean isGifFile(String path) {
        // Detects the type from the file through ImageTypeUtils; only when that returns null does
        // the extension decide, compared with "gif".
        ImageTypeUtils.ImageTypeInfo typeInfo = ImageTypeUtils.getImageType(path);
        if (typeInfo == null) {
            String ext = FileUtils.getExtension(path);
            return ext.equals("gif");
        } else {
            // A detected type counts as GIF only when its code equals 32.
            return typeInfo.type == 32;
        }
    }

    /**
     * Looks up the system thumbnail row for one image id and returns its file path. It returns
     * null when the provider gives no cursor or no row, and the cursor is closed before returning.
     */
    private String getThumbnailPath(int thumbnailId) {
        String result = null;
        String[] thumbProjection = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails._ID};
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + thumbnailId;

        Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbProjection, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) so the default back handling does not run alongside
        // returnToSendBlog's own result and animation.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToSendBlog();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Returns the selection with RESULT_CANCELED, so the caller still receives the user's picks
     * without a confirmation; setResult only delivers this intent and does not start
     * SendBlogActivity.
     */
    private void returnToSendBlog() {
        Intent intent = new Intent(this, SendBlogActivity.class);
        intent.putExtra("selected_photos", selectedPhotos);
        setResult(RESULT_CANCELED, intent);
        finish();
        if (isFromRelease) {
            overridePendingTransition(0, R.anim.push_left_out);
        } else {
            overridePendingTransition(0, R.anim.pop_bottom_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                returnToSendBlog();
                break;
            default:
                break;
        }
    }

    class FolderAdapter extends BaseAdapter {
        private ArrayList<FolderInfo> folders;

        public FolderAdapter(Context context, ArrayList<FolderInfo> dataItems) {
            this.folders = dataItems;
        }

        @Override
        public int getCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders == null ? null : folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a FolderViewHolder stored as the view's tag, so findViewById
         * runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                holder = new FolderViewHolder();
                convertView = inflater.inflate(R.layout.pick_folder_list_item, null);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.folder_image);
                holder.name = (TextView) convertView.findViewById(R.id.folder_name);
                holder.count = (TextView) convertView.findViewById(R.id.photo_count);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            if (folders != null) {
                final FolderInfo folderInfo = folders.get(position);
                StringBuffer uri = new StringBuffer();
                uri.append("file://");
                if (TextUtils.isEmpty(folderInfo.getThumbnailPath())) {
                    uri.append(folderInfo.getCoverPath());
                } else {
                    uri.append(folderInfo.getThumbnailPath());
                }
                ImageLoader.loadImage(holder.image, uri.toString(), uri.toString(), DensityUtils.dip2px(PickFolderActivity.this, 70), DensityUtils.dip2px(PickFolderActivity.this, 70));
                holder.name.setText(folderInfo.getName());
                // Prefixing "" turns the int into text; passing the bare int would make setText
                // treat it as a string resource id.
                holder.count.setText("" + folderInfo.getCount());
            }
            return convertView;
        }
    }

    static final class FolderViewHolder {
        SimpleDraweeView image;
        TextView name;
        TextView count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Cancelled means adopt the photo page's selection so the next folder opened starts
            // from it, and a missing intent resets it to empty. OK means pass the result and
            // intent straight to this page's caller and close.
            case 4176:
                if (resultCode == RESULT_CANCELED) {
                    selectedPhotos = intent != null ? (ArrayList<ImageRecord>) intent.getSerializableExtra("selected_photos") : new ArrayList<ImageRecord>();
                } else if (resultCode == RESULT_OK) {
                    setResult(resultCode, intent);
                    finish();
                    if (isFromRelease) {
                        overridePendingTransition(0, R.anim.pop_right_out);
                    } else {
                        overridePendingTransition(0, R.anim.pop_bottom_out);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case permissionRequestCode:
                // Starts loading after the user grants the permission requested in onCreate.
                new Thread(loadTask).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case permissionRequestCode:
                // On denial, shows a dialog with settings and cancel buttons, and the folder list
                // stays empty.
                PermissionUtils.showSettingsDialog(this, getString(R.string.permissions_sd), R.string.setting, R.string.cancel, perms);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw results to PermissionUtils, with this activity as the PermissionCallback
        // that receives the granted or denied outcome.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, PickFolderActivity.this);
    }
}
