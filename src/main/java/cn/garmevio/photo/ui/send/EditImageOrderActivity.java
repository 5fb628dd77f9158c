/*
 * Shows the selected photos in a drag-sortable grid and returns the list to its caller. onCreate
 * shows a one-time hint about long-press dragging, tracked with a flag in private shared
 * preferences, then reads "selected_photos" and builds the grid. Tapping a thumbnail opens
 * EditImageInfoActivity at that index with request code 4180. Its result either replaces the list
 * contents or, when the list comes back empty, closes this screen with that result. The back
 * button and the back key both return photos with RESULT_OK.
 */
package cn.garmevio.photo.ui.send;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.ui.adapter.CoverThumbAdapter;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.view.DragGridView;

import java.util.ArrayList;

/**
 * 排序界面
 */
public class EditImageOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 操作用户第一次点击编辑图片的sp
     */
    private final String prefsName;
    /**
     * 记录是否已提示过拖动排序的key
     */
    private final String firstEditKey;
    private Context context;
    /**
     * 拖动排序GridView
     */
    private DragGridView dragGridView;
    /**
     * 要排序的图片集合
     */
    private ArrayList<ImageRecord> photos = new ArrayList<ImageRecord>();
    /**
     * 图片排序适配器
     */
    private CoverThumbAdapter<ImageRecord> thumbAdapter;
    private ImageView backButton;
    private TextView titleText;

    /**
     * 当前Activity的SharePreference
     */
    private SharedPreferences preferences;


    /**
     * Sets the preference file name and key that onCreate uses to show the drag hint only once.
     */
    public EditImageOrderActivity() {
        this.prefsName = "user_edit_first";
        this.firstEditKey = "record_first_edit_image";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("EditImageOrderActivity", "login time：----->" + System.currentTimeMillis() / 1000 + "秒");

        context = this;

        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The flag is committed before the dialog appears, so the hint shows only on the first
        // visit, even if the dialog is never dismissed.
        boolean hintShown = preferences.getBoolean(firstEditKey, false);
        if (!hintShown) {
            preferences.edit().putBoolean(firstEditKey, true).commit();
            DialogUtil.showEditDialog(context, "长按图片能进行拖动排序哦!", "我知道了", new DialogUtil.DialogActionListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                }
            }).show();
        }


        // The adapter receives this same list instance, so the clear and addAll in
        // onActivityResult show up in the grid after notifyDataSetChanged.
        photos = (ArrayList<ImageRecord>) getIntent().getSerializableExtra("selected_photos");
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("release.ReleaseCoverThumsSettingActivity");
        super.onResume();
    }

    private void initViews() {
        setContentView(R.layout.poco_release_thums_photo_layout);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("编辑作品");

        dragGridView = (DragGridView) findViewById(R.id.poco_release_drag_gridview);
        // If the adapter constructor throws, the stack trace is printed and thumbAdapter stays
        // null when it is passed to setAdapter.
        try {
            thumbAdapter = new CoverThumbAdapter<ImageRecord>(context, photos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dragGridView.setAdapter(thumbAdapter);
        dragGridView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Returns the current, possibly reordered list; the back key below builds the same
                // result.
                Intent intent = new Intent(this, SendBlogActivity.class);
                intent.putExtra("selected_photos", photos);
                setResult(RESULT_OK, intent);

                finish();
                overridePendingTransition(0, R.anim.pop_right_out);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, SendBlogActivity.class);
            intent.putExtra("selected_photos", photos);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.pop_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Refreshes the grid after onCreate has set it up, before calling the base class.
        if (thumbAdapter != null) {
            thumbAdapter.notifyDataSetChanged();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 4180 is the request code that onItemClick uses to start EditImageInfoActivity.
            case 4180:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<ImageRecord> resultData = (ArrayList<ImageRecord>) data.getSerializableExtra("selected_photos");
                        if (resultData != null) {
                            // A non-empty result is copied into the existing list so the shared
                            // adapter sees it. An empty list means every photo was deleted, so
                            // this screen finishes and passes the returned data intent on as its
                            // own result.
                            if (resultData.size() > 0) {
                                photos.clear();
                                photos.addAll(resultData);
                                thumbAdapter.notifyDataSetChanged();
                            } else {
                                Intent intent = new Intent(this, SendBlogActivity.class);
                                intent.putExtra("selected_photos", resultData);
                                setResult(RESULT_OK, data);
                                finish();
                                overridePendingTransition(0, R.anim.pop_right_out);
                            }
                        }
                    }

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        ViewClickUtil.disableBriefly(view);
        // Sends the full list and the tapped index; EditImageInfoActivity reads them as
        // "selected_photos" and "album_position".
        Intent intent = new Intent(this, EditImageInfoActivity.class);
        intent.putExtra("selected_photos", photos);
        intent.putExtra("album_position", position);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the info screen if it is already at the top of the task
        // instead of starting a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 4180);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
