/*
 * Shows the images of one album in a grid and lets the user toggle them into a selection capped at
 * maxCount. onCreate reads the album name and prior selection, sets up the grid adapter, then runs
 * loadPhotosTask on a new thread. That task queries the media store and posts the list to
 * PhotoHandler, which calls onPhotosLoaded on the main thread to mark records that are already
 * selected. Tapping an image opens PickDetailActivity, whose cancelled result resyncs check marks.
 * Back and the finish button go through finishWithResult, which hands selectedPhotos back under
 * "selected_photos".
 */
package cn.garmevio.photo.ui.photo.pick;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.ImageTypeUtils;
import cn.garmevio.photo.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PickPhotoActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = "PickPhotoActivity";

    // 从系统查询出来的相册内图片
    private ArrayList<ImageRecord> photos = new ArrayList<ImageRecord>();
    private PhotoAdapter photoAdapter;
    private GridView photoGrid;
    private Button finishButton;
    // 选择照片条件
    private String albumName;
    private Intent intent;
    private ImageView backButton;
    private TextView titleView;
    // 最大可选照片数
    private int maxCount = 30;
    /**
     * Usually equals selectedPhotos.size(); toggleSelection and onActivityResult reset it from the
     * list before changing it.
     */
    private int selectedCount = 0;
    private ArrayList<ImageRecord> selectedPhotos = new ArrayList<ImageRecord>();
    private TextView maxNumText;

    /**
     * Holds the activity only weakly, so messages that arrive after the activity is collected are
     * dropped instead of keeping it alive.
     */
    private PhotoHandler handler = new PhotoHandler(this);

    private Runnable loadPhotosTask = new Runnable() {

        @Override
        public void run() {
            String[] projection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.MIME_TYPE};
            // The album is matched by exact bucket display name, passed as a bound argument.
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                    + " = ?";
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{albumName},
                    sortOrder);
            String path;
            String realPath;
            String title;
            String mimeType;
            ArrayList<ImageRecord> loaded = new ArrayList<ImageRecord>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int imageId = cursor.getInt(0);
                    path = cursor.getString(1);
                    title = cursor.getString(2);
                    mimeType = cursor.getString(5);

                    String thumbJPEG = null;
                    // One extra query per image for its system thumbnail; that cursor is closed
                    // before the next image is read.
                    Cursor thumbCursor = getContentResolver().query(
                            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Thumbnails.DATA},
                            MediaStore.Images.Thumbnails.IMAGE_ID + " =" + imageId, null, null);
                    if (thumbCursor != null && thumbCursor.moveToFirst()) {
                        try {
                            thumbJPEG = thumbCursor.getString(0);
                        } catch (Exception e) {

                        }

                    }
                    if (thumbCursor != null) {
                        try {
                            thumbCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A thumbnail path that no longer exists falls back to the original path, but
                    // a null thumbnail leaves realPath null. The next check still accepts the
                    // image if the original file exists.
                    realPath = thumbJPEG;
                    if (realPath != null && !FileUtils.fileExists(realPath)) {
                        realPath = path;
                    }

                    // Only JPEG and PNG images with a file on disk are kept. The
                    // thumbnail-or-original path is stored in the remote key field.
                    if ((FileUtils.fileExists(realPath) || FileUtils.fileExists(path)) && isSupportedMime(mimeType)) {
                        ImageRecord pi = new ImageRecord();
                        pi.setImageId(imageId);
                        pi.setLocalPath(path);
                        pi.setRemoteKey(realPath);
                        pi.setTitle(title);
                        pi.setChecked(false);
                        loaded.add(pi);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clears the cover flag on every carried-over selection; finishWithResult sets it
            // again on the first entry when the page closes.
            for (int j = 0; j < selectedPhotos.size(); j++) {
                selectedPhotos.get(j).setCover(false);
            }
            // 2000 carries the list and 2001 means nothing matched; PhotoHandler dispatches on
            // these codes.
            if (!loaded.isEmpty()) {
                handler.obtainMessage(2000, loaded).sendToTarget();
            } else {
                handler.sendEmptyMessage(2001);
            }

        }
    };

    private void showNoMatchToast(Message msg) {
        ToastUtil.getInstance().show("暂无符合格式的图片");
    }

    private void onPhotosLoaded(Message msg) {
        // Appends to photos; the load task is started only once, from onCreate.
        photos.addAll((ArrayList<ImageRecord>) msg.obj);
        selectedCount = selectedPhotos.size();
        int size = photos.size();
        for (int j = 0; j < size; j++) {
            ImageRecord record = photos.get(j);
            // contains relies on ImageRecord.equals, so a record from the intent marks a freshly
            // loaded one only as far as that equality matches them.
            if (selectedPhotos.contains(record)) {
                photos.get(j).setChecked(true);
            }
        }
        photoAdapter.notifyDataSetChanged();
        maxNumText.setText(String.format("%d/%d", selectedCount, maxCount));
        updateFinishButton();
    }

    /**
     * Caches the intent in the field so later calls reuse it, then reads the selection and album
     * name.
     */
    private void readIntentExtras() {
        if (intent == null) {
            intent = getIntent();
        }
        if (intent != null) {
            if (intent.getSerializableExtra("selected_photos") == null) {
                selectedPhotos = new ArrayList<ImageRecord>();
            } else {
                selectedPhotos = (ArrayList<ImageRecord>) intent
                        .getSerializableExtra("selected_photos");
            }
            try {
                albumName = intent.getStringExtra("album_name");
            } catch (Exception e) {
                albumName = null;
            }
            // A missing album name falls back to a fixed default. That default becomes both the
            // title and the bucket name the query searches.
            if (albumName == null) {
                albumName = "选择照片";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_photo_detail_layout);
        readIntentExtras();
        photoGrid = (GridView) findViewById(R.id.photo_grid);

        finishButton = (Button) findViewById(R.id.pick_photo_finish);
        // Disabled until at least one photo is selected; updateFinishButton keeps it in step
        // afterwards.
        finishButton.setEnabled(false);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(albumName);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        maxNumText = (TextView) findViewById(R.id.pick_photo_max_num_txt);

        photoAdapter = new PhotoAdapter(this, photos, this);
        photoAdapter.notifyDataSetInvalidated();
        photoAdapter.setGridView(photoGrid);
        photoGrid.setAdapter(photoAdapter);
        new Thread(loadPhotosTask).start();
    }

    private boolean isSupportedMime(String mime) {
        if ("image/jpeg".equalsIgnoreCase(mime)
                || "image/png".equalsIgnoreCase(mime)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finishWithResult(true);
                break;
            case R.id.pick_photo_finish:
                finishWithResult(false);
                break;
            case R.id.image:
                openDetail(v);
                break;
            case R.id.pick_btn:
                toggleSelection(v);
                break;
            default:
                break;
        }
    }

    /**
     * 切换图片的选中状态
     */
    private void toggleSelection(View v) {
        // Resyncs the count from the list before deciding, so a stale counter cannot block or
        // allow a pick.
        selectedCount = selectedPhotos.size();
        ImageRecord image = (ImageRecord) v.getTag();

        // The size check comes first, so a file over the limit can be neither selected nor
        // unselected here.
        if (isFileTooLarge(image.getLocalPath())) {
            ToastUtil.getInstance().show("图片过大");
            return;
        } else if (image.isChecked()) {
            if (selectedCount > 0) {
                selectedCount--;
            } else {
                selectedCount = 0;
            }
            // getSortOrder() is used as the index into photos, so it must equal the record's
            // position there. The list entry is unchecked, the adapter redraws the item, and the
            // record leaves the selection.
            photos.get(image.getSortOrder()).setChecked(false);
            photoAdapter.updateItem(image);
            selectedPhotos.remove(image);
        } else if (selectedCount < maxCount) {
            selectedCount++;
            photos.get(image.getSortOrder()).setChecked(true);
            photoAdapter.updateItem(image);
            selectedPhotos.add(image);
        } else {
            Toast.makeText(this, "最多支持" + maxCount + "张图片上传", Toast.LENGTH_SHORT)
                    .show();
        }
        maxNumText.setText(String.format("%d/%d", selectedCount, maxCount));
        updateFinishButton();
    }

    /**
     * 判断gif文件大小是否超过限制
     *
     * @param path 文件路径
     * @return 如果超过限制返回true，否则返回false
     */
    private boolean isFileTooLarge(String path) {
        // Returns true only for a non-empty path whose detected type code is 32 and whose size is
        // over 3145728 bytes (3 MiB). A failed size lookup counts as not too large.
        if (!TextUtils.isEmpty(path)) {
            ImageTypeUtils.ImageTypeInfo typeInfo = ImageTypeUtils.getImageType(path);
            if (typeInfo != null && typeInfo.type == 32) {
                try {
                    return 3145728L < FileUtils.getFileSize(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Sends the whole photos list and the tapped position along with the selection, so the detail
     * page has the album and the current picks.
     */
    private void openDetail(View v) {
        ImageRecord pi = (ImageRecord) v.getTag();
        Intent intent = new Intent(this, PickDetailActivity.class);
        intent.putExtra("album_name", albumName);
        intent.putExtra("album_position", pi.getSortOrder());
        intent.putExtra("selected_photos", selectedPhotos);
        intent.putExtra("all_photo", photos);
        // Uses request code 4176, the code this page's onActivityResult handles.
        startActivityForResult(intent, 4176);
        overridePendingTransition(R.anim.push_left_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4176:
                // Cancelled means replace the selection with the detail page's copy, then set
                // every photo's check mark from it, so picks made or undone there show up here.
                if (resultCode == RESULT_CANCELED) {
                    selectedPhotos = (ArrayList<ImageRecord>) intent
                            .getSerializableExtra("selected_photos");
                    selectedCount = selectedPhotos.size();
                    int size = photos.size();
                    for (int j = 0; j < size; j++) {
                        if (selectedPhotos.contains(photos.get(j))) {
                            photos.get(j).setChecked(true);
                        } else {
                            photos.get(j).setChecked(false);
                        }
                    }
                    // The grid is redrawn only when the detail page sets needRefreshLastActivity;
                    // the check flags on the records are updated either way.
                    if (intent.getBooleanExtra("needRefreshLastActivity", false)) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    maxNumText.setText(String.format("%d/%d", selectedCount, maxCount));
                    updateFinishButton();
                } else if (resultCode == RESULT_OK) {
                    setResult(resultCode, intent);
                    finish();
                }
                overridePendingTransition(0, R.anim.pop_right_out);
                break;
            default:
                break;
        }


    }

    /**
     * 更新完成按钮的可用状态
     * 至少选择一张时可用，0时不可用
     */
    private void updateFinishButton() {
        if (selectedCount > 0) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    /**
     * isCancel is true for back and false for the finish button. Both results carry the selection,
     * with the first entry flagged as cover.
     */
    private void finishWithResult(boolean isCancel) {
        if (selectedPhotos.size() > 0) {
            ImageRecord imageRecord = selectedPhotos.get(0);
            imageRecord.setCover(true);
        }
        Intent intent = new Intent();
        intent.setClass(this, PickFolderActivity.class);
        intent.putExtra("selected_photos", selectedPhotos);

        if (isCancel) {
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }

    /**
     * Handles the codes posted by loadPhotosTask on the looper of the thread that created it, the
     * main thread, and does nothing once the activity is gone.
     */
    private static class PhotoHandler extends Handler {
        private WeakReference<Context> activityRef;

        public PhotoHandler(Context activity) {
            this.activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PickPhotoActivity activity = (PickPhotoActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2001:
                        activity.showNoMatchToast(msg);
                        break;
                    case 2000:
                        activity.onPhotosLoaded(msg);
                        break;
                    default:
                        break;
                }
            }

        }


    }
}
