/*
 * Full-screen pager for reviewing photos from a picker, letting the user toggle each photo's
 * selection and returning the result to PickPhotoActivity. The intent supplies all photos, the
 * current selection and a start position; a background thread clears the cover flag on selected
 * photos, then posts to the main-thread handler, which marks matching entries as checked, binds
 * the adapter and jumps to the start page. allPhotos, selectedPhotos and selectedCount are shared
 * state written by the select button and read by the count text, the ok button and page changes.
 * Back and the left button return the selection with RESULT_CANCELED, the ok button with
 * RESULT_OK, and both first mark the first selected photo as cover.
 */
package cn.garmevio.photo.ui.photo.pick;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.PocoUtils;
import cn.garmevio.photo.view.HackyViewPager;
import cn.garmevio.photo.view.photodraweeview.DraweeItemView;
import cn.garmevio.photo.view.photodraweeview.OnPhotoTapListener;
import cn.garmevio.photo.view.photodraweeview.OnViewTapListener;
import cn.garmevio.photo.view.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PickDetailActivity extends BaseActivity implements View.OnClickListener,
        OnPhotoTapListener, OnViewTapListener {

    private Intent intent;
    private TextView titleText;
    private TextView selectedNumText;
    private ImageButton leftButton;
    private ImageView rightButton;
    private TextView okButton;
    private ViewPager viewPager;
    private RelativeLayout topBar, bottomBar;
    private PickPhotoPagerAdapter pagerAdapter;
    // 图片选择张数
    private int maxSelectable = 30;

    private String albumName;
    /**
     * Start page index, also used for the first selection-button update.
     */
    private int albumPosition;
    /**
     * Kept apart from selectedPhotos.size(); it is reset from the list size on init and on every
     * select tap, then adjusted by one.
     */
    private int selectedCount;
    private ArrayList<ImageRecord> allPhotos = new ArrayList<ImageRecord>();
    private ArrayList<ImageRecord> selectedPhotos = new ArrayList<ImageRecord>();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true after any select tap and is sent back only on the back path, as
     * "needRefreshLastActivity".
     */
    private boolean needRefresh;

    /**
     * Started from onCreate on a new thread once readIntentExtras has filled both lists, so the
     * pager has no adapter until the posted part below runs.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread and only touches the records' cover flags; cover is set
            // again on the first selected photo when leaving.
            for (int i = 0; i < selectedPhotos.size(); i++) {
                selectedPhotos.get(i).setCover(false);
            }
            // The view work must run on the main thread, so it is posted to the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectedCount = selectedPhotos.size();
                    int size = allPhotos.size();
                    for (int i = 0; i < size; i++) {
                        ImageRecord record = allPhotos.get(i);
                        // contains compares with ImageRecord.equals, so a selected record marks
                        // its match in allPhotos as checked even when the two lists hold separate
                        // objects.
                        if (selectedPhotos.contains(record)) {
                            allPhotos.get(i).setChecked(true);
                        }
                    }
                    // The adapter wraps the same allPhotos list, so checked flags set above and
                    // later are visible through it.
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOnPageChangeListener(new PickPageChangeListener());
                    ((HackyViewPager) viewPager).setpagerCount(viewPager.getAdapter().getCount());
                    // Pages then show albumPosition, and the button and count text below are
                    // synced for it.
                    viewPager.setCurrentItem(albumPosition);
                    updateOkButton();
                    // Skipped with no photos, where updateSelectedState would have nothing to look
                    // up.
                    if (allPhotos != null && allPhotos.size() > 0) {
                        updateSelectedState(albumPosition);
                        updateCountText();
                    }
                }
            });
        }
    };

    //读取Intent中的数据
    private void readIntentExtras() {
        if (intent == null) {
            intent = getIntent();
        }
        // A missing extra becomes an empty list, so later size() and contains calls never see
        // null.
        selectedPhotos = intent.getSerializableExtra("selected_photos") == null ? new ArrayList<ImageRecord>()
                : (ArrayList<ImageRecord>) intent
                .getSerializableExtra("selected_photos");
        allPhotos = intent.getSerializableExtra("all_photo") == null ? new ArrayList<ImageRecord>()
                : (ArrayList<ImageRecord>) intent
                .getSerializableExtra("all_photo");
        try {
            albumName = intent.getStringExtra("album_name");
        } catch (Exception e) {
            albumName = null;
        }
        // With no album name in the intent, a fixed default label is used.
        if (albumName == null) {
            albumName = "选择照片";
        }
        try {
            // Defaults to the first page when "album_position" is absent.
            albumPosition = intent.getIntExtra("album_position", 0);
        } catch (Exception e) {
            albumPosition = 0;
        }
    }

    /**
     * 在onCreate中进行了初始布局设置
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_detail);
        //读取Intent中的数据
        readIntentExtras();
        //初始化存放图片的viewpager，对其滑动方式进行了设置
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            // Over-scroll effects are turned off on API levels that support the call.
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }
        //初始化标题
        titleText = (TextView) findViewById(R.id.title_tv);
        // The title is a fixed label and does not use albumName.
        titleText.setText("照片");
        //初始化已选照片数量
        selectedNumText = (TextView) findViewById(R.id.selected_num_txt);
        //初始化左侧按钮：返回的图标
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setImageResource(R.drawable.view_photo_back_selector);
        //初始化右侧选择按钮
        rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setImageResource(R.drawable.sel_pick_detail_select);
        //初始化下一步按钮
        okButton = (TextView) findViewById(R.id.ok_btn);
        //初始化顶部栏的布局
        topBar = (RelativeLayout) findViewById(R.id.topbar);
        //初始化底部栏的布局
        bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        //初始化自定义的图片适配器
        pagerAdapter = new PickPhotoPagerAdapter(allPhotos);
        //在后台线程重置封面标记，再回到主线程绑定适配器
        new Thread(initRunnable).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled like the left button and consumed so the default finish does not
            // run.
            finishWithSelection();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回所选取的图片
     */
    private void finishWithSelection() {
        // Marks the first selected photo as cover; nothing is marked when the selection is empty.
        if (selectedPhotos.size() > 0)
            selectedPhotos.get(0).setCover(true);
        Intent toIntent = new Intent(PickDetailActivity.this,
                PickPhotoActivity.class);
        toIntent.putExtra("selected_photos", selectedPhotos);
        toIntent.putExtra("needRefreshLastActivity", needRefresh);
        // The selection is returned even on this cancel path, so the caller has to read the extras
        // when the result is RESULT_CANCELED too.
        setResult(Activity.RESULT_CANCELED, toIntent);
        PickDetailActivity.this.finish();
        PickDetailActivity.this.overridePendingTransition(0,
                R.anim.pop_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {// 返回选图
            finishWithSelection();
        } else if (v.getId() == R.id.right_btn) {// 选择状态更新
            // Resync the counter from the list before changing it by one.
            selectedCount = selectedPhotos.size();
            int currentIndex = viewPager.getCurrentItem();
            // Guards taps made before the adapter is bound or when the list is empty, where the
            // current item is 0 and allPhotos has no entries.
            if (currentIndex >= allPhotos.size())
                return;
            ImageRecord record = allPhotos.get(currentIndex);
            // The record's checked flag decides whether this tap deselects or selects.
            if (record.isChecked()) {
                rightButton.setSelected(false);
                allPhotos.get(currentIndex).setChecked(false);
                // Removal uses equals, matching how selected entries were found during init.
                selectedPhotos.remove(record);
                // The count never drops below zero.
                if (selectedCount > 0)
                    selectedCount--;
                else
                    selectedCount = 0;
            } else {
                // Enforces the limit: with 30 of 30 selected, tapping an unselected photo only
                // shows the toast and leaves the selection unchanged.
                if (selectedCount < maxSelectable) {
                    selectedCount++;
                    rightButton.setSelected(true);
                    selectedPhotos.add(record);
                    allPhotos.get(currentIndex).setChecked(true);
                } else {
                    //记录条目数超过最大可选择条目数，提示不能操作
                    Toast.makeText(PickDetailActivity.this, "最多支持" + maxSelectable + "张图片上传", Toast.LENGTH_SHORT).show();
                }
            }
            // Set even when the limit refused the tap.
            needRefresh = true;
            updateOkButton();
            updateCountText();

        } else if (v.getId() == R.id.ok_btn) {//确定选图
            // Same cover marking as the back path, but this result is RESULT_OK and carries no
            // refresh flag.
            if (selectedPhotos.size() > 0)
                selectedPhotos.get(0).setCover(true);
            Intent intent = new Intent();
            intent.setClass(PickDetailActivity.this, PickPhotoActivity.class);
            intent.putExtra("selected_photos", selectedPhotos);
            setResult(Activity.RESULT_OK, intent);
            PickDetailActivity.this.finish();
            PickDetailActivity.this.overridePendingTransition(
                    R.anim.pop_right_in, R.anim.pop_right_out);
        }
    }

    private void updateOkButton() {
        // The ok button works only while at least one photo is selected.
        if (selectedCount > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // setBarsVisible(true) hides both bars and false shows them, so each tap flips their
        // visibility based on the top bar.
        if (topBar.getVisibility() == View.VISIBLE) {
            setBarsVisible(true);
        } else {
            setBarsVisible(false);
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // A tap on the photo itself flips the bars the same way as a tap elsewhere on the view.
        if (topBar.getVisibility() == View.VISIBLE) {
            setBarsVisible(true);
        } else {
            setBarsVisible(false);
        }
    }

    /**
     * true hides both bars with GONE and false shows them; the top bar's state drives the callers.
     */
    private void setBarsVisible(boolean isVisible) {
        if (isVisible) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据位置更新选择状态
     */
    private void updateSelectedState(int index) {
        // Out-of-range indexes, including any position on an empty list, leave the button
        // unchanged.
        if (index < 0 || index >= allPhotos.size())
            return;
        ImageRecord record = allPhotos.get(index);
        // Uses membership in selectedPhotos, not the record's checked flag, to set the button.
        if (selectedPhotos.contains(record)) {
            rightButton.setSelected(true);
        } else {
            rightButton.setSelected(false);
        }
    }

    private void updateCountText() {
        // Both branches print the same "selected/max" text, for example "3/30".
        if (selectedPhotos.size() > 0) {
            selectedNumText.setText(String.format("%d/%d", selectedCount, maxSelectable));
        } else {
            selectedNumText.setText(String.format("%d/%d", selectedCount, maxSelectable));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For this request code the result is passed unchanged to this activity's own caller,
            // which then closes.
            case 4169:
                setResult(resultCode, data);
                finish();
                overridePendingTransition(0, R.anim.pop_right_out);
                break;
            default:
                break;
        }
    }

    public class PickPhotoPagerAdapter extends PagerAdapter {

        private List<ImageRecord> photos;

        private boolean useLocalPath;

        PickPhotoPagerAdapter(List<ImageRecord> photos) {
            this.photos = photos;
            // The low-end check runs once per adapter and decides which path createItemView uses.
            useLocalPath = PocoUtils.isLowEndDevice(PickDetailActivity.this);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        public View createItemView(ViewGroup container, int position) {
            ImageRecord record = photos.get(position);
            String uri;
            // On low-end devices the remote key is used as a file path when that file exists;
            // otherwise the record's local path is shown.
            if (record.getRemoteKey() != null && FileUtils.fileExists(record.getRemoteKey()) && useLocalPath) {
                uri = "file://" + record.getRemoteKey();
            } else {
                uri = "file://" + record.getLocalPath();
            }

            DraweeItemView view = new DraweeItemView(PickDetailActivity.this);
            view.setUri(uri);
            PhotoDraweeView photoView = view.getPhotoView();
            photoView.setOnPhotoTapListener(PickDetailActivity.this);
            photoView.setOnViewTapListener(PickDetailActivity.this);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Resets the zoom to 1.0 on the drawee of the primary page.
            PhotoDraweeView draweeView = (PhotoDraweeView) ((View) object).findViewById(R.id.item_photopager_drawee);
            // Has no effect when the page has no view with that id; with no check for a change of
            // page, each call resets the zoom again.
            if (draweeView != null) draweeView.setScale(1.0F);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view is dropped, not kept for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public class PickPageChangeListener implements ViewPager.OnPageChangeListener {
        private EdgeEffectCompat leftDragHelper;
        private EdgeEffectCompat rightDragHelper;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (leftDragHelper != null && rightDragHelper != null) {
                leftDragHelper.finish();
                rightDragHelper.finish();
                leftDragHelper.setSize(0, 0);
                rightDragHelper.setSize(0, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            ((HackyViewPager) viewPager).setCurrentIndex(position);
            // Resets zoom on every attached page, including neighbours kept off screen, so swiping
            // back shows them unzoomed.
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                PhotoDraweeView draweeView = (PhotoDraweeView) viewPager.getChildAt(i).findViewById(R.id.item_photopager_drawee);
                if (draweeView != null) draweeView.setScale(1.0F);
            }
            // Syncs the select button with whether the new page's photo is in the selection.
            updateSelectedState(position);
        }
    }

}
