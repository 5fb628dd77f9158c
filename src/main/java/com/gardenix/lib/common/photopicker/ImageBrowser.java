/*
 * A full-screen image preview page: a black background holds an ImageViewer, with a translucent
 * top bar (back, page counter, select toggle) and bottom bar (send-original toggle, selected
 * count, send) laid over it. The caller supplies images through setImages, and the viewer reports
 * loading through its load listener and page changes through its switch listener. Both listeners
 * update the bars and the shared currentInfo. One click listener routes every bar button, and it
 * changes the current image's selected and isSelOriginal flags in place. A second click listener,
 * on the image, shows and hides the bars.
 */
package com.gardenix.lib.common.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.lib.ctrls.ImageButton;
import android.widget.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageBrowser extends BasePage {

    /**
     * Does the paging, loading and bitmap work; the getters below pass straight through to it.
     */
    private ImageViewer imageViewer;

    private LinearLayout loadingLayout;
    private ProgressBar loadingProgress;
    private TextView pageCounter;
    private TopBar topBar;
    private TextView loadingStatus;
    private RelativeLayout bottomBar;

    private ImageButton backButton;
    private ImageView selectButton;
    private TextView sendButton;

    private TextView cameraSendButton;
    private OnSendClickListener sendClickListener;
    private OnChooseChangeListener chooseChangeListener;

    private LinearLayout originalToggleLayout;
    private ImageView originalIcon;
    private TextView originalSizeText;
    private TextView selectedCountText;

    /**
     * The image shown now; setImages and the switch listener set it, and the select and
     * send-original clicks read and change it.
     */
    private ImageStore.ImageInfo currentInfo;

    /**
     * Length of the last array given to setImages; the switch listener uses it both for the page
     * counter and to skip updates when there is one image or none.
     */
    private int imageCount = 0;

    /**
     * Set by setBtnBarVisible and read by barToggleListener, so a hidden bottom bar stays hidden
     * when the image is tapped.
     */
    private boolean btnBarVisible = true;

    /**
     * Most images the select button may mark; -1 means no limit.
     */
    private int maxChooseSize = -1;

    GradientDrawable normalBackground, pressedBackground;

    public ImageBrowser(Context context) {
        super(context);
        initViews(context);
    }

    public ImageBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ImageBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Builds the size suffix for the send-original label, or an empty string when size is 1024
     * bytes or less. Below 1 MiB it uses whole KiB by integer division, so 1536 gives " (1K)". An
     * exact multiple of 1 MiB appends the raw double, so 2097152 gives " (2.0M)". Anything else is
     * formatted to at most two decimals, so 1572864 gives " (1.5M)".
     */
    private String getSizeText(long size) {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        StringBuilder s = new StringBuilder();
        if (size > 1024 && size < 1024 * 1024) {
            long fileSize = size / 1024;
            s.append(" (").append(fileSize).append("K").append(")");
        } else if (size >= 1024 * 1024) {
            double fileSize = size / (1024.0 * 1024.0);
            if (size % (1024 * 1024) == 0) {
                s.append(" (").append(fileSize).append("M").append(")");
            } else {
                s.append(" (").append(decimalFormat.format(fileSize)).append("M").append(")");

            }
        }
        return s.toString();
    }

    private void initViews(Context context) {

        setBackgroundColor(0xff000000);

        // Views are added in z-order: the viewer first, then the bars and the loading overlay on
        // top of it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageViewer = new ImageViewer(context);
        // Tapping the image shows or hides the bars through barToggleListener.
        imageViewer.setOnClickListener(barToggleListener);
        addView(imageViewer, params);

        imageViewer.showNoMoreTips(false);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new TopBar(context);
        topBar.setId(Utils.generateViewId());
        topBar.showLine(false);
        topBar.setBackgroundColor(0x66333333);
        // The bar gets the shared button listener so taps on its empty area are consumed by a
        // branch that does nothing, rather than falling through to the viewer and toggling the
        // bars.
        topBar.setOnClickListener(buttonClickListener);
        addView(topBar, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal, R.drawable.dw_resourcedetail_back_press);
        backButton.setOnClickListener(buttonClickListener);
        topBar.addView(backButton, params);

        params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(44), Utils.getRealPixel2(44));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = Utils.getRealPixel2(30);
        selectButton = new ImageView(context);
        selectButton.setBackgroundResource(R.drawable.dw_chatpage_image_selected);
        selectButton.setOnClickListener(buttonClickListener);
        topBar.addView(selectButton, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = Utils.getRealPixel2(15);
        pageCounter = new TextView(context);
        pageCounter.setText("");
        pageCounter.setTextColor(0xffffffff);
        pageCounter.setTextSize(18);
        topBar.addView(pageCounter, params);

        // The bottom bar's height and the margins use getRealPixel2, the same scaling used for the
        // other sizes here.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0x66333333);
        // Same reason as the top bar: taps on the empty bar are taken and ignored.
        bottomBar.setOnClickListener(buttonClickListener);
        addView(bottomBar, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        originalToggleLayout = new LinearLayout(context);
        originalToggleLayout.setGravity(Gravity.CENTER_VERTICAL);
        originalToggleLayout.setOnClickListener(buttonClickListener);
        bottomBar.addView(originalToggleLayout, params);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Utils.getRealPixel2(32), Utils.getRealPixel2(32));
        ll.leftMargin = Utils.getRealPixel2(30);
        originalIcon = new ImageView(context);
        originalIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        originalIcon.setImageResource(R.drawable.dw_chatpage_original_image_unselected);
        originalToggleLayout.addView(originalIcon, ll);

        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.leftMargin = Utils.getRealPixel2(19);
        originalSizeText = new TextView(context);
        originalSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        originalSizeText.setTextColor(0xffffffff);
        originalSizeText.setText("发送原图");
        originalToggleLayout.addView(originalSizeText, ll);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = Utils.getRealPixel2(28);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.addView(layout, params);

        // A rounded fill shared by the count badge and by the camera send button that
        // showCameraBar makes.
        normalBackground = new GradientDrawable();
        normalBackground.setColor(0xfffebf27);
        normalBackground.setCornerRadius(Utils.getRealPixel2(90));

        ll = new LinearLayout.LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));
        selectedCountText = new TextView(context);
        selectedCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        selectedCountText.setBackground(normalBackground);
        selectedCountText.setText("0");
        selectedCountText.setTextColor(0xffffffff);
        selectedCountText.setGravity(Gravity.CENTER);
        layout.addView(selectedCountText, ll);

        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.leftMargin = Utils.getRealPixel2(15);
        sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(0xfffebf27);
        layout.addView(sendButton, ll);
        sendButton.setOnClickListener(buttonClickListener);

        // The bottom bar starts hidden; setBtnBarVisible or showCameraBar reveals it.
        bottomBar.setVisibility(GONE);


        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout = new LinearLayout(context);
        addView(loadingLayout, params);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setVisibility(View.GONE);

        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        loadingProgress = new ProgressBar(context);
        loadingLayout.addView(loadingProgress, ll);

        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        loadingStatus = new TextView(context);
        loadingStatus.setTextColor(0xffff0052);
        loadingStatus.setTextSize(12f);
        loadingLayout.addView(loadingStatus, ll);
        loadingStatus.setVisibility(View.GONE);

        imageViewer.setLoadListener(new ImageViewer.OnLoadListener() {

            @Override
            public void onStart(ImageInfo info) {
                loadingLayout.setVisibility(VISIBLE);
                loadingProgress.setVisibility(VISIBLE);

                if (info != null && !new File(info.image).exists()) {
                    loadingStatus.setVisibility(View.VISIBLE);
                    loadingStatus.setText("图片下载中...");
                } else {
                    loadingStatus.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEnd(ImageInfo info, boolean success) {
                if (info != null && !success) {
                    loadingProgress.setVisibility(View.GONE);
                    loadingStatus.setVisibility(View.VISIBLE);
                    if (info.image.startsWith("http")) {
                        loadingStatus.setText("图片下载失败！");
                    } else {
                        loadingStatus.setText("图片已删除！");
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgress(int progress, int total) {
                String sizeText = "";
                if (total > 1024) {
                    sizeText = "" + (progress / 1024) + "KB" + "/" + (total / 1024) + "KB";
                } else {
                    sizeText = "" + progress + "B" + "/" + total + "B";
                }
                loadingStatus.setVisibility(View.VISIBLE);
                loadingStatus.setText("图片下载中..." + sizeText);
            }

        });

        imageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {
            @Override
            public void onSwitch(ImageInfo info, int sel) {
                if (imageCount > 1) {
                    currentInfo = info;
                    pageCounter.setText(sel + 1 + "/" + imageCount);
                    selectButton.setBackgroundResource(info.selected ? R.drawable.dw_chatpage_image_selected : R.drawable.dw_chatpage_image_unselected);
                    originalIcon.setImageResource(info.isSelOriginal ? R.drawable.dw_chatpage_original_image_selected : R.drawable.dw_chatpage_original_image_unselected);
                    originalSizeText.setText(info.isSelOriginal ? "发送原图" + getSizeText(currentInfo.fileSize) : "发送原图");
                }
            }

        });

    }

    public Bitmap getCurBitmap() {
        return imageViewer.getCurBitmap();
    }

    public int getCurSel() {
        return imageViewer.getCurSel();
    }

    public ArrayList<ImageInfo> getImages() {
        return imageViewer.getImages();
    }

    public int getImagesSize() {
        return imageViewer.getImages().size();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void onClose() {
        // The viewer is cleared after the base page's close handling.
        super.onClose();
        imageViewer.clear();
    }

    /**
     * Also records the choice so barToggleListener respects it later.
     */
    public void setBtnBarVisible(boolean visible) {
        btnBarVisible = visible;

        if (visible) {
            bottomBar.setVisibility(VISIBLE);
        } else {
            bottomBar.setVisibility(GONE);
        }
    }

    public void setCurBitmap(Bitmap bmp) {
        imageViewer.setCurBitmap(bmp);
    }

    /**
     * images must not be null, and sel must be a valid index whenever the array is non-empty,
     * because images[sel] is read directly. The viewer gets the images before setSel so the index
     * refers to the new list. The badge shows ImageStore.getSelCount(); only when that is zero
     * does it fall back to counting selected flags in the passed array. The send-original state is
     * shown only when the current image has a positive file size.
     */
    public void setImages(ImageInfo[] images, int sel) {
        if (images.length > 0) {
            currentInfo = images[sel];
            pageCounter.setVisibility(View.VISIBLE);
            pageCounter.setText(sel + 1 + "/" + images.length);
        } else {
            pageCounter.setVisibility(View.GONE);
        }
        imageCount = images.length;
        imageViewer.setImages(images);
        imageViewer.setSel(sel);
        sendButton.setText("发送");
        selectedCountText.setText("" + ImageStore.getSelCount());
        if (currentInfo != null && currentInfo.fileSize > 0) {
            if (currentInfo.isSelOriginal) {
                originalSizeText.setText("发送原图" + getSizeText(currentInfo.fileSize));
                originalIcon.setImageResource(R.drawable.dw_chatpage_original_image_selected);
            } else {
                originalSizeText.setText("发送原图");
                originalIcon.setImageResource(R.drawable.dw_chatpage_original_image_unselected);
            }
        } else {
            originalSizeText.setText("发送原图");
            originalIcon.setImageResource(R.drawable.dw_chatpage_original_image_unselected);
        }
        if (ImageStore.getSelCount() == 0) {
            int count = 0;
            for (ImageInfo imageInfo : images) {
                if (imageInfo.selected) {
                    count++;
                }
            }
            sendButton.setText("发送");
            selectedCountText.setText("" + count);
        }
    }

    /**
     * Stores the select limit checked in the select branch of buttonClickListener; -1 turns the
     * check off.
     */
    public void setMaxChoosePreSize(int size) {
        maxChooseSize = size;
    }

    public void setOnChooseChangeListener(OnChooseChangeListener l) {
        chooseChangeListener = l;
    }

    public void setOnSendClickListener(OnSendClickListener l) {
        sendClickListener = l;
    }

    /**
     * Camera mode hides the send button, select button and page counter, and adds a separate send
     * button that goes through the same listener. It shows the bottom bar directly, whatever
     * btnBarVisible holds.
     */
    public void showCameraBar() {
        sendButton.setVisibility(View.GONE);
        selectButton.setVisibility(View.GONE);
        pageCounter.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(60));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = Utils.getRealPixel2(30);
        cameraSendButton = new TextView(getContext());
        cameraSendButton.setText("发送");
        cameraSendButton.setTextSize(15f);
        cameraSendButton.setGravity(Gravity.CENTER);
        cameraSendButton.setTextColor(0xffffffff);
        cameraSendButton.setBackgroundDrawable(Utils.newSelector(normalBackground, pressedBackground));
        bottomBar.addView(cameraSendButton, params);
        cameraSendButton.setOnClickListener(buttonClickListener);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Routes every bar click by comparing the clicked view with the stored fields; views that
     * match no branch, such as the bars themselves, are ignored.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {

        // Counts selected flags only among the viewer's images, not ImageStore's count.
        private int countSelected() {
            int result = 0;
            for (ImageInfo info : imageViewer.getImages()) {
                if (info.selected) {
                    result++;
                }
            }
            return result;
        }

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                ((Activity) getContext()).onBackPressed();
            } else if (v == sendButton || v == cameraSendButton) {
                if (sendClickListener != null) {
                    sendClickListener.OnSendClick();
                }
            } else if (v == selectButton) {
                if (currentInfo != null) {
                    // The limit only blocks selecting: deselecting an already selected image
                    // always goes through. For example, with a limit of 9 and 9 images selected,
                    // tapping an unselected image shows a toast and returns without change.
                    if (maxChooseSize != -1 && countSelected() >= maxChooseSize && !currentInfo.selected) {
                        Toast.makeText(getContext(), "最多可选择" + maxChooseSize + "张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The flag is flipped on the shared ImageInfo, so the viewer and any listener
                    // see the same object.
                    currentInfo.selected = !currentInfo.selected;
                    selectButton.setBackgroundResource(currentInfo.selected ? R.drawable.dw_chatpage_image_selected : R.drawable.dw_chatpage_image_unselected);
                    if (chooseChangeListener != null) {
                        // The listener gets a one-element array holding the image that changed.
                        chooseChangeListener.OnOnChooseChange(new ImageInfo[]{currentInfo});
                    }
                    //当选中数小于1 且 当前图片未选中的话，发送按钮置灰
                    if (ImageStore.getSelCount() < 1 && !currentInfo.selected) {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(0xfffed268);
                    } else {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(0xfffebf27);
                    }
                    // The badge prefers ImageStore's count and falls back to counting the viewer's
                    // images when the store reports none, the same rule setImages uses.
                    if (ImageStore.getSelCount() > 0) {
                        sendButton.setText("发送");
                        selectedCountText.setText("" + ImageStore.getSelCount());
                    } else {
                        int selCount = 0;
                        ArrayList<ImageInfo> images = imageViewer.getImages();
                        if (images != null) {
                            for (ImageInfo imageInfo : images) {
                                if (imageInfo.selected) {
                                    selCount++;
                                }
                            }
                        }
                        sendButton.setText("发送");
                        selectedCountText.setText("" + selCount);
                    }
                }
            } else if (v == originalToggleLayout) {
                // Flips the send-original flag of the current image and refreshes the icon and
                // size text.
                if (currentInfo != null) {
                    currentInfo.isSelOriginal = !currentInfo.isSelOriginal;
                    if (currentInfo.isSelOriginal) {
                        originalIcon.setImageResource(R.drawable.dw_chatpage_original_image_selected);
                        originalSizeText.setText("发送原图" + getSizeText(currentInfo.fileSize));
                        //当选中原图时，选中按钮自动选中
                        if (!currentInfo.selected) {
                            // performClick runs the select branch above, including its limit
                            // check, so the image becomes selected only if the limit allows.
                            selectButton.performClick();
                        }
                    } else {
                        originalIcon.setImageResource(R.drawable.dw_chatpage_original_image_unselected);
                        originalSizeText.setText("发送原图");
                    }
                }
            }
        }

    };

    /**
     * Flips the top bar each time. The bottom bar is shown only when it was hidden and
     * btnBarVisible is true; in every other case it is hidden.
     */
    private OnClickListener barToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (topBar.getVisibility() == GONE) {
                topBar.setVisibility(VISIBLE);
            } else {
                topBar.setVisibility(GONE);
            }
            if (bottomBar.getVisibility() == GONE && btnBarVisible) {
                bottomBar.setVisibility(VISIBLE);
            } else {
                bottomBar.setVisibility(GONE);
            }
        }

    };

    /**
     * Called when the send button or the camera send button is clicked.
     */
    public interface OnSendClickListener {
        public void OnSendClick();
    }


    /**
     * Receives the images whose selected flag the select button just flipped.
     */
    public interface OnChooseChangeListener {
        public void OnOnChooseChange(ImageInfo[] images);
    }

    public interface BtnEventListener {
        public void onShare(String path);

        public void onBeautify(String path);
    }

}
