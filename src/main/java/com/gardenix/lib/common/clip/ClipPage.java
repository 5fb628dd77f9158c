/*
 * Shows a picked image full screen so the user can pan and zoom it inside a round or rectangular
 * crop area, then hands the cropped bitmap to a listener. After construction the caller must call
 * setRoundImage, setRectangleImage or setImage, which builds the clip view, a translucent top bar
 * with a title and back button, and a bottom bar with a confirm button, and then starts loading
 * the file. A spinner shows and confirm stays disabled until the clip view reports onFinished. If
 * the clip view reports onBitmapInvalid instead, the listener gets null and the page closes itself
 * as a popup.
 */
package com.gardenix.lib.common.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

public class ClipPage extends BasePage implements View.OnClickListener, ClipView.OnLoadFinished {

    /**
     * onClipComplete receives the cropped bitmap, or null when the source image could not be used;
     * onCancel fires from onBack while a listener is still set.
     */
    public static interface OnClipListener {
        void onClipComplete(Bitmap bitmap);
        void onCancel();
    }

    private ClipView clipView;
    private Context context;
    private OnClipListener clipListener;
    /**
     * Pixel width of the bitmap built on confirm. The round view makes it square, and the
     * rectangle view makes the height outputSize / aspectRatio. It stays 0 until a set*Image call.
     */
    private int outputSize;
    private ProgressBar progressBar;
    private RelativeLayout bottomBar;
    private ImageButton backButton;
    private TextView confirmButton;
    private TextView titleText;
    private TopBar topBar;

    public ClipPage(Context context) {
        super(context);
        this.context = context;
        setupBackground();
    }

    public ClipPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupBackground();
    }

    public ClipPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupBackground();
    }

    private void setupBackground() {
        setBackgroundColor(0xff000000);

    }

    /**
     * The clip view is added first so that the bars added afterwards draw above it. The page
     * registers itself to get the load callbacks.
     */
    private void addRectangleView(float aspectRatio) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        clipView = new ClipRectangleView(context, aspectRatio);
        addView(clipView, params);
        clipView.setOnBitmapLoadFinishedListener(this);

        addTopBar();
        addBottomBar();
    }

    private void addTopBar() {
        // The bar height comes from the dw_topbar_height integer resource, passed through
        // Utils.getRealPixel2.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new TopBar(getContext());
        topBar.setId(Utils.generateViewId());
        topBar.setBackgroundColor(0x66000000);
        addView(topBar, params);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setTextColor(0xffffffff);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleText.setText("移动和缩放");
        topBar.addView(titleText, titleParams);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        backButton.setOnClickListener(this);
        topBar.addView(backButton, backParams);
    }

    /**
     * Same sequence as addRectangleView, but with the round clip view.
     */
    private void addRoundView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        clipView = new ClipRoundView(context);
        addView(clipView, params);
        clipView.setOnBitmapLoadFinishedListener(this);

        addTopBar();
        addBottomBar();
    }

    private void addBottomBar() {
        bottomBar = new RelativeLayout(context);
        bottomBar.setGravity(Gravity.RIGHT);
        bottomBar.setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomBar, params);

        params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(130), Utils.getRealPixel2(60));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = Utils.getRealPixel2(20);
        confirmButton = new TextView(context);
        confirmButton.setOnClickListener(this);
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmButton.setText("确定");
        confirmButton.setBackgroundDrawable(Utils.newSelector(
                Utils.getGradientDrawable(0xfffebf27, Utils.getRealPixel2(5)),
                Utils.getGradientDrawable(0xfffed268, Utils.getRealPixel2(5))
        ));
        confirmButton.setGravity(Gravity.CENTER);
        // Disabled until onFinished, so no crop is attempted before the bitmap has loaded.
        confirmButton.setEnabled(false);
        bottomBar.addView(confirmButton, params);

        // The spinner is added to the page itself, not the bottom bar, so it sits centred over the
        // clip view until onFinished or onBitmapInvalid hides it.
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(context);
        addView(progressBar, params);
    }

    /**
     * Despite the name, this keeps only one listener: each call replaces the previous one, and
     * null clears it.
     */
    public void addOnClipListener(OnClipListener listener) {
        clipListener = listener;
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

    /**
     * No onCancel fires after a confirmed clip, because onClick clears the listener.
     */
    @Override
    public boolean onBack() {
        if (clipListener != null) {
            clipListener.onCancel();
        }
        return false;
    }

    /**
     * Reports null rather than onCancel. The page then closes itself through Main, so it is
     * expected to be shown as a popup page.
     */
    @Override
    public void onBitmapInvalid() {
        progressBar.setVisibility(GONE);
        if (clipListener != null) {
            clipListener.onClipComplete(null);
        }
        Main.getInstance().closePopupPage(this);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            // Disabled first so a second tap cannot build another image from a source bitmap that
            // is about to be recycled.
            confirmButton.setEnabled(false);
            Bitmap bitmap = clipView.createImage(outputSize);
            if (clipListener != null) {
                clipListener.onClipComplete(bitmap);
                // Clearing the listener means onClipComplete fires at most once, and a later
                // onBack sends no onCancel.
                clipListener = null;
            }
            // Must come after createImage, which draws from the source bitmap.
            clipView.recycleBitmap();
        } else if (view == backButton) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public void onFinished() {
        progressBar.setVisibility(GONE);
        confirmButton.setEnabled(true);
    }

    @Override
    public void onRestore() {

    }

    /**
     * Defaults to the round crop.
     */
    public void setImage(String filePath, int outputSize) {
        setRoundImage(filePath, outputSize);
    }

    /**
     * The view must be built before setImage because clipView is created there. For example,
     * aspectRatio 1.5 with outputSize 600 yields a 600×400 result.
     */
    public void setRectangleImage(String filePath, float aspectRatio, int outputSize) {
        addRectangleView(aspectRatio);
        clipView.setImage(filePath);
        this.outputSize = outputSize;
    }

    public void setRoundImage(String filePath, int outputSize) {
        addRoundView();
        clipView.setImage(filePath);
        this.outputSize = outputSize;
    }
}
