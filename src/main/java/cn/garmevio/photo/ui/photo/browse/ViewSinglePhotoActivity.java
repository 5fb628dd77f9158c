/*
 * Shows the BrowsePhoto list passed in the intent as pages in the pager it inherits from
 * ViewPagerActivity, and fills that base class's parallel lists (photoUrls, photoOriginUrls,
 * photoThumbs, photoIds, collectedFlags) plus currentIndex and photoCount. onCreate reads the
 * intent before initViews because initViews hands photoUrls to the adapter and moves to
 * currentIndex. Title and collect state use currentIndex, while the share, report and
 * album-collect hooks use the pager's current item; both index the same parallel lists. The
 * original-image button opens the blog detail of the current photo.
 */
package cn.garmevio.photo.ui.photo.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.data.model.photo.browse.BrowsePhoto;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.util.StringUtils;
import cn.garmevio.photo.view.popup.SharePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览单图
 */
public class ViewSinglePhotoActivity extends ViewPagerActivity {

    /**
     * Computed per instance from the runtime class, so a subclass gets its own simple name.
     */
    public final String className = getClass().getSimpleName();

    /**
     * Replaced by the intent's list in readIntentData, so index i here matches index i in every
     * parallel list.
     */
    private List<BrowsePhoto> browsePhotosInfos = new ArrayList<>();
    private ImageButton exifBtn;
    private ImageButton originalBtn;
    private TextView infoText;//图片信息
    private View scrollTextLayout;//滚动文本信息层

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceType = 1;
        setContentView(R.layout.activity_view_single_photo);
        // Order matters: readIntentData fills the lists, initViews gives them to the adapter and
        // selects the start page, and refreshPage runs last with both ready.
        readIntentData();
        initViews();
        refreshPage();
    }

    /**
     * Rebuilds all parallel lists from the "single_photo_arr" extra; a missing or empty extra
     * leaves every list empty with currentIndex -1 and photoCount 0.
     */
    protected void readIntentData() {
        Intent intent = getIntent();
        photoOriginUrls = new ArrayList<String>();
        photoThumbs = new ArrayList<String>();
        photoIds = new ArrayList<Integer>();
        collectedFlags = new ArrayList<Boolean>();
        photoUrls = new ArrayList<String>();
        ArrayList<BrowsePhoto> browsePhotos = (ArrayList<BrowsePhoto>) intent
                .getSerializableExtra("single_photo_arr");
        if (browsePhotos == null || browsePhotos.isEmpty()) {
            browsePhotosInfos.clear();
            photoOriginUrls.clear();
            photoThumbs.clear();
            photoIds.clear();
            collectedFlags.clear();
            // -1 marks that no photo is selected, which makes the range checks in updatePageInfo
            // and updateCollectState skip their work and stops initViews from moving the pager.
            currentIndex = -1;
            photoCount = 0;
            return;
        }
        // The activity keeps the intent's list object itself rather than a copy made here.
        browsePhotosInfos = browsePhotos;
        photoOriginUrls.clear();
        photoThumbs.clear();
        photoIds.clear();
        collectedFlags.clear();
        // One pass fills all five lists, so they keep equal lengths and each index refers to the
        // same photo in all of them.
        for (int i = 0; i < browsePhotos.size(); i++) {
            String imgUrl = browsePhotos.get(i).getBigImgUrl();
            photoUrls.add(imgUrl);
            // The same big-image URL fills photoUrls, photoOriginUrls and photoThumbs.
            // prepareShareMenu reads photoOriginUrls as the original image and thumbs as the
            // compressed one, so both share the same URL.
            photoOriginUrls.add(imgUrl);
            photoThumbs.add(imgUrl);
            photoIds.add(browsePhotos.get(i).getPhotoItemId());
            collectedFlags.add(browsePhotos.get(i).isCollected());
        }
        // Start page from "position", defaulting to 0 when the extra is absent; only read when
        // photos exist.
        currentIndex = intent.getIntExtra("position", 0);
        photoCount = browsePhotosInfos.size();
    }

    @Override
    protected void initViews() {
        // The base setup runs first because the lines below use the inherited viewPager and
        // photoAdapter.
        super.initViews();
        infoText = (TextView) findViewById(R.id.infoText);
        scrollTextLayout = findViewById(R.id.scrollTextLayout);
        exifBtn = (ImageButton) findViewById(R.id.exifBtn);
        originalBtn = (ImageButton) findViewById(R.id.originalBtn);
        exifBtn.setOnClickListener(this);
        originalBtn.setOnClickListener(this);
        // Creating the listener also hides the scrolling text layer at once, through its
        // constructor.
        viewPager.addOnPageChangeListener(new SinglePhotoPageListener());
        // setUris notifies the adapter, so pages exist for the list before setCurrentItem below
        // selects one.
        photoAdapter.setUris(photoUrls);
        // Skipped with no photos, where currentIndex is -1.
        if (photoCount > 0) {
            viewPager.setCurrentItem(currentIndex);
        }
    }

    //隐藏滚动文本
    private void updateScrollText(int position) {
        // The position is not used; every call simply hides the layer.
        scrollTextLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updatePageInfo() {
        // photoOriginUrls has the same length as browsePhotosInfos because both are filled in
        // one loop, so this check also guards the get below.
        if (currentIndex >= 0 && currentIndex < photoOriginUrls.size()) {
            // photoCount > 0 is already implied by the range check above, so the title comes from
            // the photo at currentIndex.
            if (titleView != null && photoCount > 0) {
                String title = browsePhotosInfos.get(currentIndex).getTitle();
                titleView.setText(StringUtils.formatTitle(title));
            }

        }
    }

    @Override
    protected void updateCollectState() {
        // collectedFlags is filled alongside photoOriginUrls, so the same bound covers it.
        if (currentIndex >= 0 && currentIndex < photoOriginUrls.size()) {
            // Auto-unboxes the stored Boolean; the button stays untouched when collectButton is
            // null.
            boolean isCollected = collectedFlags.get(currentIndex);
            if (isCollected) {
                if (collectButton != null) {
                    collectButton.setSelected(true);
                }
            } else {
                if (collectButton != null) {
                    collectButton.setSelected(false);
                }
            }
        }
    }

    @Override
    protected void onBackAction() {
        // Returns RESULT_OK with an empty intent so the caller gets no extras back.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        // Applied right after finish so the closing uses the pop-right animation pair.
        this.overridePendingTransition(R.anim.pop_right_in,
                R.anim.pop_right_out);
    }

    //点击原图按钮打开博客详情
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.originalBtn:
                // Clamps currentIndex into range and keeps it clamped: with 3 photos, 5 becomes 2
                // and -1 becomes 0.
                if (browsePhotosInfos.size() != 0) {
                    if (currentIndex < 0) {
                        currentIndex = 0;
                    }
                    if (currentIndex >= browsePhotosInfos.size()) {
                        currentIndex = browsePhotosInfos.size() - 1;
                    }
                    // Passes the photo's act id, its owner id and the signed-in user's id to
                    // BlogDetailActivity as "act_id", "member_id" and "user_id".
                    int id = browsePhotosInfos.get(currentIndex).getActId();
                    int userId = browsePhotosInfos.get(currentIndex).getOwnerId();
                    int myId = TokenStore.getInstance().getUserId();
                    Intent intent = new Intent();
                    intent.putExtra("act_id", id);
                    intent.putExtra("member_id", userId);
                    intent.putExtra("user_id", myId);
                    intent.setClass(this, BlogDetailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void prepareShareMenu() {
        // A non-empty photoThumbs means browsePhotosInfos has the same non-empty length, so the
        // pager's current item can index both.
        if (photoThumbs != null && photoThumbs.size() > 0) {
            if (moreMenu != null) {
                String ownerName = browsePhotosInfos.get(viewPager.getCurrentItem()).getOwnerName();
                String title = browsePhotosInfos.get(viewPager.getCurrentItem()).getTitle();
                String link = browsePhotosInfos.get(viewPager.getCurrentItem()).getActLink();
                String imageTitle = SharePopup.buildShareTitle(ownerName,
                        title);
                //图片参数
                String oriImageUrl = photoOriginUrls.get(viewPager.getCurrentItem());
                String compressImageUrl = photoThumbs.get(viewPager
                        .getCurrentItem());
                String shareText = SharePopup.buildShareText(ownerName,
                        title, link);
                String otherShareText = SharePopup.buildDescription(ownerName, title, link);
                // Packs title, link, image, thumbnail and the two share texts for the share menu.
                ShareBean share = new ShareBean();
                share.setShareTitle(imageTitle);
                share.setShardUrl(link);
                share.setShareImage(oriImageUrl);
                share.setShareThumb(compressImageUrl);
                share.setShareText(shareText);
                share.setShareOtherText(otherShareText);
                moreMenu.setShareBean(share);
            }
        }
    }


    @Override
    protected void prepareReportView() {
        if (photoThumbs != null && photoThumbs.size() > 0) {
            // Sets the inherited objectId and ownerId from the current page's act and owner ids.
            objectId = browsePhotosInfos.get(viewPager.getCurrentItem()).getActId();
            ownerId = browsePhotosInfos.get(viewPager.getCurrentItem()).getOwnerId();
        }
    }

    @Override
    protected int getActId() {
        // Always reports 0 as the act id.
        return 0;
    }

    /**
     * 添加到自己的相册
     */
    @Override
    public void onAlbumClick(int albumId) {
        super.onAlbumClick(albumId);
        if (photoIds.size() == 0)
            return;

        int currentItem = viewPager.getCurrentItem();
        // Guards against a current item outside photoIds, which can occur while the list is empty
        // or mismatched.
        if (currentItem < 0 || currentItem >= photoIds.size())
            return;

        int photoId = photoIds.get(currentItem);
        int currentId = TokenStore.getInstance().getUserId();
        int actId = browsePhotosInfos.get(currentItem).getActId();
        // No collect request is sent when collectHelper is null; the super call above still runs
        // either way.
        if (collectHelper != null)
            collectHelper.addCollect(MyApplication.getRequestQueue(), photoId, actId, albumId,
                    currentId);
    }

    /**
     * Keeps the scrolling text layer hidden on every page change.
     */
    private class SinglePhotoPageListener implements ViewPager.OnPageChangeListener {

        /**
         * Runs when initViews creates the listener, so the layer is hidden before any page is
         * selected.
         */
        public SinglePhotoPageListener() {
            updateScrollText(viewPager.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateScrollText(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
