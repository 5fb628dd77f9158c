/*
 * Implements a chat photo picker page that shows either the whole photo library or a folder list,
 * lets the user choose images or videos in one of four selection modes, and reports the choice to
 * listeners. The constructors run initViews, which builds a top bar with two tabs, a hidden pop
 * menu, a bottom bar and a content area, then loads the library. switchPage swaps the single child
 * page inside contentLayout and records it in pageHistory, which onBack later reads. Taps in an
 * ImagePage pass through preChooseListener and imageSelectListener into selectedImages and the
 * bottom bar's thumb count. The send button, or the browser's send, then calls notifyChosen.
 * Lifecycle and activity-result calls are forwarded to whichever child page is current.
 */
package com.gardenix.lib.common.photopicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.utils.JniUtils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatPhotoPickerPage extends BasePage {

    
    /**
     * The data type is matched against info.isVideo wherever lists are built. DATA_TYPE_BOTH keeps
     * every entry, DATA_TYPE_IMAGE keeps non-videos and DATA_TYPE_VIDEO keeps videos only. Any
     * other value matches none of the branches, so the lists come out empty.
     */
    public static final int DATA_TYPE_BOTH = 0;
    public static final int DATA_TYPE_IMAGE = 1;
    public static final int DATA_TYPE_VIDEO = 2;
    /**
     * The selection modes are passed to each new ImagePage and tested in preChooseListener and
     * setMode. MODE_REPEAT skips the ratio and file checks and can add the same item more than
     * once after the user confirms.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int MODE_PUZZLES = 2;
    public static final int MODE_REPEAT = 4;

    private TopBar topBar;
    private RelativeLayout bottomContainer;
    private ImageButton backButton;
    private TabView albumTab;
    private TabView otherTab;
    private BottomBar bottomBar;
    private RelativeLayout popMenu;
    private RelativeLayout contentLayout;
    /**
     * This is the only child page shown inside contentLayout. switchPage closes the old one before
     * replacing it, and the lifecycle methods below forward to it.
     */
    private IPage currentPage;
    /**
     * Holds the id of currentPage, one of the three page ids below. selectImage and deselectImage
     * cast currentPage to ImagePage only when this is pageMyPhotos or pageAlbum.
     */
    private int pageType;

    private int dataType = DATA_TYPE_BOTH;
    /**
     * These page ids are used by switchPage to choose the child type and stored in pageHistory for
     * back navigation.
     */
    private final int pageFolders = 1;
    private final int pageMyPhotos = 2;
    private final int pageAlbum = 3;

    private int selectMode = MODE_SINGLE;
    /**
     * A value of -1 turns off the upper limit in preChooseListener; openImageBrowser then gives
     * the browser 9 instead.
     */
    private int maxChooseNumber = 1;
    private int minChooseNumber = 1;
    private int sortType = 2;
    /**
     * Compared with the short side divided by the long side, which is always in (0,1], so 5/16 =
     * 0.3125 is the narrowest accepted shape when ratioRestrict is on.
     */
    private float ratioLimit = 5.0f / 16.0f;

    /**
     * Chosen items in the order they were picked, and sent in that order. Only MODE_REPEAT adds an
     * item that is already present.
     */
    private ArrayList<ImageStore.ImageInfo> selectedImages = new ArrayList<ImageStore.ImageInfo>();
    /**
     * Each page id appears at most once here, and the most recent is last; pushPageHistory moves a
     * revisited id to the end.
     */
    private ArrayList<Integer> pageHistory = new ArrayList<Integer>();
    /**
     * initViews sets this to a one-element array holding Configure.getMainFolder(); setFolders
     * replaces it.
     */
    private String[] folderPaths = null;
    /**
     * While this is false, the ratio test in preChooseListener never rejects an image, whatever
     * its shape.
     */
    private boolean ratioRestrict = false;
    /**
     * When this is true and the library page is shown, onBack clears the whole selection instead
     * of navigating.
     */
    private boolean pendingClearSelection;
	
    private OnChooseImageListener chooseListener;
    private OnCancelListener cancelListener;

    /**
     * Opens the tapped group as a folder by passing its name to openImageList. A null group is
     * ignored.
     */
    private GroupItemView.OnItemClickListener folderClickListener = new GroupItemView.OnItemClickListener() {
        @Override
        public void onItemClick(GroupItemView.GroupInfo info) {
            if (info != null)
                openImageList(info.name);
        }
    };
    
    /**
     * ImagePage calls this before it changes the selection. It returns true whenever this page has
     * dealt with the tap itself: a rejected image, a single-mode choice, a reached limit, or any
     * repeat-mode tap. It returns false when ImagePage may go on.
     */
    private ImagePage.OnPreChooseImageListener preChooseListener = new ImagePage.OnPreChooseImageListener() {
        @Override
        public boolean onPreChoose(ImageStore.ImageInfo[] info) {
            boolean isNeedSelect = false;
            if (info != null) {
                // The validation runs only in the puzzle, single and multi modes. Items that are
                // already selected, or that have no path, are skipped, so deselecting is never
                // blocked.
                if (selectMode == MODE_PUZZLES || selectMode == MODE_SINGLE || selectMode == MODE_MULTI) {
                    boolean isCanSelect = true;
                    for (int i = 0; i < info.length; i++) {
                        ImageStore.ImageInfo item = info[i];
                        if (item.selected || item.image == null) {
                            continue;
                        }
                        // inJustDecodeBounds reads only the header size without allocating pixels.
                        // If the file cannot be decoded, outWidth and outHeight are not positive
                        // and the else branch runs.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(item.image, opts);
                        if (opts.outWidth > 0 && opts.outHeight > 0) {
                            float ratio = (float)opts.outWidth / (float)opts.outHeight;
                            // Example: a 4000x1080 image gives 0.27 here, which is below 0.3125,
                            // so it is rejected when ratioRestrict is set. A 1080x1920 image gives
                            // 0.5625 and passes.
                            if (ratio > 1) ratio = 1 / ratio;
                            if (ratio < ratioLimit && ratioRestrict) {
                                Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                toast.show();
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                isCanSelect = false; //不允许选中该图片
                                break;
                            }
                        } else {
                            // Only a file that no longer exists blocks the choice. A file that
                            // exists but cannot be decoded as a bitmap still passes.
                            File file = new File(item.image);
                            if (!file.exists()) {
                                Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                toast.show();
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                isCanSelect = false; //不允许选中该图片
                                break;
                            }
                        }
                    }
                    // One bad item aborts the whole batch, and true is returned without touching
                    // selectedImages.
                    if (!isCanSelect) {
                        return true;
                    }
                }

                // In single mode the first entry is delivered at once through notifyChosen;
                // selectedImages is not used.
                if (selectMode == MODE_SINGLE) {
                    isNeedSelect = true;
                    notifyChosen(new ImageStore.ImageInfo[] { info[0] });
                } else if (selectMode == MODE_PUZZLES || selectMode == MODE_MULTI) {
                    // The count is the current selection minus the items in this batch that are
                    // already selected, because tapping those frees a slot. Example: with max 9
                    // and 9 selected, tapping a selected image gives 8, which passes; tapping a
                    // new image gives 9 >= 9, which shows the limit toast and returns true.
                    int imgCount = selectedImages.size();
                    for (int i = 0; i < info.length; i++) {
                        ImageStore.ImageInfo item = info[i];
                        if (selectedImages.contains(item) && item.selected)
                            --imgCount;
                    }
                    if (imgCount >= maxChooseNumber && maxChooseNumber != -1) {
                        Toast.makeText(getContext(), "最多可选择" + maxChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
                        isNeedSelect = true;
                    }
                } 
                else if(selectMode == MODE_REPEAT)
                {
                	// Only the first item of the batch is used, and item.selected is left
                	// unchanged. A full selection shows the limit toast. A new item is appended
                	// with a thumb. An item already present opens a confirmation dialog.
                	if(info.length > 0)
                	{
                		final ImageStore.ImageInfo item = info[0];
                		if(selectedImages.size() >= maxChooseNumber && maxChooseNumber != -1)
                        {
                        	 Toast.makeText(getContext(), "最多可选择" + maxChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
                        }
                		else if(!selectedImages.contains(item))
                        {
                        	 selectedImages.add(item);
                        	 if (bottomBar != null)
                                 bottomBar.addThumb(item);
                        }
                		else
                		{
                			// Touching outside does not close the dialog, so the user must press
                			// add or cancel. Cancel has a null listener and changes nothing.
                			final AlertDialog atAlert = new AlertDialog.Builder(getContext()).create();
                			atAlert.setTitle("确实添加");
                			atAlert.setMessage("这张图刚才已经选过了，是否继续添加？");
                			atAlert.setCanceledOnTouchOutside(false);
                			atAlert.setButton(AlertDialog.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener() {
                				@Override
                				public void onClick(DialogInterface dialog, int which) {
                					// The same object is appended again, so selectedImages may now
                					// hold it twice and the thumb count goes up once more.
                					selectedImages.add(item);
                					if (bottomBar != null)
                						bottomBar.addThumb(item);
                					}
                			});
                			atAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener)null);
                			atAlert.show();
                		}
                	}
                	// Repeat mode returns true in every case, including when the dialog is still
                	// open.
                	isNeedSelect = true;
                }
            }
            return isNeedSelect;
        }
    };

    private ImagePage.OnImageSelectListener imageSelectListener = new ImagePage.OnImageSelectListener() {
        @Override
        public boolean onSelectItemPreview(List<ImageStore.ImageInfo> data, ImageStore.ImageInfo info) {
            if (data != null && info != null) {
                getSelImgs();
                // The browser gets the whole visible list and starts at the tapped item's index;
                // indexOf gives the first match by equals.
                openImageBrowser(data.toArray(new ImageStore.ImageInfo[data.size()]), data.indexOf(info));
                return true;
            }
            return false;
        }

        @Override
        public void onSelected(ImageStore.ImageInfo[] info) {
            // Copies the new selected flags that ImagePage reports into selectedImages and the
            // bottom bar through syncSelection.
            if (info != null && info.length > 0)
                syncSelection(info);
        }
    };

    /**
     * The tabs and popMenu share this listener. A popMenu tap matches none of the branches, so it
     * is consumed without action.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cancel listener is told first, and then the page closes itself as a popup.
            if (v == backButton) {
                if (cancelListener != null) {
                    cancelListener.onCancel(ChatPhotoPickerPage.this);
                }
                Main.getInstance().closePopupPage(ChatPhotoPickerPage.this);
            }
            else if (v == otherTab) {
                openFolderList();
            } else if (v == albumTab) {
                openMyPhoto();
            }
        }
    };

    /**
     * Every constructor runs initViews, which builds the views and loads the library at once.
     */
    public ChatPhotoPickerPage(Context context) {
        super(context);
        initViews(context);
    }

    public ChatPhotoPickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatPhotoPickerPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ChatPhotoPickerPage(Context context, String[] paths) {
        super(context);
        folderPaths = paths;
        initViews(context);
    }

    /**
     * Returns the entry just before the last one and drops the last. Example: [2,1] returns 2 and
     * leaves [2]. With one entry or none it returns -1 and leaves the list as it is.
     */
    private int popPageHistory() {
        int lastType = -1;
        if (pageHistory.size() > 1) {
            lastType = pageHistory.get(pageHistory.size() - 2);
            pageHistory.remove(pageHistory.size() - 1);
        }
        return lastType;
    }

    /**
     * The steps run in this order: clear the container, close the old page, record history, then
     * build the new page. pageMyPhotos and pageAlbum both build an ImagePage using the current
     * selectMode. An unknown id leaves currentPage null and returns null.
     */
    private IPage switchPage(int page) {
        pageType = page;
        contentLayout.removeAllViews();
        if (currentPage != null) {
            currentPage.onClose();
            currentPage = null;
        }
        pushPageHistory(pageType);
        switch (pageType) {
            case pageFolders:
                currentPage = new FolderListPage(getContext());
                break;
            case pageMyPhotos:
                currentPage = new ImagePage(getContext(), selectMode);
                break;
            case pageAlbum:
                currentPage = new ImagePage(getContext(), selectMode);
                break;
        }
        if (currentPage != null) {
            LayoutParams layout_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.addView(((View) currentPage), layout_lp);
        }
        return currentPage;
    }

    /**
     * View ids are generated before any rule refers to them. contentLayout is added last, at index
     * 0, and sits between topBar and bottomContainer, so the bars and popMenu draw over it.
     */
    private void initViews(Context context) {
        folderPaths = new String[1];
        folderPaths[0] = Configure.getMainFolder();

        // The bar height comes from an integer resource scaled by Utils.getRealPixel2.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        lp.addRule(ALIGN_PARENT_TOP);
        topBar = new TopBar(context);
        topBar.setId(Utils.generateViewId());

        addView(topBar, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        LinearLayout tabContainer = new LinearLayout(context);
        topBar.addView(tabContainer, lp);

        LinearLayout.LayoutParams tab_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        albumTab = new TabView(context);
        albumTab.setLabel("相册");
        albumTab.setActive(true);
        tabContainer.addView(albumTab, tab_lp);
        albumTab.setOnClickListener(tabClickListener);

        tab_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tab_lp.leftMargin = Utils.getRealPixel2(60);
        otherTab = new TabView(context);
        otherTab.setLabel("其他");
        albumTab.setActive(false);
        tabContainer.addView(otherTab, tab_lp);
        otherTab.setOnClickListener(tabClickListener);

        // popMenu covers everything below the top bar and starts hidden; setPopMenuVisible toggles
        // it.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, topBar.getId());
        popMenu = new RelativeLayout(context);
        addView(popMenu, lp);
        popMenu.setOnClickListener(tabClickListener);
        popMenu.setVisibility(View.GONE);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        popMenu.addView(menuContainer, lp);
        menuContainer.setId(Utils.generateViewId());

        LayoutParams menu_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menu_lp.addRule(ALIGN_LEFT, menuContainer.getId());
        menu_lp.addRule(ALIGN_RIGHT, menuContainer.getId());
        menu_lp.addRule(ALIGN_TOP, menuContainer.getId());
        menu_lp.addRule(ALIGN_BOTTOM, menuContainer.getId());

        // This background view goes in at index 0 and is aligned to menuContainer's four edges, so
        // it draws behind the menu at the menu's own size.
        View interview = new View(context);
        interview.setBackgroundResource(R.drawable.dw_main_popmenu_groupby_bg);
        popMenu.addView(interview, 0, menu_lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        bottomContainer = new RelativeLayout(context);
        addView(bottomContainer, lp);
        bottomContainer.setId(Utils.generateViewId());

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBar = new BottomBar(context);
        bottomContainer.addView(bottomBar, lp);
        // At construction selectMode still holds its default MODE_SINGLE, so the bar starts hidden
        // until setMode picks a multi mode.
        if (selectMode == MODE_SINGLE) {
            bottomBar.setVisibility(View.GONE);
        }

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(BELOW, topBar.getId());
        lp.addRule(ABOVE, bottomContainer.getId());
        contentLayout = new RelativeLayout(context);
        addView(contentLayout, 0, lp);
        contentLayout.setBackgroundColor(0xffebebeb);

        // The image cache is cleared before openMyPhoto, so the first list is read fresh.
        ImageStore.clearCache();
        openMyPhoto();
    }

    /**
     * Clears the flag, updates the grid cell when an ImagePage is shown, removes the first
     * matching entry from selectedImages and drops its thumb. It is called by the thumb remove
     * button and by syncSelection.
     */
    private void deselectImage(ImageStore.ImageInfo item) {
        if (item != null)
            item.selected = false;
        if (pageType == pageMyPhotos || pageType == pageAlbum)
            ((ImagePage) currentPage).setSelected(item, item.selected);
        if (selectedImages.contains(item))
            selectedImages.remove(item);
        if (bottomBar != null)
            bottomBar.removeThumb(item);
    }

    private void setPopMenuVisible(boolean visible) {
        if (visible)
            popMenu.setVisibility(View.VISIBLE);
        else
            popMenu.setVisibility(View.GONE);
    }

    /**
     * This only informs the listener. Closing the picker is left to the caller.
     */
    private void notifyChosen(ImageStore.ImageInfo[] info) {
        if (chooseListener != null)
            chooseListener.onChoose(info);
    }

    /**
     * Shows an ImageBrowser as a popup above this page with a fade-in. Its selection changes and
     * its send button feed back into this page's state.
     */
    private void openImageBrowser(ImageStore.ImageInfo[] data, int current) {
        final ImageBrowser imgBrowser = new ImageBrowser(getContext());
        imgBrowser.setBtnBarVisible(true);
        Animation alphaIn = AnimationUtils.loadAnimation(getContext(), R.drawable.dw_menu_animation_alpha_in);
        imgBrowser.startAnimation(alphaIn);
        Main.getInstance().popupPage(imgBrowser);
        imgBrowser.setImages(data, current);
        // The browser gets maxChooseNumber as its limit, or 9 when there is no limit.
        imgBrowser.setMaxChoosePreSize(maxChooseNumber != -1 ? maxChooseNumber : 9);
        // Each change made in the browser is copied back through syncSelection, so the grid and
        // bottom bar stay in step.
        imgBrowser.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener() {
            @Override
            public void OnOnChooseChange(ImageStore.ImageInfo[] imgs) {
                syncSelection(imgs);
            }
        });

        imgBrowser.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {
            @Override
            public void OnSendClick() {
                // The browser closes first, and then the send list is built from selectedImages in
                // order. If it is below minChooseNumber, a toast shows and nothing is sent, with
                // the browser already closed.
                Main.getInstance().closePopupPage(imgBrowser);
                ImageStore.ImageInfo[] imgs = new ImageInfo[selectedImages.size()];
                for (int i = 0; i < imgs.length; i++)
                    imgs[i] = selectedImages.get(i);

                if (imgs.length < minChooseNumber) {
                    Toast.makeText(getContext(), "至少选择" + minChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                notifyChosen(imgs);
            }
        });
    }

    /**
     * Moves the id to the end, so the list never holds more than the three page ids. Example:
     * [1,2] plus 1 becomes [2,1].
     */
    private void pushPageHistory(int pageType) {
        for (int i = 0; i < pageHistory.size(); i++) {
            if (pageHistory.get(i) == pageType) {
                pageHistory.remove(i);
                break;
            }
        }
        pageHistory.add(pageType);
    }

    /**
     * Sets the flag, updates the grid cell, appends the item only if absent, and adds a thumb.
     */
    private void selectImage(ImageStore.ImageInfo item) {
        if (item != null)
            item.selected = true;
        if (pageType == pageMyPhotos || pageType == pageAlbum) {
            ((ImagePage) currentPage).setSelected(item, item.selected);
        }
        if (!selectedImages.contains(item))
            selectedImages.add(item);
        if (bottomBar != null)
            bottomBar.addThumb(item);
    }

    /**
     * Single mode and empty input are ignored. For each item, membership in selectedImages is
     * compared with its flag. Flagged but absent items are selected, and present but unflagged
     * items are removed. Items whose state already agrees are left alone.
     */
    private void syncSelection(ImageStore.ImageInfo[] imgs) {
        if (imgs == null || imgs.length <= 0 || selectMode == MODE_SINGLE) {
            return;
        }
        for (int i = 0; i < imgs.length; i++) {
            ImageStore.ImageInfo item = imgs[i];
            if (!selectedImages.contains(item)) {
                if (item.selected)
                    selectImage(item);
            } else if (!item.selected) {
                selectedImages.remove(item);
                if (bottomBar != null)
                    bottomBar.removeThumb(item);
                deselectImage(item);
            }
        }
    }

    /**
     * The child page closes first, and then ImageStore.clear(true) releases the store's data.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (currentPage != null) {
            currentPage.onClose();
        }
        ImageStore.clear(true);
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Returns null rather than an empty array when nothing is selected.
     */
    public ImageStore.ImageInfo[] getSelImgs() {
        ImageStore.ImageInfo[] imgs = null;
        if (selectedImages.size() > 0) {
            imgs = selectedImages.toArray(new ImageStore.ImageInfo[selectedImages.size()]);
        }
        return imgs;
    }

    /**
     * Key events are not consumed here.
     */
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only the current child page receives activity results.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (currentPage != null) {
            return currentPage.onActivityResult_2(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Returns true when the back press was consumed. Example: library, then folders, then album
     * gives history [2,1,3]. Back pops to [2,1], and openFolderList keeps it [2,1]. The next back
     * gives [2] and the library. A third back finds one entry, gets -1, and only notifies
     * cancelListener; it does not close the page.
     */
    @Override
    public boolean onBack() {
        boolean ret = false;
        if (pendingClearSelection && pageType == pageMyPhotos) {
            pendingClearSelection = false;
            ret = true;

            // Clears the selected flag on every image the store holds, not just those in
            // selectedImages.
            List<ImageInfo> list = ImageStore.getImages(getContext());
            if (list != null) {
                ImageInfo[] imgs = list.toArray(new ImageStore.ImageInfo[list.size()]);
                for (int i = 0; i < imgs.length; i++) {
                    imgs[i].selected = false;
                }
            }

            selectedImages.clear();
            bottomBar.clearThumbs();
        } else {
            // The child page gets the first chance. Only when it declines is the previous page
            // reopened from history.
            if (currentPage != null) {
                ret = currentPage.onBack();
                if (ret)
                    return true;
                // Only the folder list and the library can be reopened, because an album page
                // needs a folder path that is not stored.
                int lastPage = popPageHistory();
                if (lastPage == pageFolders) {
                    ret = true;
                    openFolderList();
                } else if (lastPage == pageMyPhotos) {
                    ret = true;
                    openMyPhoto();
                }
            }

            if (!ret && cancelListener != null) {
                cancelListener.onCancel(this);
            }
        }
        return ret;
    }

    /**
     * The lifecycle calls below each pass straight to the current child page, if there is one.
     */
    @Override
    public void onPause() {
        if (currentPage != null)
            currentPage.onPause();
    }

    @Override
    public void onRestore() {
        if (currentPage != null)
            currentPage.onRestore();
    }

    @Override
    public void onResume() {
        if (currentPage != null)
            currentPage.onResume();
    }

    @Override
    public void onStart() {
        if (currentPage != null)
            currentPage.onStart();
    }

    @Override
    public void onStop() {
        if (currentPage != null)
            currentPage.onStop();
    }

    /**
     * switchPage(pageFolders) always builds a FolderListPage, so the cast holds. load runs before
     * the click listener is set.
     */
    public void openFolderList() {
        albumTab.setActive(false);
        otherTab.setActive(true);
        FolderListPage folders = (FolderListPage) switchPage(pageFolders);
        folders.load();
        folders.setOnItemClickListener(folderClickListener);
    }

    /**
     * The tabs are left as they are. The folder's images are filtered to drop encrypted ones and
     * to match dataType, then loaded with sortType before the two listeners are attached.
     */
    public void openImageList(String folderPath) {
        IPage page = switchPage(pageAlbum);
        if (page != null) {
            ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
            ArrayList<ImageStore.ImageInfo> imgInfos = ImageStore.getImages(getContext(), new String[]{folderPath}, false);
            for (int i = 0, l = imgInfos.size(); i < l; i++) {
                ImageStore.ImageInfo info = imgInfos.get(i);
                if (!info.isEncrypted) { /*过滤加密图片*/
                    if (dataType == DATA_TYPE_BOTH) {
                        imgs.add(info);
                    } else if (dataType == DATA_TYPE_VIDEO) {
                        if (info.isVideo)
                            imgs.add(info);
                    } else if (dataType == DATA_TYPE_IMAGE) {
                        if (!info.isVideo)
                            imgs.add(info);
                    }
                }
            }
            ((ImagePage) page).loadImages(imgs, false, sortType);
            ((ImagePage) page).setOnImageSelectListener(imageSelectListener);
            ((ImagePage) page).setOnPreChooseImageListener(preChooseListener);
        }
    }

    /**
     * Selects the album tab and shows the whole library. It also drops entries that
     * JniUtils.imgFilter flags and entries whose fileSize is not positive. A null list from the
     * store yields an empty page.
     */
    public void openMyPhoto() {
        albumTab.setActive(true);
        otherTab.setActive(false);
        IPage page = switchPage(pageMyPhotos);
        if (page != null) {
            ArrayList<ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
            List<ImageInfo> imgInfos = ImageStore.getImages(getContext(), (String) null, false, 10240);
            if (imgInfos != null) {
                for (int i = 0, l = imgInfos.size(); i < l; i++) {
                    ImageInfo info = imgInfos.get(i);
                    if (!info.isEncrypted && !JniUtils.imgFilter(info.image) && info.fileSize > 0) {
                        if (dataType == DATA_TYPE_BOTH) {
                            imgs.add(info);
                        } else if (dataType == DATA_TYPE_VIDEO) {
                            if (info.isVideo)
                                imgs.add(info);
                        } else if (dataType == DATA_TYPE_IMAGE) {
                            if (!info.isVideo)
                                imgs.add(info);
                        }
                    }
                }
            }
            ((ImagePage) page).loadImages(imgs, false, sortType);
            ((ImagePage) page).setOnImageSelectListener(imageSelectListener);
            ((ImagePage) page).setOnPreChooseImageListener(preChooseListener);
        }
    }

    /**
     * No range check is done here; -1 turns off the maximum.
     */
    public void setChooseMaxNumber(int maxChooseNumber) {
        this.maxChooseNumber = maxChooseNumber;
    }

    /**
     * The minimum is checked only when sending, from the bottom bar or from the browser.
     */
    public void setChooseMinNumber(int minChooseNumber) {
        this.minChooseNumber = minChooseNumber;
    }

    /**
     * This always reloads the library page, whatever is shown, so the new filter takes effect.
     */
    public void setDataType(int type) {
        this.dataType = type;
        openMyPhoto();
    }

    public void setFolders(String[] paths) {
        folderPaths = paths;
    }

    /**
     * The four known modes set the bottom area's visibility; other values leave it alone. Every
     * case reaches the reload, so a displayed ImagePage is rebuilt with the new mode.
     * selectedImages is not cleared.
     */
    public void setMode(int mode) {
        this.selectMode = mode;
        if (selectMode == MODE_SINGLE) {
            bottomContainer.setVisibility(View.GONE);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        } else if (selectMode == MODE_MULTI || selectMode == MODE_PUZZLES || selectMode == MODE_REPEAT) {
            bottomContainer.setVisibility(View.VISIBLE);
            if (bottomBar != null) {
                bottomBar.setVisibility(VISIBLE);
            }
        }
        switch (this.selectMode) {
            case MODE_MULTI:
            case MODE_PUZZLES:

            default:
                if (contentLayout != null && contentLayout.getChildCount() != 0
                        && contentLayout.getChildAt(0) instanceof ImagePage) {
                    ImagePage page = (ImagePage) contentLayout.getChildAt(0);
                    if (page != null) {
                        page.reload(selectMode);
                    }
                }
                break;
        }
    }
    
    public void setOkBtnText(String text){
    	bottomBar.setSendText(text);
    }

    public void setOnCancelListener(OnCancelListener l) {
        cancelListener = l;
    }

    public void setOnChooseListener(OnChooseImageListener l) {
        chooseListener = l;
    }

    public void setRatioRestrict(boolean restrict) {
        this.ratioRestrict = restrict;
    }

    /**
     * Each path is matched by exact string equality to the first store entry with that image path.
     * Paths with no match are dropped, and the input order is kept.
     */
    public void setSelImgs(ArrayList<String> imgs) {
        ArrayList<ImageInfo> newImgList = new ArrayList<ImageInfo>();
        ArrayList<ImageInfo> infos = ImageStore.getImages(getContext());
        if (infos != null) {
            ImageStore.ImageInfo[] tmp = infos.toArray(new ImageStore.ImageInfo[infos.size()]);
            for (int i = 0; i < imgs.size(); i++) {
                for (int j = 0; j < tmp.length; j++) {
                    if (imgs.get(i).equals(tmp[j].image)) {
                        newImgList.add(tmp[j]);
                        break;
                    }
                }
            }
        }

        ImageStore.ImageInfo[] imgInfos = newImgList.toArray(new ImageStore.ImageInfo[newImgList.size()]);
        setSelImgs(imgInfos);
    }

    /**
     * Appends to the current selection without clearing it or checking for duplicates. In repeat
     * mode the flag stays false; otherwise it is set true.
     */
    public void setSelImgs(ImageStore.ImageInfo[] imgs) {
        if (imgs != null)
            for (int i = 0; i < imgs.length; i++) {
                ImageStore.ImageInfo item = imgs[i];
                item.selected = selectMode != MODE_REPEAT;
                selectedImages.add(item);
                bottomBar.addThumb(item);
            }
    }

    /**
     * Like setDataType, this reloads the library page so the new order applies.
     */
    public void setSortType(int type) {
        this.sortType = type;
        openMyPhoto();
    }
    
    public void showPreViewBtn(boolean show){
    	bottomBar.setPreviewVisible(show);
    }

    public interface AlbumEventListener {

        public void onPuzzles(String[] imgs);

        public void onBeautify(String img);

        public void onShare(String[] imgs);

        public void onCamera();
    }

    /**
     * In single mode the array holds exactly one item; otherwise it holds the selection in pick
     * order.
     */
    public interface OnChooseImageListener {
        public void onChoose(ImageStore.ImageInfo[] infos);
    }

    /**
     * The view passed is this picker page.
     */
    public interface OnCancelListener {
        public void onCancel(View v);
    }

    /**
     * A text tab with an underline that has no fill when inactive. setActive switches the
     * underline and the text colour together.
     */
    private class TabView extends RelativeLayout {

        private TextView label;
        private View indicator;

        public TabView(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            label = new TextView(context);
            label.setId(Utils.generateViewId());
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setTextColor(0xff888888);
            addView(label, lp);

            // The underline is 4 scaled pixels high, sits at the bottom, and is aligned to the
            // label's left and right edges so it matches the text width.
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(4));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_LEFT, label.getId());
            lp.addRule(ALIGN_RIGHT, label.getId());
            indicator = new View(context);
            indicator.setBackgroundColor(0x00000000);
            addView(indicator, lp);
        }

        public void setLabel(String text) {
            label.setText(text);
        }

        public void setActive(boolean active) {
            indicator.setBackgroundColor(active ? 0xfffebf27 : 0x00000000);
            label.setTextColor(active ? 0xff333333 : 0xff888888);
        }
    }

    /**
     * The count badge shows thumbViews.size(). There is one ThumbItem per addThumb call, so a
     * repeated item counts each time.
     */
    private class BottomBar extends RelativeLayout {

        private ArrayList<ThumbItem> thumbViews = new ArrayList<ChatPhotoPickerPage.BottomBar.ThumbItem>();
        private LineEdgingButton countButton;
        private LineEdgingButton sendButton;
        private LineEdgingButton previewButton;
        private String sendText = "发送";
        /**
         * Preview opens the browser over the current selection from the first item. Send checks
         * minChooseNumber, as the browser's send does.
         */
        private OnClickListener buttonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == previewButton) {
                    if (selectedImages != null && selectedImages.size() > 0) {
                        openImageBrowser(getSelImgs(), 0);
                    } else {
                        Toast.makeText(getContext(), "请先选择图片", Toast.LENGTH_SHORT).show();
                    }
                } else if (v == sendButton) {
                    ImageStore.ImageInfo[] imgs = new ImageInfo[selectedImages.size()];
                    for (int i = 0; i < imgs.length; i++)
                        imgs[i] = selectedImages.get(i);

                    if (imgs.length < minChooseNumber) {
                        Toast.makeText(getContext(), "至少选择" + minChooseNumber + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    notifyChosen(imgs);
                }
            }
        };

        public BottomBar(Context context) {
            super(context);
            initViews(context);
        }

        public BottomBar(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        public BottomBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        private void initViews(Context context) {
            // The whole bar is one panel with a height of 98 scaled pixels; the buttons are
            // vertically centred in it.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
            RelativeLayout panel = new RelativeLayout(context);
            addView(panel, lp);
            panel.setBackgroundResource(R.drawable.dw_photo_pick_sel_bar_bg);
            panel.setId(Utils.generateViewId());

            //预览
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_VERTICAL);
            lp.leftMargin = Utils.getRealPixel2(30);
            previewButton = new LineEdgingButton(context);
            previewButton.setId(Utils.generateViewId());
            previewButton.setText("预览");
            previewButton.setTextSize(16);
            previewButton.setTextColor(0xffbbbbbb, 0xffbbbbbb);
            previewButton.setInsideColor(0xffffffff);
            previewButton.setLineColor(0, 0);
            previewButton.setLineWitdth(2);
            previewButton.setRadius(Utils.getRealPixel2(10));
            previewButton.setOnClickListener(buttonClickListener);
            previewButton.setEnabled(false);
            panel.addView(previewButton, lp);

            //发送
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(CENTER_VERTICAL);
            lp.rightMargin = Utils.getRealPixel2(30);

            LinearLayout countContainer = new LinearLayout(context);
            countContainer.setGravity(Gravity.CENTER_VERTICAL);
            panel.addView(countContainer, lp);

            // The badge is 40x40 with a radius larger than its size, which draws it as a circle.
            LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));

            countButton = new LineEdgingButton(context);
            countButton.setText("0");
            countButton.setTextSize(13);
            countButton.setTextColor(0xffffffff, 0xffffffff);
            countButton.setInsideColor(0xfffebf27);
            countButton.setRadius(Utils.getRealPixel2(90));
            countContainer.addView(countButton, btn_lp);

            btn_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btn_lp.leftMargin = Utils.getRealPixel2(16);
            sendButton = new LineEdgingButton(context);
            sendButton.setText(sendText);
            sendButton.setTextSize(16);
            sendButton.setTextColor(0xfffebf27, 0xfffed268);
            sendButton.setInsideColor(0x00000000, 0x00000000);
            sendButton.setRadius(Utils.getRealPixel2(10));
            sendButton.setOnClickListener(buttonClickListener);
            countContainer.addView(sendButton, btn_lp);
        }

        /**
         * Resets the count to 0 and disables preview.
         */
        public void clearThumbs() {
            thumbViews.clear();
            countButton.setText(thumbViews.size() + "");
            setPreviewEnabled(false);
        }

        /**
         * Null info is ignored. Each call adds a new ThumbItem and raises the count by one.
         */
        public void addThumb(ImageInfo info) {
            if (info != null) {

                ThumbItem thumb = new ThumbItem(getContext());
                thumbViews.add(thumb);
                thumb.setInfo(info);
                countButton.setText(thumbViews.size() + "");
                setPreviewEnabled(true);
            }
        }

        /**
         * Also refreshes the count and enables preview whenever thumbViews exists.
         */
        public void setSendText(String text) {
            sendText = text;
            sendButton.setText(sendText);
            if (thumbViews != null) {
                countButton.setText(thumbViews.size() + "");
                setPreviewEnabled(true);
            } else {
                countButton.setText("0");
                setPreviewEnabled(false);
            }
        }

        /**
         * Enabled and disabled states use different text colours, so the button looks inactive
         * while it cannot be pressed.
         */
        public void setPreviewEnabled(boolean enabled) {
            if (enabled) {
                previewButton.setTextColor(0xff333333, 0xff666666);
                previewButton.setEnabled(true);
            } else {
                previewButton.setTextColor(0xffbbbbbb, 0xffbbbbbb);
                previewButton.setEnabled(false);
            }
        }

        /**
         * Only the first ThumbItem holding the same object, by identity, is removed. The count is
         * updated either way, and preview is disabled at zero.
         */
        public void removeThumb(ImageInfo info) {
            int num = thumbViews.size();
            for (int i = 0; i < num; i++) {
                ThumbItem item = thumbViews.get(i);
                if (item.getInfo() == info) {
                    thumbViews.remove(item);
                    break;
                }
            }
            countButton.setText(thumbViews.size() + "");
            if (thumbViews.size() == 0) {
                setPreviewEnabled(false);
            }
        }

        public void setPreviewVisible(boolean visible) {
            previewButton.setVisibility(visible?View.VISIBLE:View.GONE);
        }

        /**
         * Holds one chosen item and its thumbnail, with a remove button that deselects it.
         */
        class ThumbItem extends FrameLayout {
            public ImageButton removeButton;
            public ImageView thumbImage;
            public ImageStore.ImageInfo info;

            public ThumbItem(Context context) {
                super(context);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getRealPixel2(195), Utils.getRealPixel2(190));
                lp.gravity = Gravity.CENTER;
                RelativeLayout thumbContainer = new RelativeLayout(context);
                addView(thumbContainer, lp);

                RelativeLayout.LayoutParams frame_lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(172), Utils.getRealPixel2(172));
                FrameLayout thumbFrame = new FrameLayout(getContext());
                thumbFrame.setBackgroundResource(R.drawable.dw_photo_pick_sel_bg);
                frame_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                thumbFrame.setPadding(Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
                thumbContainer.addView(thumbFrame, frame_lp);

                FrameLayout.LayoutParams thumbImgLayout = new FrameLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
                thumbImage = new ImageView(context);
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbImgLayout.gravity = Gravity.CENTER;
                thumbFrame.addView(thumbImage, thumbImgLayout);

                RelativeLayout.LayoutParams remove_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                remove_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                remove_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                removeButton = new ImageButton(context);
                removeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                removeButton.setBackgroundDrawable(Utils.newSelector(context, R.drawable.dw_customize_choose_img_close_normal, R.drawable.dw_customize_choose_img_close_press));
                thumbContainer.addView(removeButton, remove_lp);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting to a Handler runs deselectImage after the current click has
                        // finished dispatching.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                deselectImage(info);
                            }
                        });

                    }
                });
            }

            public ImageStore.ImageInfo getInfo() {
                return info;
            }

            /**
             * The thumbnail is fetched from ImageStore when the info is set; null info clears the
             * image.
             */
            public void setInfo(ImageStore.ImageInfo info) {
                this.info = info;
                if (this.info != null) {
                    Bitmap bmp = ImageStore.getThumbnail(getContext(), this.info);
                    thumbImage.setImageBitmap(bmp);
                } else {
                    thumbImage.setImageBitmap(null);
                }
            }

        }
    }

    /**
     * A GroupItemView that lists folders. Its IPage methods do nothing, so back handling and
     * lifecycle calls stay with ChatPhotoPickerPage.
     */
    private class FolderListPage extends GroupItemView implements IPage {

        public FolderListPage(Context context) {
            super(context);
        }

        public FolderListPage(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FolderListPage(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * For DATA_TYPE_BOTH a group reuses the folder's own image list. For image or video it
         * builds a filtered list and skips folders left empty. Other data types produce no groups.
         */
        @Override
        public ArrayList<GroupItemView.GroupInfo> loadGroupsProc() {
            ArrayList<GroupItemView.GroupInfo> groups = new ArrayList<GroupItemView.GroupInfo>();
            ArrayList<ImageStore.FolderInfo> folders = ImageStore.getFolders(getContext());
            if (folders != null) {
                for (int i = 0, l = folders.size(); i < l; i++) {
                    if (dataType == DATA_TYPE_BOTH) {
                        GroupInfo info = new GroupInfo();
                        info.imgs = folders.get(i).imgs;
                        info.name = folders.get(i).folder;
                        groups.add(info);
                    } else if (dataType == DATA_TYPE_IMAGE) {
                        GroupInfo info = new GroupInfo();
                        info.name = folders.get(i).folder;
                        info.imgs.clear();
                        for (ImageStore.ImageInfo image : folders.get(i).imgs) {
                            if (!image.isVideo)
                                info.imgs.add(image);
                        }
                        if (info.imgs.size() > 0)
                            groups.add(info);
                    } else if (dataType == DATA_TYPE_VIDEO) {
                        GroupInfo info = new GroupInfo();
                        info.name = folders.get(i).folder;
                        info.imgs.clear();
                        for (ImageStore.ImageInfo image : folders.get(i).imgs) {
                            if (image.isVideo)
                                info.imgs.add(image);
                        }
                        if (info.imgs.size() > 0)
                            groups.add(info);
                    }
                }
            }
            return groups;
        }

        /**
         * Returning false lets ChatPhotoPickerPage take back navigation from its history.
         */
        @Override
        public boolean onBack() {
            return false;
        }

        @Override
        public Object callMethod(String method, Object... params) {
            return null;
        }

        @Override
        public void onClose() {
        }

        @Override
        public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onRestore() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    }
}
