/*
 * Starts the camera or the gallery from an Activity and turns the result into a path posted to a
 * Handler. takePhoto or pickFromGallery launches the request; the hosting Activity must then pass
 * its onActivityResult arguments here, where request codes 65537 and 65538 are matched. The
 * photoFile chosen in takePhoto is held on this instance and read back in the result, so the same
 * instance must handle both calls. Message what values 65537, 65538 and 65539 carry a taken-photo
 * path, a gallery path, and a cancel with no object.
 */
package cn.garmevio.photo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.garmevio.photo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPicker {

    private Context context;
    private Handler handler;

    private File photoFile;

    /**
     * Evaluated when the instance is built, under DCIM/Camera of external storage; takePhoto
     * creates the directory if needed.
     */
    private File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    private PhotoPicker() {

    }

    /**
     * context must be an Activity, since both launch methods cast it to start an activity for
     * result.
     */
    public PhotoPicker(Context context,Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void takePhoto() {
        Intent intent = null;
        try {
            cameraDir.mkdirs();

            // The name comes from the current second, so two photos taken within one second share
            // a file.
            photoFile = new File(cameraDir, createPhotoFileName());

            intent = new Intent();
            Uri uri;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                uri = Uri.fromFile(photoFile);
            }else{
                uri = FileProvider.getUriForFile(context,"cn.garmevio.photo.takephoto.fileprovider",photoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            ((Activity)context).startActivityForResult(intent, 65537);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册中获取
     */
    public void pickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) context).startActivityForResult(intent, 65538);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "找不到相册", Toast.LENGTH_LONG).show();
        }

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // 拍照回调
            case 65537:
                if (resultCode == Activity.RESULT_OK) {
                    if (photoFile != null && photoFile.exists()) {
                        if (photoFile != null && photoFile.exists()
                                && photoFile.length() > 0) {
                            String path = "file://" + photoFile.getAbsolutePath();
                            Message msg = handler.obtainMessage();
                            msg.what = 65537;
                            msg.obj = path;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    notifyCancelled();
                }
                break;
            // 相册选择回调
            case 65538:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        String path = uri.getPath();
                        String newPath = null;

                        String[] projection = new String[]{MediaStore.Images.Media.DATA};
                        // Resolves the picked URI to a file path through the DATA column; with no
                        // cursor the URI path is used as-is, and a cursor lacking that column or
                        // any row leaves newPath null.
                        Cursor cursor_path = context.getContentResolver().query(uri, projection, null, null, null);
                        if (cursor_path != null) {
                            try {
                                int columnIndex = cursor_path.getColumnIndex(projection[0]);
                                if (columnIndex >= 0 && cursor_path.moveToFirst()) {
                                    newPath = cursor_path.getString(columnIndex);
                                }
                            } finally {
                                cursor_path.close();
                            }
                        }else{
                            newPath = uri.getPath();
                        }

                        // A null path is reported as a cancel plus a toast.
                        if (newPath != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 65538;
                            msg.obj = newPath;
                            handler.sendMessage(msg);
                        } else {
                            notifyCancelled();
                            Toast.makeText(context, "图片没找到",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } else {
                    notifyCancelled();
                }
                break;
            case 65539:
                if (resultCode == Activity.RESULT_OK) {
                    notifyCancelled();
                }
                break;
            default:
                break;
        }
    }


    private void notifyCancelled() {
        Message msg = handler.obtainMessage();
        msg.what = 65539;
        handler.sendMessage(msg);
    }

    /**
     * 通过时间戳命名
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd-HHmmss");
        String photoFileName = dateFormat.format(date);
        photoFileName += ".jpg";

        return photoFileName;
    }

}
