/*
 * Builds a screen where the user scores and reviews one purchased work: a top bar with a back
 * arrow, a card with the work's cover, title and price, a star rating row with a score label, a
 * 50-character text box and a submit button. setInfo must run before submit, because the click
 * handler reads tradeInfo.creation.resource_id to build the request. Submitting shows a progress
 * dialog and sends the text, resource id and rating through RequestUtils.submitWorksComment.
 * responseListener then dismisses the dialog and toasts the server message; on success it goes
 * back and notifies the OnCommentListener. onClose stops cover downloads and unregisters
 * responseListener.
 */
package com.gardenix.lib.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.ProgressDialog;
import android.widget.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.TradeData;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.lib.R;

public class CommentPage extends BasePage {
    /**
     * Callback fired after a successful submission, once the page has already called
     * onBackPressed.
     */
    public interface OnCommentListener {
        void OnCommentListener();
    }

    private TextView priceView;
    private TextView titleView;
    private ImageView coverImage;

    /**
     * Set by setInfo; the submit path dereferences creation.resource_id from it, so it must be
     * non-null before the user can submit.
     */
    private TradeData.TradeInfo tradeInfo;

    private EditText commentInput;
    private TextView ratingText;
    /**
     * Its public mRating field is read directly at submit time, both for the zero check and as the
     * rating text sent to the server.
     */
    private StarBar starBar;
    private ImageView backButton;
    private TextView submitButton;
    /**
     * Created lazily on the first submit and reused for later submits.
     */
    private ProgressDialog progressDialog;

    private OnCommentListener commentListener;
    /**
     * Downloads the cover in setInfo; onClose stops any pending downloads.
     */
    private DnImg imageLoader = new DnImg();

    /**
     * One handler serves both the back arrow and the submit button, telling them apart by view
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                ((Activity) getContext()).onBackPressed();
            } else if (v == submitButton) {
                // The rating is checked before the text, and each failure shows a toast and
                // returns without a request. The text check trims, so whitespace-only input counts
                // as empty, but the untrimmed text is what gets sent.
                if (starBar.mRating <= 0) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getContext(), "请输入你的评价分数", 0).show();
                    return;
                } else if (commentInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "请输入你的评价内容", 0).show();
                    return;
                }

                // The dialog is shown before the request is sent and stays up until handleResponse
                // dismisses it.
                showProgressDialog("请稍后...");
                //提交作品评价
                RequestUtils.submitWorksComment(commentInput.getText().toString(), tradeInfo.creation.resource_id, starBar.mRating + "", responseListener);
            }
        }
    };

    /**
     * Passed with every submit request; onClose removes it from RequestUtils.
     */
    private OnResponseListener<Common> responseListener = new OnResponseListener<Common>() {
        @Override
        public void onCacheCallback(Common data) {
            // Cached results are ignored because handleCache is empty; only live responses close
            // the page.
            handleCache(data);
        }

        @Override
        public void onResponse(Common data, String msg, int tag) {
            handleResponse(data, msg, tag);
        }

        // Request state is ignored here; the progress dialog shown on submit covers the waiting
        // state.
        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {}

        void handleCache(Common data) {

        }

        // The dialog is dismissed on every reply. With null data, nothing else happens and the
        // page stays open, so the user can submit again.
        void handleResponse(Common data, String msg, int tag) {
            dismissProgressDialog();
            if (data != null) {
                Toast.makeText(getContext(), data.message, 0).show();
                // The page goes back before the listener is told, so the listener runs after the
                // page has left the screen.
                if (DataResult.isSuccess(data.result)) {
                    ((Activity) getContext()).onBackPressed();

                    if (commentListener != null)
                        commentListener.OnCommentListener();
                }
            }
        }
    };

    /**
     * The whole view tree is built here, so every view field is non-null once construction returns
     * and setInfo can be called straight away.
     */
    public CommentPage(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(0xfff7f7f9);

        // Theme colours with fallbacks. The general and pressed colours fill the submit button's
        // two states, and the text colour is used for the price.
        int generalColor = DynamicTheme.getTheme().getColor("generalColor", 0xfffec026);
        int generalPressColor = DynamicTheme.getTheme().getColor("generalPressColor", 0xfffed268);
        int generalTextColor = DynamicTheme.getTheme().getColor("generalTextColor", 0xfffe9920);

        RelativeLayout.LayoutParams lp;
        LinearLayout.LayoutParams llp;

        // The bar height comes from an integer resource scaled by getRealPixel2, like the other
        // sizes on this page.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TopBar titleBar = new TopBar(getContext());
        // A generated id is needed so bodyView can be placed BELOW the bar.
        titleBar.setId(Utils.generateViewId());
        addView(titleBar, lp);

        {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // This local holds the page heading and is separate from the titleView field, which is
            // created later in this method for the work's title.
            TextView titleView = new TextView(getContext());
            titleView.setText("评论");
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.dw_page_title_text_size));
            titleView.setTextColor(getResources().getColor(R.color.dw_page_title_color));
            titleBar.addView(titleView, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            backButton = new ImageView(getContext());
            backButton.setOnClickListener(clickListener);
            // A selector swaps between the normal and pressed back-arrow drawables.
            backButton.setBackground(Utils.newSelector(getContext(), R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press));
            titleBar.addView(backButton, lp);
        }

        // A vertical column that stacks, in order, the info card, a divider, the rating row, the
        // text box and the submit button.
        LinearLayout bodyView = new LinearLayout(getContext());
        bodyView.setOrientation(LinearLayout.VERTICAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, titleBar.getId());
        addView(bodyView, lp);
        {
            RelativeLayout orderInfoView = new RelativeLayout(getContext());
            orderInfoView.setBackgroundColor(getContext().getResources().getColor(R.color.dw_white));
            // The same page-margin value pads all four sides of the card.
            orderInfoView.setPadding((int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)));
            bodyView.addView(orderInfoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            {

                coverImage = new ImageView(getContext());
                coverImage.setBackgroundResource(R.drawable.dw_default_image_bg);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Fixed ids are required because the title and price RelativeLayout rules refer to
                // the cover and title by id.
                coverImage.setId(R.id.comment_cover);

                // A 150-unit square; setInfo asks the loader for the same 150 size.
                lp = new LayoutParams((int) Utils.getRealPixel2(150), (int) Utils.getRealPixel2(150));
                orderInfoView.addView(coverImage, lp);

                titleView = new TextView(getContext());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                titleView.setTextColor(0xff333333);
                // Long titles wrap to two lines, then end with an ellipsis.
                titleView.setMaxLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setId(R.id.comment_name);

                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins((int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(5), 0, 0);
                lp.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
                orderInfoView.addView(titleView, lp);

                priceView = new TextView(getContext());
                priceView.setTextColor(generalTextColor);
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                priceView.setId(R.id.comment_price);

                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = (int) Utils.getRealPixel2(5);
                // The price sits at the cover's bottom edge, raised by the 5-unit margin. It
                // starts at the title's left edge, so the title and price form one column beside
                // the cover.
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, coverImage.getId());
                lp.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
                lp.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
                orderInfoView.addView(priceView, lp);
            }

            View divider = new View(getContext());
            divider.setBackgroundColor(0xffebebeb);
            bodyView.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(1)));
        }
        //总体评价
        RelativeLayout rateView = new RelativeLayout(getContext());
        rateView.setBackgroundColor(getContext().getResources().getColor(R.color.dw_white));
        rateView.setPadding((int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), 0, (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), 0);
        LinearLayout.LayoutParams llp1;
        // The row has a fixed height of 100 units, and every child is vertically centred within
        // it.
        llp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(100));
        bodyView.addView(rateView, llp1);
        {
            TextView rateText = new TextView(getContext());
            rateText.setTextColor(0xff333333);
            rateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            rateText.setText("总体评价:");
            // Gives the star bar an id to anchor RIGHT_OF.
            rateText.setId(R.id.comment_appraise_title);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            rateView.addView(rateText, lp);

            starBar = new StarBar(getContext());
            // Max 5 with an initial 5, so the page opens at full score, matching the "5分" label
            // set below. The submit zero check fails only if the user lowers the rating to 0.
            starBar.setMax(5);
            starBar.setRateInit(5);
            starBar.setTouch(true);
            starBar.setStarW((int) Utils.getRealPixel2(40));
            starBar.setStarH((int) Utils.getRealPixel2(40));
            // Drawn after the count, initial value and star size are set, so the stars use those
            // values.
            starBar.drawStar();
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, rateText.getId());
            lp.leftMargin = (int) Utils.getRealPixel2(40);
            rateView.addView(starBar, lp);

            // The listener is registered before ratingText is constructed. It only reads the field
            // when the rating changes, by which time ratingText has been assigned. The label shows
            // the whole-number part, so 3.5 gives "3分".
            starBar.setOnStarChooseListener(new StarBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(float ratingCount) {
                    ratingText.setText(((int)ratingCount) + "分");
                }
            });

            ratingText = new TextView(getContext());
            ratingText.setTextColor(0xff999999);
            ratingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            ratingText.setText("5分");

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rateView.addView(ratingText, lp);
        }

        // A multi-line review box pinned to the top, with its default background replaced by
        // white.
        commentInput = new EditText(getContext());
        commentInput.setTextColor(0xff333333);
        commentInput.setHintTextColor(0xffaaaaaa);
        commentInput.setHint("你的评价对Ta更大的鼓励哦~");
        commentInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        commentInput.setMinHeight((int) Utils.getRealPixel2(300));
        commentInput.setBackgroundDrawable(null);
        commentInput.setGravity(Gravity.TOP);
        commentInput.setPadding((int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)));
        commentInput.setBackgroundColor(Color.WHITE);
        commentInput.setMaxEms(50);
        // The LengthFilter caps input at 50 characters; setMaxEms only limits the measured width.
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(300));
        llp.topMargin = (int) Utils.getRealPixel2(20);
        bodyView.addView(commentInput, llp);

        {
            // A corner radius as large as the screen width gives the 90-unit-tall button fully
            // rounded ends; drawableH repeats it in the pressed colour.
            GradientDrawable drawableN = new GradientDrawable();
            drawableN.setCornerRadius(Utils.getScreenW());
            drawableN.setColor(generalColor);

            GradientDrawable drawableH = new GradientDrawable();
            drawableH.setCornerRadius(Utils.getScreenW());
            drawableH.setColor(generalPressColor);

            submitButton = new TextView(getContext());
            // The selector swaps between drawableN and drawableH when pressed.
            submitButton.setBackgroundDrawable(Utils.newSelector(drawableN, drawableH));
            submitButton.setText("提交");
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            submitButton.setTextColor(0xffffffff);
            submitButton.setGravity(Gravity.CENTER);
            submitButton.setOnClickListener(clickListener);
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(90));
            // The button has 80-unit side margins and sits 50 units below the text box.
            llp.setMargins((int) Utils.getRealPixel2(80), (int) Utils.getRealPixel2(50), (int) Utils.getRealPixel2(80), 0);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            bodyView.addView(submitButton, llp);
        }
    }

    /**
     * The message is applied only when the dialog is first created; later calls reuse that dialog
     * and ignore their argument.
     */
    private void showProgressDialog(String message) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            if(message != null)
                progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    /**
     * Safe to call before any submit, since it checks both that the dialog exists and that it is
     * showing.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Downloads are stopped and the response listener is detached before the base page closes.
     */
    @Override
    public void onClose() {
        imageLoader.stopAll();
        RequestUtils.removeOnResponseListener(responseListener);
        super.onClose();
    }

    /**
     * Stores info for the submit path. Title and price are filled only when non-null, and the
     * whole display is skipped when creation is null.
     */
    public void setInfo(final TradeData.TradeInfo info) {
        tradeInfo = info;

        if(info.creation != null) {
            if(info.creation.title != null) {
                titleView.setText(info.creation.title);
            }

            if(info.creation.price_str != null) {
                priceView.setText(info.creation.price_str);
            }

            // resource_type is dereferenced, so it must be non-null whenever creation is present.
            // Images, videos, files and voice items get a cover download; any other type shows the
            // default image.
            if(info.creation.resource_type.equals("image") || info.creation.resource_type.equals("video") || info.creation.resource_type.equals("file") || info.creation.resource_type.equals("voice")) {
                if(info.creation.cover != null && !info.creation.cover.isEmpty()) {
                    // The request uses the same 150 size as the cover view.
                    imageLoader.dnImg(info.creation.cover, (int) Utils.getRealPixel2(150), new DnImg.OnDnImgListener() {
                        @Override
                        public void onFinish(String taskid, String path, Bitmap bitmap) {
                            // The bitmap is applied only when the task id is null or equals this
                            // cover URL, so results for other URLs are ignored.
                            if (taskid == null || taskid.equals(info.creation.cover)) {
                                coverImage.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onProgress(String taskid, int progress, int total) {
                            // While the download runs, a placeholder is shown: audio artwork for
                            // voice items and the default image for the rest.
                            if(info.creation.resource_type.equals("voice"))
                                coverImage.setImageResource(R.drawable.dw_order_audio_default_big);
                            else
                                coverImage.setImageResource(R.drawable.dw_default_image_bg);
                        }
                    });
                } else {
                    // With no cover URL, the same type-based placeholder is shown instead of
                    // downloading.
                    if(info.creation.resource_type.equals("voice"))
                        coverImage.setImageResource(R.drawable.dw_order_audio_default_big);
                    else
                        coverImage.setImageResource(R.drawable.dw_default_image_bg);
                }
            } else {
                coverImage.setImageResource(R.drawable.dw_default_image_bg);
            }
        }
    }

    /**
     * A single listener is kept; each call replaces the previous one.
     */
    public void setOnCommentListener(OnCommentListener l) {
        commentListener = l;
    }
}
