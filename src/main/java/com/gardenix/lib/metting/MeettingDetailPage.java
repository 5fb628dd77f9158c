/*
 * Builds and drives a detail page for one meeting or a series of meetings, with every view laid
 * out in code by the constructors. setParams or setShareId starts a load through
 * RequestUtils.getMettingInfo, and meetingInfoListener passes the parsed MettingInfoData to
 * setInfo, which fills the views and stores it in the meeting field. Most click handlers read that
 * shared field, so they act on whatever the last successful load delivered. The signup button goes
 * through clickListener to the login page, to one of two bottom sheets (ComboSheet to choose and
 * price unjoined sessions, JoinSheet to list joined ones), or to requestJoin, whose listener
 * reloads the page when the operation reports success. Scrolling fades the header from transparent
 * to white, and an event listener registered at construction and removed in onClose reloads the
 * page after login or payment.
 */
package com.gardenix.lib.metting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.common.mqttchat.GroupManager;
import com.gardenix.lib.common.richtextview.RichTextView;
import com.gardenix.lib.common.statistics.ThirdPartyStat;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.LineEdgingButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.ViewPagerIndicator;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.framework.module.PageLoader;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.MeetingOpData;
import com.gardenix.lib.request.bean.MettingInfoData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.AnimationHelper;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeettingDetailPage extends BasePage {
    /**
     * pageStatusTips covers the whole page while it loads, fails or has no content, and its
     * visibility toggles the rest of the layout. loadingStatusTips only shows progress while a
     * join request is running.
     */
    private StatusTips pageStatusTips, loadingStatusTips;
    private RichTextView contentText;
    private TextView meetingTitle, pricePrefix, priceText, hostName, startTimeText, addressText, joinCountText, cheapTag;
    private LineEdgingButton signupButton;
    private RoundedImageView hostAvatar;
    private ImageView coverImage;
    private RelativeLayout headerBar, titleBar, coverContainer;
    private ImageButton headerBackButton, titleBackButton, headerShareButton;
    /**
     * Kept so that a retry, refresh or payment event can repeat the same request. Either may be
     * null; setParams starts a load when at least one of them is present.
     */
    private String shareId, comboId;
    /**
     * Stays null until setInfo accepts a successful result. The share, signup and avatar handlers
     * and both sheets read it without a null check, so they depend on a load having finished
     * first.
     */
    private MettingInfoData meeting;
    /**
     * One loader shared by the page and by every series, related and avatar item it creates.
     */
    private DnImg imageLoader = new DnImg();
    private TextView headerTitle;
    private View headerDivider, headerShade;
    private ViewPagerIndicator tabIndicator;
    private LinearLayout introSection, timeRow, seriesList, contentLayout;
    private LinearLayout addressRow;
    private View timeDivider;
    private ScrollView mainScroll;
    private AvatarRow joinAvatars;
    private ComboSheet comboSheet;
    private JoinSheet joinSheet;
    private View bottomBar;
    private ProgressDialog progressDialog;
    private LinearLayout relatedSection, relatedList;

    /**
     * Handler for follow responses. On success it flips meeting.user.is_follow and closes the
     * progress dialog opened through showProgress.
     */
    private FollowListener followListener = new FollowListener();

    /**
     * Every constructor ends in initViews, so the full view tree and the event listener exist as
     * soon as the page is built.
     */
    public MeettingDetailPage(Context context) {
        super(context);
        initViews(context);
    }

    public MeettingDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MeettingDetailPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the fixed bottom bar: a 12-unit shadow strip on top, then a 98-unit white row that
     * holds the price column on the left and the signup button filling the rest. The caller gives
     * it a 110-unit slot, which is exactly these two heights added together.
     */
    private View buildSignupBar() {
        RelativeLayout grid = new RelativeLayout(getContext());
        // The top margin pushes the white row below the shadow, so the shadow strip added later at
        // the top of the same RelativeLayout sits over the page content rather than over the row.
        RelativeLayout.LayoutParams gridLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        gridLP.topMargin = Utils.getRealPixel2(12);

        LinearLayout content = new LinearLayout(getContext());
        grid.addView(content, gridLP);
        content.setBackgroundColor(Color.WHITE);

        // Very faint black gradient, drawn bottom to top, so it darkens the edge right next to the
        // white row and fades out upward.
        RelativeLayout.LayoutParams shadowLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(12));

        View shadow = new LinearLayout(getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{0x05000000, 0x00000000});
        drawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadow.setBackground(drawable);

        grid.addView(shadow, shadowLP);

        // Fixed 320-unit width, so the button's MATCH_PARENT width takes whatever remains of the
        // row.
        LinearLayout.LayoutParams priceLayoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(320), LayoutParams.WRAP_CONTENT);
        priceLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        priceLayoutParams.leftMargin = Utils.getRealPixel2(30);

        LinearLayout priceLayout = new LinearLayout(getContext());
        priceLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(priceLayout, priceLayoutParams);

        LinearLayout.LayoutParams priceTextLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout innerPriceLayout = new LinearLayout(getContext());
        priceLayout.addView(innerPriceLayout, priceTextLinearLayoutParams);

        // Prefix and amount are both bottom-aligned in a horizontal row so the 13 dp currency sign
        // sits on the baseline of the 18 dp amount.
        LinearLayout.LayoutParams specialLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        specialLayout.gravity = Gravity.BOTTOM;
        specialLayout.bottomMargin = Utils.getRealPixel2(1);
        pricePrefix = new TextView(getContext());
        pricePrefix.setText("￥");
        pricePrefix.setTextColor(DynamicTheme.getTheme().getColor("generalTextColor", 0xFFFF9920));
        pricePrefix.getPaint().setFakeBoldText(true);
        pricePrefix.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        innerPriceLayout.addView(pricePrefix, specialLayout);

        LinearLayout.LayoutParams priceTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceTextLayoutParams.gravity = Gravity.BOTTOM;
        priceText = new TextView(getContext());
        priceText.setTextColor(DynamicTheme.getTheme().getColor("generalTextColor", 0xFFFF9920));
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        innerPriceLayout.addView(priceText, priceTextLayoutParams);


        // Discount line under the price. It stays hidden until setInfo or ComboSheet.updateTotal
        // finds a non-empty cheap_str.
        LinearLayout.LayoutParams cheapLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cheapTag = new TextView(getContext());
        cheapTag.setTextColor(0xFF999999);
        cheapTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        priceLayout.addView(cheapTag, cheapLayoutParams);
        cheapTag.setVisibility(GONE);


        // The button starts with the theme's disabled colour; setInfo replaces the colours and
        // text only when the response carries a button object.
        LinearLayout.LayoutParams payBtnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        payBtnLayoutParams.gravity = Gravity.BOTTOM;
        signupButton = new LineEdgingButton(getContext());
        signupButton.setText("报名");
        signupButton.setTextColor(Color.WHITE, Color.WHITE);
        signupButton.setTextSize(16);
        signupButton.setInsideColor(DynamicTheme.getTheme().getColor("generalDisabledColor", 0xffcccccc), DynamicTheme.getTheme().getColor("generalDisabledColor", 0xffcccccc));

        content.addView(signupButton, payBtnLayoutParams);
        signupButton.setOnClickListener(clickListener);

        return grid;
    }

    /**
     * Index 1 shows the rich-text description and hides the series list; any other index, 0
     * included, does the opposite. Both setCurItem and updatePosition are called so the indicator
     * line matches the tab chosen here, whether the change came from a tap or from setInfo.
     */
    private void switchTab(int index) {
        if (index == 1) {
            tabIndicator.setCurItem(1);
            tabIndicator.updatePosition(1, 0);

            contentText.setVisibility(VISIBLE);
            seriesList.setVisibility(GONE);
        } else {
            tabIndicator.setCurItem(0);
            tabIndicator.updatePosition(0, 0);

            contentText.setVisibility(GONE);
            seriesList.setVisibility(VISIBLE);
        }
    }

    /**
     * Builds the layout back to front in z-order: the scroll view, the header bar over it, the two
     * sheets, the bottom bar, the fallback title bar, then the status overlays. Children added
     * later draw above earlier ones, so this order decides what covers what.
     */
    private void initViews(Context context) {
        setBackgroundColor(0xFFF7F7F9);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Anonymous ScrollView so that every scroll step can recompute how opaque the header bar
        // is.
        mainScroll = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);

                // maxH is the scroll distance over which the header goes from transparent to fully
                // white: the cover height minus the header height. Before layout both heights are
                // 0, and maxH <= 0 skips the update, which also avoids a division by zero.
                int maxH = coverContainer.getHeight() - headerBar.getHeight();
                if (maxH > 0) {
                    int alpha = 0;
                    int scrollY = mainScroll.getScrollY();

                    // Linear mapping from scroll offset to alpha. With maxH = 307, scrollY 154
                    // gives 39270 / 307 = 127 and the header stays in transparent style; scrollY
                    // 155 gives 128 and it switches to the opaque style with a visible title and
                    // dark icons.
                    if (scrollY >= 0)
                        alpha = scrollY * 255 / maxH;

                    // Past the cover the value keeps growing, so it is clamped to the largest
                    // alpha a colour channel takes.
                    if (alpha > 255)
                        alpha = 255;

                    boolean isTransparent = true;
                    if (alpha >= 128) {
                        isTransparent = false;
                    }
                    setHeaderTransparent(isTransparent);

                    // The header background gets more white as the shade fades out, so at alpha
                    // 128 the dark shade sits at (255 - 128) / 255, about 0.5.
                    headerBar.setBackgroundColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
                    if (headerShade != null) {
                        headerShade.setAlpha((255 - alpha) / 255f);
                    }
                }
            }
        };
        mainScroll.setVerticalScrollBarEnabled(false);
        mainScroll.setVerticalFadingEdgeEnabled(false);
        mainScroll.setBackgroundColor(Color.WHITE);
        // The scroll view fills the page and the header is placed over it, so the cover image
        // scrolls up under the header instead of starting below it.
        addView(mainScroll, layoutParams);

        // The header bar stays visible while the page has content; onVisibleChanged hides it
        // whenever a status tip covers the page.
        LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        headerLayoutParams.addRule(ALIGN_PARENT_TOP);
        headerBar = new RelativeLayout(getContext());
        headerBar.setId(Utils.generateViewId());
        addView(headerBar, headerLayoutParams);

        // Both sheets fill the page except for a 98-unit strip at the bottom, so the signup button
        // stays visible and tappable while a sheet is open.
        LayoutParams timeSectionLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        timeSectionLayoutParams.bottomMargin = Utils.getRealPixel2(98);
        comboSheet = new ComboSheet(context);
        addView(comboSheet, timeSectionLayoutParams);
        comboSheet.setVisibility(GONE);

        LayoutParams joinSheetLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        joinSheetLayoutParams.bottomMargin = Utils.getRealPixel2(98);
        joinSheet = new JoinSheet(context);
        addView(joinSheet, joinSheetLayoutParams);
        joinSheet.setVisibility(GONE);

        // The bottom bar is added after the sheets, so it draws above their dimmed backgrounds.
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
        layoutParams3.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar = buildSignupBar();
        addView(bottomBar, layoutParams3);
        bottomBar.setId(Utils.generateViewId());

        // Dark-to-clear gradient behind the header icons while the header is transparent, so the
        // white icons stay readable on a light cover. onScrollChanged fades it out as the header
        // turns white.
        LayoutParams headerTransparentBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerShade = new View(getContext());
        GradientDrawable headerShadeDrawable = new GradientDrawable();
        headerShadeDrawable.setColors(new int[]{0x80000000, 0x00000000});
        headerShadeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        headerShade.setBackgroundDrawable(headerShadeDrawable);

        headerBar.addView(headerShade, headerTransparentBarLayoutParams);

        // Back and share buttons both go to clickListener, which tells them apart by comparing
        // view references.
        LayoutParams headerBackButtonLayoutParams = new LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
        headerBackButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
        headerBackButtonLayoutParams.addRule(CENTER_VERTICAL);
        headerBackButton = new ImageButton(getContext());
        headerBackButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal, R.drawable.dw_resourcedetail_back_press);
        headerBackButton.setOnClickListener(clickListener);

        headerBar.addView(headerBackButton, headerBackButtonLayoutParams);

        LayoutParams shareLayoutParams = new LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
        shareLayoutParams.addRule(CENTER_VERTICAL);
        shareLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        shareLayoutParams.rightMargin = Utils.getRealPixel2(10);
        headerShareButton = new ImageButton(getContext());
        headerShareButton.setButtonImage(R.drawable.dw_resourcedetail_share_normal, R.drawable.dw_resourcedetail_share_press);
        headerShareButton.setOnClickListener(clickListener);
        headerBar.addView(headerShareButton, shareLayoutParams);

        // Title and divider only become visible in the opaque header style; see
        // setHeaderTransparent.
        LayoutParams headerTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerTitleLayoutParams.addRule(CENTER_IN_PARENT);
        headerTitle = new TextView(context);
        headerTitle.setSingleLine();
        headerTitle.setMaxWidth(Utils.getScreenW() / 2);
        headerTitle.setTextColor(0xFF333333);
        headerTitle.setText("分享会详情");
        headerTitle.setVisibility(GONE);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        headerBar.addView(headerTitle, headerTitleLayoutParams);

        LayoutParams headerDividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        headerDividerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        headerDivider = new View(context);
        headerDivider.setVisibility(GONE);
        headerDivider.setBackgroundColor(0x22000000);
        headerBar.addView(headerDivider, headerDividerLayoutParams);

        // Fallback bar with a plain back button. It is hidden normally and shown only while
        // pageStatusTips is visible, so the user can still leave a failed or empty page.
        LayoutParams titleBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        titleBarLayoutParams.addRule(ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(getContext());
        titleBar.setId(Utils.generateViewId());
        addView(titleBar, titleBarLayoutParams);
        titleBar.setVisibility(View.GONE);

        LayoutParams toolbarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(97));
        toolbarLayoutParams.addRule(ALIGN_PARENT_TOP);

        RelativeLayout toolBar = new RelativeLayout(getContext());
        toolBar.setId(Utils.generateViewId());
        toolBar.setBackgroundColor(getResources().getColor(R.color.dw_top_bar_color));
        titleBar.addView(toolBar, toolbarLayoutParams);

        LayoutParams backBtnLayoutParams = new LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
        backBtnLayoutParams.addRule(ALIGN_PARENT_LEFT);
        backBtnLayoutParams.addRule(CENTER_VERTICAL);

        titleBackButton = new ImageButton(getContext());
        titleBackButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        titleBackButton.setOnClickListener(clickListener);
        titleBar.addView(titleBackButton, backBtnLayoutParams);

        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.addRule(BELOW, toolBar.getId());
        View divider = new View(getContext());
        divider.setBackgroundColor(0x26000000);
        titleBar.addView(divider, dividerLayoutParams);

        //内容
        LayoutParams detailFlipperLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Single vertical column inside the scroll view. Every later section, including the cover,
        // is appended here in display order.
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        mainScroll.addView(contentLayout, detailFlipperLayoutParams);

        // 16:9 cover whose height follows the screen width; onScrollChanged uses this container's
        // height to compute the fade distance.
        LinearLayout.LayoutParams detailContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenW() * 9 / 16);
        coverContainer = new RelativeLayout(getContext());
        contentLayout.addView(coverContainer, detailContainerLayoutParams);

        LinearLayout.LayoutParams coverImageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverContainer.addView(coverImage, coverImageLayoutParams);

        // Clear-to-dark gradient at the bottom of the cover, under the host avatar and name, so
        // the white name text stays readable.
        LayoutParams gradientMaskLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(128));
        gradientMaskLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

        View gradientMask = new LinearLayout(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{0x00000000, 0x80000000});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientMask.setBackgroundDrawable(drawable);
        coverContainer.addView(gradientMask, gradientMaskLayoutParams);

        LayoutParams detailInfoRowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailInfoRowLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        detailInfoRowLayoutParams.bottomMargin = Utils.getRealPixel2(20);
        LinearLayout detailInfoRow = new LinearLayout(context);
        coverContainer.addView(detailInfoRow, detailInfoRowLayoutParams);

        // The default head icon shows until setInfo loads the host's user_icon. A tap goes to
        // clickListener, which opens a page for meeting.user.
        LinearLayout.LayoutParams linearLayoutParams33 = new LinearLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
        linearLayoutParams33.leftMargin = Utils.getRealPixel2(30);
        hostAvatar = new RoundedImageView(getContext());
        hostAvatar.setId(Utils.generateViewId());
        hostAvatar.setOval(true);
        hostAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        hostAvatar.setOnClickListener(clickListener);
        Bitmap defaultBm = BitmapFactory.decodeResource(getResources(),
                R.drawable.dw_head_icon);
        hostAvatar.setImageBitmap(defaultBm);
        detailInfoRow.addView(hostAvatar, linearLayoutParams33);

        LinearLayout.LayoutParams linearLayoutParams34 = new LinearLayout.LayoutParams(Utils.getRealPixel2(420), LayoutParams.WRAP_CONTENT);
        linearLayoutParams34.leftMargin = Utils.getRealPixel2(20);
        linearLayoutParams34.gravity = Gravity.CENTER_VERTICAL;
        hostName = new TextView(getContext());
        hostName.setTextColor(Color.WHITE);
        hostName.setSingleLine();
        hostName.setEllipsize(TextUtils.TruncateAt.END);
        hostName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        detailInfoRow.addView(hostName, linearLayoutParams34);


        // Title, time row, address row and divider all use the same 30-unit side inset, so they
        // line up in one column.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = Utils.getRealPixel2(22);
        linearLayoutParams.leftMargin = linearLayoutParams.rightMargin = Utils.getRealPixel2(30);
        meetingTitle = new TextView(context);
        meetingTitle.setTextColor(0xFF333333);
        meetingTitle.getPaint().setFakeBoldText(true);
        meetingTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        contentLayout.addView(meetingTitle, linearLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams2.topMargin = Utils.getRealPixel2(28);
        linearLayoutParams2.leftMargin = linearLayoutParams2.rightMargin = Utils.getRealPixel2(30);
        timeRow = new LinearLayout(context);
        contentLayout.addView(timeRow, linearLayoutParams2);

        LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(Utils.getRealPixel2(26), Utils.getRealPixel2(26));
        linearLayoutParams3.gravity = Gravity.CENTER_VERTICAL;
        ImageView clockImage = new ImageView(context);
        clockImage.setScaleType(ImageView.ScaleType.FIT_XY);
        clockImage.setImageBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_metting_detail_time_icon", R.drawable.dw_metting_detail_time_icon));
        timeRow.addView(clockImage, linearLayoutParams3);

        LinearLayout.LayoutParams linearLayoutParams34537 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams34537.leftMargin = Utils.getRealPixel2(12);
        linearLayoutParams34537.gravity = Gravity.CENTER_VERTICAL;
        startTimeText = new TextView(context);
        startTimeText.setTextColor(0xFF555555);
        startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        timeRow.addView(startTimeText, linearLayoutParams34537);

        LinearLayout.LayoutParams linearLayoutParams4 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams4.topMargin = Utils.getRealPixel2(16);
        linearLayoutParams4.leftMargin = linearLayoutParams4.rightMargin = Utils.getRealPixel2(30);
        addressRow = new LinearLayout(context);
        contentLayout.addView(addressRow, linearLayoutParams4);

        LinearLayout.LayoutParams linearLayoutParams35 = new LinearLayout.LayoutParams(Utils.getRealPixel2(26), Utils.getRealPixel2(26));
        linearLayoutParams35.gravity = Gravity.CENTER_VERTICAL;
        ImageView addressImage = new ImageView(context);
        addressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addressImage.setImageBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_metting_detail_position_icon", R.drawable.dw_metting_detail_position_icon));
        addressRow.addView(addressImage, linearLayoutParams35);

        LinearLayout.LayoutParams linearLayoutParams5 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams5.leftMargin = Utils.getRealPixel2(12);
        linearLayoutParams5.gravity = Gravity.CENTER_VERTICAL;
        addressText = new TextView(context);
        addressText.setTextColor(0xFF555555);
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addressRow.addView(addressText, linearLayoutParams5);

        // Divider after the address row. setInfo raises its top margin to 34 when there is no
        // start time, making up for the hidden time row.
        LinearLayout.LayoutParams dividerLP2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLP2.topMargin = Utils.getRealPixel2(24);
        dividerLP2.leftMargin = Utils.getRealPixel2(30);
        timeDivider = new View(getContext());
        timeDivider.setBackgroundColor(0xFFEBEBEB);
        contentLayout.addView(timeDivider, dividerLP2);

        // Row with the label and count on the left and the overlapping avatars aligned to the
        // right of the same RelativeLayout.
        LinearLayout.LayoutParams joinBarLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(100));
        joinBarLP.leftMargin = Utils.getRealPixel2(30);
        joinBarLP.rightMargin = Utils.getRealPixel2(30);
        RelativeLayout joinBar = new RelativeLayout(context);
        contentLayout.addView(joinBar, joinBarLP);

        LayoutParams joinBarLP2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        LinearLayout joinBar2 = new LinearLayout(context);
        joinBar.addView(joinBar2, joinBarLP2);

        LinearLayout.LayoutParams joinCountTagLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        joinCountTagLP.gravity = Gravity.CENTER_VERTICAL;
        TextView joinCountTag = new TextView(context);
        joinCountTag.setTextColor(0xFF555555);
        joinCountTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        joinBar2.addView(joinCountTag, joinCountTagLP);
        joinCountTag.setText("报名人数");

        LinearLayout.LayoutParams tagLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLP.leftMargin = Utils.getRealPixel2(20);
        tagLP.gravity = Gravity.CENTER_VERTICAL;
        joinCountText = new TextView(context);
        joinCountText.setTextColor(0xFF999999);
        joinCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        joinBar2.addView(joinCountText, tagLP);

        LayoutParams joinCountLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        joinCountLP.addRule(ALIGN_PARENT_RIGHT);
        joinCountLP.addRule(CENTER_VERTICAL);
        joinAvatars = new AvatarRow(context);
        joinBar.addView(joinAvatars, joinCountLP);


        LinearLayout.LayoutParams spaceLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(20));
        View space = new View(context);
        space.setBackgroundColor(0xFFF7F7F9);
        contentLayout.addView(space, spaceLP);


        // Tab 0 shows the series list and tab 1 the description, as switchTab maps them. The tabs
        // stay hidden unless setInfo finds a series.
        LinearLayout.LayoutParams tabLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
        tabIndicator = new ViewPagerIndicator(context);
        tabIndicator.setItems(new String[]{"课程", "简介"});
        contentLayout.addView(tabIndicator, tabLP);
        tabIndicator.setTextSize(16, 16);
        tabIndicator.setLineColors(DynamicTheme.getTheme().getColor("viewPagerIndicator_ActiveLineColor", 0xFFFEBF27), 0xFFEBEBEB);
        tabIndicator.setTextColors(0xFF333333, 0xFF777777);
        tabIndicator.setBottomSpace(Utils.getRealPixel2(26));
        tabIndicator.setLineHeight(Utils.getRealPixel2(4), 1);
        tabIndicator.setOnChangePageListener(new ViewPagerIndicator.OnChangePageListener() {
            @Override
            public void onChange(int position) {
                switchTab(position);
            }
        });
        // Non-series pages show introSection as a plain heading instead; setInfo swaps the two for
        // a series.
        tabIndicator.setVisibility(View.GONE);


        // Heading block (accent bar, label, divider) shown above the description on non-series
        // pages.
        LinearLayout.LayoutParams introSectionLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        introSection = new LinearLayout(context);
        introSection.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(introSection, introSectionLP);

        LinearLayout.LayoutParams introIndicatorLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(90));
        introIndicatorLayout.leftMargin = introIndicatorLayout.rightMargin = Utils.getRealPixel2(30);
        LinearLayout introIndicator = new LinearLayout(context);
        introSection.addView(introIndicator, introIndicatorLayout);

        LinearLayout.LayoutParams indicatorLineP = new LinearLayout.LayoutParams(Utils.getRealPixel2(4), Utils.getRealPixel2(30));
        indicatorLineP.gravity = Gravity.CENTER_VERTICAL;
        View indicatorLine = new View(context);
        indicatorLine.setBackgroundColor(DynamicTheme.getTheme().getColor("generalLineColor", 0xFFFEAD20));
        introIndicator.addView(indicatorLine, indicatorLineP);

        LinearLayout.LayoutParams indicatorTextP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorTextP.gravity = Gravity.CENTER_VERTICAL;
        indicatorTextP.leftMargin = Utils.getRealPixel2(16);
        TextView indicatorText = new TextView(context);
        indicatorText.setTextColor(0xFF333333);
        indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        introIndicator.addView(indicatorText, indicatorTextP);
        indicatorText.setText("分享会简介");

        LinearLayout.LayoutParams introLineLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        View introLine = new View(getContext());
        introLine.setBackgroundColor(0xFFEBEBEB);
        introSection.addView(introLine, introLineLP);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = Utils.getRealPixel2(24);
        textLayoutParams.leftMargin = textLayoutParams.rightMargin = Utils.getRealPixel2(30);
        // The description sits outside introSection, so hiding that heading for a series leaves
        // the text itself under the control of switchTab.
        contentText = new RichTextView(getContext());
        contentLayout.addView(contentText, textLayoutParams);
        contentText.setPadding(0, 0, 0, Utils.getRealPixel2(20));


        // Filled by setInfo with one SeriesItem per session of a series, and shown only when tab 0
        // is active.
        LinearLayout.LayoutParams seriesLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seriesLP.leftMargin = seriesLP.rightMargin = Utils.getRealPixel2(30);
        seriesList = new LinearLayout(getContext());
        seriesList.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(seriesList, seriesLP);
        seriesList.setVisibility(GONE);


        // Horizontally scrolling strip of related items. It stays GONE unless setInfo gets a
        // non-empty correlation list.
        LinearLayout.LayoutParams relatedSectionLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relatedSection = new LinearLayout(getContext());
        relatedSection.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(relatedSection, relatedSectionLP);
        relatedSection.setVisibility(GONE);

        LinearLayout.LayoutParams relatedSpace = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(20));
        View space2 = new View(context);
        space2.setBackgroundColor(0xFFF7F7F9);
        relatedSection.addView(space2, relatedSpace);


        LinearLayout.LayoutParams relatedIndicatorLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(90));
        relatedIndicatorLayout.leftMargin = relatedIndicatorLayout.rightMargin = Utils.getRealPixel2(30);
        LinearLayout relatedIndicator = new LinearLayout(context);
        relatedSection.addView(relatedIndicator, relatedIndicatorLayout);

        LinearLayout.LayoutParams relatedindicatorLineP = new LinearLayout.LayoutParams(Utils.getRealPixel2(4), Utils.getRealPixel2(30));
        relatedindicatorLineP.gravity = Gravity.CENTER_VERTICAL;
        View relatedIndicatorLine = new View(context);
        relatedIndicatorLine.setBackgroundColor(DynamicTheme.getTheme().getColor("generalLineColor", 0xFFFEAD20));
        relatedIndicator.addView(relatedIndicatorLine, relatedindicatorLineP);

        LinearLayout.LayoutParams relatedIndicatorTextP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relatedIndicatorTextP.gravity = Gravity.CENTER_VERTICAL;
        relatedIndicatorTextP.leftMargin = Utils.getRealPixel2(16);
        TextView relatedIndicatorText = new TextView(context);
        relatedIndicatorText.setTextColor(0xFF333333);
        relatedIndicatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        relatedIndicator.addView(relatedIndicatorText, relatedIndicatorTextP);
        relatedIndicatorText.setText("相关系列课");

        LinearLayout.LayoutParams relatedScrollLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        HorizontalScrollView relatedScroll = new HorizontalScrollView(context);
        relatedScroll.setHorizontalFadingEdgeEnabled(false);
        relatedScroll.setHorizontalScrollBarEnabled(false);
        relatedSection.addView(relatedScroll, relatedScrollLP);

        relatedList = new LinearLayout(context);
        relatedList.setOrientation(LinearLayout.HORIZONTAL);
        relatedScroll.addView(relatedList);


        // Empty space at the end of the column so the last content can scroll clear of the
        // 110-unit bottom bar that overlaps the scroll view.
        LinearLayout.LayoutParams spaceLP3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(150));
        View space3 = new View(context);
        contentLayout.addView(space3, spaceLP3);

        LayoutParams pageStatusTipsLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pageStatusTipsLayoutParams.addRule(CENTER_IN_PARENT);

        pageStatusTips = new StatusTips(getContext());
        pageStatusTips.setVisibility(GONE);
        addView(pageStatusTips, pageStatusTipsLayoutParams);
        // Retry simply restarts the load with the stored ids, which also shows the loading state
        // again.
        pageStatusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
            @Override
            public void onRetry() {
                setShareId(shareId, comboId);
            }
        });

        // While the status tip is shown, the content, header and bottom bar are hidden and the
        // plain title bar takes their place; hiding the tip reverses all four.
        pageStatusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                mainScroll.setVisibility(visible ? GONE : VISIBLE);
                headerBar.setVisibility(visible ? GONE : VISIBLE);
                bottomBar.setVisibility(visible ? GONE : VISIBLE);
                titleBar.setVisibility(visible ? VISIBLE : GONE);
            }
        });

        LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(CENTER_IN_PARENT);

        loadingStatusTips = new StatusTips(context);
        addView(loadingStatusTips, loadingLayoutParams);
        loadingStatusTips.setVisibility(GONE);

        // Paired with Event.removeListener in onClose; without that call the listener would keep
        // refreshing a closed page.
        Event.addListener(eventListener);
    }

    /**
     * The argument is one share_id or a comma-joined list of them, sent with the stored comboId
     * and the "join" operation. Without a loaded meeting nothing is sent and no loading tip
     * appears.
     */
    private void requestJoin(String format) {
        if (meeting != null) {
            loadingStatusTips.setVisibility(View.VISIBLE);
            loadingStatusTips.showLoading("正在处理，请稍后...");
            RequestUtils.mettingOperate(format, comboId, "join", joinListener);
        }
    }

    /**
     * Response handler for join requests. Cached results reach handleOpData, which does nothing,
     * so only live responses update the page.
     */
    private OnResponseListener<MeetingOpData> joinListener = new OnResponseListener() {

        @Override
        public void onCacheCallback(Object result) {
            handleOpData((MeetingOpData) result);
        }

        @Override
        public void onResponse(Object result, String resultStr, int error_code) {
            handleOpResult((MeetingOpData) result, resultStr, error_code);
        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {

        }

        public void handleOpData(MeetingOpData data) {

        }

        // Always hides the loading tip first. Result "1" reloads the page; after that a non-empty
        // pay_url opens through Main.openLink, and otherwise a non-empty message is shown as a
        // centred toast. A null result means the request failed and a network toast is shown.
        public void handleOpResult(MeetingOpData data, String resultStr, int error_code) {
            loadingStatusTips.hide();
            if (data != null) {
                if (data.result.equals("1")) {
                    refresh(false);
                }
                if (!TextUtils.isEmpty(data.pay_url)) {
                    Main.getInstance().openLink(data.pay_url);
                } else if (!TextUtils.isEmpty(data.message)) {
                    Toast toast = Toast.makeText(getContext(), data.message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getContext(), "购买失败，请检查网络设置", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    /**
     * Switches between the two icon sets: the first set for the transparent header over the cover,
     * the set ending in 1 for the white header. Title and divider appear only in the white style.
     */
    private void setHeaderTransparent(boolean isTransparent) {
        if (isTransparent) {
            headerTitle.setVisibility(GONE);
            headerDivider.setVisibility(GONE);

            headerShareButton.setButtonImage(R.drawable.dw_resourcedetail_share_normal, R.drawable.dw_resourcedetail_share_press);
            headerBackButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal, R.drawable.dw_resourcedetail_back_press);
        } else {
            headerTitle.setVisibility(VISIBLE);
            headerDivider.setVisibility(VISIBLE);

            headerBackButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal1, R.drawable.dw_resourcedetail_back_press1);
            headerShareButton.setButtonImage(R.drawable.dw_resourcedetail_share_normal1, R.drawable.dw_resourcedetail_share_press1);
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog that was created but
     * never shown is kept and reused.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reuses any existing dialog; the message is applied only when a new dialog is created, so a
     * later call cannot change the text of a kept one.
     */
    private void showProgress(String txt) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            if (txt != null) {
                progressDialog.setMessage(txt);
            }

        }
        progressDialog.show();
    }

    /**
     * Card in the horizontal related strip: the cover fills the card with a bottom mask and up to
     * two lines of white title. A tap opens meeting.url when one is set.
     */
    private class RelatedItem extends RelativeLayout {
        private MettingInfoData meeting;
        private ImageView coverImage;
        private TextView titleText;

        public RelatedItem(Context context) {
            super(context);

            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            coverImage = new ImageView(context);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(coverImage, layoutParams1);
            coverImage.setBackgroundColor(0xFFD2D2D2);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(120));
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            View shadeView = new View(context);
            shadeView.setBackgroundResource(R.drawable.dw_sharemeeting_bottom_mask);
            addView(shadeView, layoutParams);

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = Utils.getRealPixel2(22);
            layoutParams.leftMargin = Utils.getRealPixel2(30);
            layoutParams.rightMargin = Utils.getRealPixel2(30);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            titleText = new TextView(context);
            titleText.setTextColor(Color.WHITE);
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            addView(titleText, layoutParams);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (meeting != null && meeting.url != null) {
                        Main.getInstance().openLink(meeting.url);
                    }
                }
            });
        }

        /**
         * A null meeting is stored but leaves the title empty and the grey cover background in
         * place. The image request runs even when meeting.image is empty.
         */
        public void bind(MettingInfoData meeting) {
            this.meeting = meeting;
            if (meeting != null) {
                titleText.setText(meeting.title);
                imageLoader.dnImg(meeting.image, Utils.getRealPixel2(660), new DnImg.OnDnImgListener() {

                    @Override
                    public void onProgress(String url, int dowlen, int totlen) {

                    }

                    @Override
                    public void onFinish(String url, String file, Bitmap bm) {
                        coverImage.setImageBitmap(bm);
                    }
                });
            }
        }
    }

    /**
     * Row in the series list with a 240 by 134 cover on the left, a title to its right, and start
     * time and join count pinned to the bottom. A tap opens meeting.url when one is set.
     */
    private class SeriesItem extends RelativeLayout {
        private MettingInfoData meeting;
        private ImageView coverImage;
        private TextView titleText;
        private TextView startTimeText;
        private TextView joinCountText;

        public SeriesItem(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel2(240), Utils.getRealPixel2(134));
            layoutParams.topMargin = Utils.getRealPixel2(30);
            coverImage = new ImageView(context);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(coverImage, layoutParams);
            coverImage.setId(Utils.generateViewId());
            coverImage.setBackgroundColor(0xFFD2D2D2);

            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.topMargin = Utils.getRealPixel2(32);
            layoutParams1.leftMargin = Utils.getRealPixel2(30);
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
            titleText = new TextView(context);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleText.setTextColor(0xFF333333);
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleText, layoutParams1);
            titleText.setId(Utils.generateViewId());

            layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.bottomMargin = Utils.getRealPixel2(5);
            layoutParams1.leftMargin = Utils.getRealPixel2(30);
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
            layoutParams1.addRule(ALIGN_PARENT_BOTTOM);
            LinearLayout titleRow = new LinearLayout(context);
            addView(titleRow, layoutParams1);

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            startTimeText = new TextView(context);
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            startTimeText.setTextColor(0xFFAAAAAA);
            titleRow.addView(startTimeText, layoutParams4);


            layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams4.leftMargin = Utils.getRealPixel2(30);
            joinCountText = new TextView(context);
            joinCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            joinCountText.setTextColor(0xFFAAAAAA);
            titleRow.addView(joinCountText, layoutParams4);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (meeting != null && meeting.url != null) {
                        Main.getInstance().openLink(meeting.url);
                    }
                }
            });

        }

        /**
         * Expects a non-null meeting, since its fields are read straight away. The cover is
         * requested only when image is non-empty; otherwise the grey background stays.
         */
        public void bind(MettingInfoData meeting) {
            this.meeting = meeting;
            titleText.setText(meeting.title);
            startTimeText.setText(meeting.start_time);
            joinCountText.setText(meeting.join_num);
            if (!TextUtils.isEmpty(meeting.image)) {
                imageLoader.dnImg(meeting.image, Utils.getRealPixel2(240), new DnImg.OnDnImgListener() {

                    @Override
                    public void onProgress(String url, int dowlen, int totlen) {

                    }

                    @Override
                    public void onFinish(String url, String file, Bitmap bm) {
                        coverImage.setImageBitmap(bm);
                    }
                });
            }
        }
    }

    /**
     * Dimmed overlay with a bottom panel listing the sessions the user has already joined.
     * setClickable(true) makes the dim area take taps so they do not reach the page underneath.
     */
    private class JoinSheet extends FrameLayout {
        private ArrayList<SessionRow> itemViews = new ArrayList<SessionRow>();
        private LinearLayout panel;
        private ImageButton closeButton;
        private LinearLayout itemContainer;
        private ScrollView itemScroll;

        public JoinSheet(Context context) {
            super(context);
            setClickable(true);
            setBackgroundColor(0x66000000);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            addView(panel, layoutParams);
            panel.setBackgroundColor(0xFFFAFAFA);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));

            FrameLayout toolBar = new FrameLayout(context);
            panel.addView(toolBar, layoutParams1);

            LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams3.rightMargin = Utils.getRealPixel2(20);
            layoutParams3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            closeButton = new ImageButton(context);
            closeButton.setButtonImage(R.drawable.dw_meetingdetail_closebtn_normal,
                    R.drawable.dw_meetingdetail_closebtn_press);
            toolBar.addView(closeButton, layoutParams3);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSheet();
                }
            });

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemScroll = new ScrollView(context);
            panel.addView(itemScroll, layoutParams4);
            itemContainer = new LinearLayout(context);
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            itemScroll.addView(itemContainer);

        }

        /**
         * Does nothing unless the sheet is visible, so repeated closes are harmless. The panel
         * slides down by its own height over 300 ms, and the whole sheet runs
         * AnimationHelper.AlphaAnimation(300); GONE is set only when that animation ends.
         */
        public void hideSheet() {
            if (getVisibility() == View.VISIBLE) {
                AnimationSet set = new AnimationSet(true);

                // Offsets are relative to the panel itself, so toYDelta 1 moves it down by exactly
                // its own height whatever the row count.
                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                transAnim.setDuration(300);
                transAnim.setInterpolator(new AccelerateInterpolator());
                set.setFillAfter(true);
                set.addAnimation(transAnim);

                panel.startAnimation(set);
                AnimationSet alphaAnimationSet = AnimationHelper.AlphaAnimation(300);
                alphaAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startAnimation(alphaAnimationSet);
            }
        }

        /**
         * Rebuilds the list from scratch. With more than four rows the scroll area is fixed at 536
         * units, a little over four 128-unit rows, and scrolls; the height is never set back if a
         * later call has fewer items.
         */
        public void setItems(List<MettingInfoData> items) {
            // cap the list height once there are more than four rows
            if (items.size() > 4) {
                ViewGroup.LayoutParams layoutParams = itemScroll.getLayoutParams();
                layoutParams.height = Utils.getRealPixel2(536);
                itemScroll.setLayoutParams(layoutParams);
            }
            itemContainer.removeAllViews();
            itemViews.clear();

            for (int i = 0; i < items.size(); i++) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(128));
                // The second argument is true for every row except the last, so a divider is drawn
                // under each row but the final one. With three items rows 0 and 1 get a divider
                // and row 2 does not.
                SessionRow row = new SessionRow(getContext(), i < items.size() - 1);
                row.bind(items.get(i));
                itemContainer.addView(row, layoutParams1);
                itemViews.add(row);
            }

            // Trailing 20-unit gap after the last row.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(20));
            View space = new View(getContext());
            itemContainer.addView(space, layoutParams1);
        }

        /**
         * Makes the sheet visible first, then slides the panel up from one panel height below to
         * its resting place over 300 ms.
         */
        public void showSheet() {
            setVisibility(View.VISIBLE);
            if (this.getVisibility() == View.VISIBLE) {
                AnimationSet set = new AnimationSet(true);

                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                transAnim.setInterpolator(new AccelerateInterpolator());
                set.addAnimation(transAnim);
                set.setDuration(300);
                set.setFillAfter(true);

                panel.startAnimation(set);
            }

        }


        /**
         * Row with a title and a rounded status badge. A tap hides the sheet and opens
         * meeting.redirect, but only when meeting and meeting.url are both non-null.
         */
        private class SessionRow extends RelativeLayout {
            private TextView titleText;
            private TextView statusText;
            private MettingInfoData meeting;

            public SessionRow(Context context, boolean isTail) {
                super(context);

                setBackgroundColor(0xFFFAFAFA);

                LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams1.leftMargin = Utils.getRealPixel2(30);
                layoutParams1.rightMargin = Utils.getRealPixel2(188);
                layoutParams1.addRule(CENTER_VERTICAL);
                titleText = new TextView(context);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleText.setTextColor(0xFF333333);
                titleText.setMaxLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);

                addView(titleText, layoutParams1);
                titleText.setId(Utils.generateViewId());
                titleText.setText("冯绍峰的身份的说法都是对方的身份的身份的说法第三方的身份第三方的");

                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(1, 0xFFFEAD20);
                gd.setCornerRadius(Utils.getRealPixel2(52));

                layoutParams1 = new LayoutParams(Utils.getRealPixel2(108), Utils.getRealPixel2(52));
                layoutParams1.rightMargin = Utils.getRealPixel2(30);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams1.addRule(CENTER_VERTICAL);
                statusText = new TextView(context);
                statusText.setGravity(Gravity.CENTER);
                statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                statusText.setTextColor(0xFFFEAD20);
                statusText.setBackground(gd);
                addView(statusText, layoutParams1);
                statusText.setText("未开始");

                if (isTail) {
                    LayoutParams divLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    divLP.addRule(ALIGN_PARENT_BOTTOM);
                    divLP.leftMargin = divLP.rightMargin = (Utils.getRealPixel2(30));
                    View line = new View(context);
                    line.setBackgroundColor(0xFFEBEBEB);
                    addView(line, divLP);
                }

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meeting != null && meeting.url != null) {
                            joinSheet.setVisibility(GONE);
                            Main.getInstance().openLink(meeting.redirect);
                        }
                    }
                });
            }

            /**
             * With non-null data the title and badge text come from the meeting, and live_status
             * picks the badge colour: "0" uses the not-started theme colour, "1" the in-progress
             * colour, and any other value, null included, the review colour.
             */
            public void bind(MettingInfoData meeting) {
                this.meeting = meeting;
                if (meeting != null) {
                    titleText.setText(meeting.title);
                    statusText.setText(meeting.live_status_str);

                    if ("0".equals(meeting.live_status)) {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setStroke(1, DynamicTheme.getTheme().getColor("meeting_status_color_nostart", 0xFFFEAD20));
                        gd.setCornerRadius(Utils.getRealPixel2(52));
                        statusText.setTextColor(DynamicTheme.getTheme().getColor("meeting_status_color_nostart", 0xFFFEAD20));
                        statusText.setBackground(gd);
                    } else if ("1".equals(meeting.live_status)) {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setStroke(1, DynamicTheme.getTheme().getColor("meeting_status_color_going", 0xFFFF5959));
                        gd.setCornerRadius(Utils.getRealPixel2(52));
                        statusText.setTextColor(DynamicTheme.getTheme().getColor("meeting_status_color_going", 0xFFFF5959));
                        statusText.setBackground(gd);
                    } else {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setStroke(1, DynamicTheme.getTheme().getColor("meeting_status_color_canreview", 0xFF999999));
                        gd.setCornerRadius(Utils.getRealPixel2(52));
                        statusText.setTextColor(DynamicTheme.getTheme().getColor("meeting_status_color_canreview", 0xFF999999));
                        statusText.setBackground(gd);
                    }
                }
            }

        }
    }

    /**
     * Stack of overlapping round avatars aligned to the right. setAvatarCount creates the views,
     * and setAvatarBitmap fills them in as images arrive.
     */
    private class AvatarRow extends FrameLayout {
        private ArrayList<RoundedImageView> avatarViews = new ArrayList<RoundedImageView>();

        public AvatarRow(Context context) {
            super(context);

            initAvatarRow(context);
        }

        private void initAvatarRow(Context context) {

        }

        /**
         * Index 0 sits at the far right, and each later avatar is shifted left by 46 units while
         * being 56 wide, so neighbours overlap by 10. Avatar 2 gets a 92-unit right margin. Later
         * avatars are added on top, so each covers the left edge of the one before it.
         */
        public void setAvatarCount(int len) {
            removeAllViews();
            avatarViews.clear();
            for (int i = 0; i < len; i++) {
                LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel2(56), Utils.getRealPixel2(56));
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.rightMargin = Utils.getRealPixel2(46) * i;

                RoundedImageView avatar = new RoundedImageView(getContext());
                avatar.setOval(true);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setBorderColor(Color.WHITE);
                avatar.setBorderWidth((float) Utils.getRealPixel2(2));

                Bitmap defaultBm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.dw_head_icon);
                avatar.setImageBitmap(defaultBm);

                addView(avatar, layoutParams);
                avatarViews.add(avatar);
            }
        }


        /**
         * Out-of-range indexes are ignored, so an image that arrives after a reload with fewer
         * avatars is dropped.
         */
        public void setAvatarBitmap(int index, Bitmap bitmap) {
            if (index >= 0 && index < avatarViews.size()) {
                avatarViews.get(index).setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Dimmed bottom sheet for choosing which unjoined sessions of a series to buy. Rows start
     * selected, the select-all box mirrors whether every row is selected, and updateTotal writes
     * the resulting price into the page's bottom bar.
     */
    private class ComboSheet extends FrameLayout {
        private ArrayList<ComboItemView> itemViews = new ArrayList<ComboItemView>();
        private LinearLayout panel;
        private ImageButton closeButton;
        private LinearLayout selectAllRow;
        private LinearLayout itemContainer;
        private ImageView selectAllCheck;
        private ScrollView itemScroll;
        /**
         * Set by setItems when any item is full. It blocks select-all because such a row cannot be
         * selected.
         */
        private boolean hasFullItem;

        public ComboSheet(Context context) {
            super(context);
            setClickable(true);
            setBackgroundColor(0x66000000);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            addView(panel, layoutParams);
            panel.setBackgroundColor(0xFFFAFAFA);


            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));

            FrameLayout toolBar = new FrameLayout(context);
            panel.addView(toolBar, layoutParams1);

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            selectAllRow = new LinearLayout(context);
            toolBar.addView(selectAllRow, layoutParams2);
            // When the whole series is bought only as a combo, or any item is full, a toast
            // explains why and nothing changes. Otherwise every row is set to the opposite of the
            // box's current state, and updateTotal then updates the box itself.
            selectAllRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (meeting.isComboBuy()) {
                        Toast.makeText(getContext(), "该分享会不可单独购买", Toast.LENGTH_SHORT).show();
                    } else if (hasFullItem) {
                        Toast.makeText(getContext(), "个别分享会名额已满，不可全选", Toast.LENGTH_SHORT).show();
                    } else {
                        boolean is_selected = selectAllCheck.isSelected();
                        for (ComboItemView item : itemViews) {
                            item.setSelected(!is_selected);
                        }
                        updateTotal();
                    }

                }
            });

            LinearLayout.LayoutParams theParoamLP = new LinearLayout.LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
            theParoamLP.leftMargin = Utils.getRealPixel2(30);
            theParoamLP.gravity = Gravity.CENTER_VERTICAL;
            selectAllCheck = new ImageView(context);
            selectAllRow.addView(selectAllCheck, theParoamLP);
            selectAllCheck.setImageBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_framework_checkbox_sel",
                    R.drawable.dw_framework_checkbox_sel));
            // Starts checked because every ComboItemView also starts selected.
            selectAllCheck.setSelected(true);

            theParoamLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            theParoamLP.leftMargin = Utils.getRealPixel2(30);
            theParoamLP.gravity = Gravity.CENTER_VERTICAL;
            TextView selectAllLabel = new TextView(context);
            selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            selectAllLabel.setTextColor(0xFF333333);
            selectAllRow.addView(selectAllLabel, theParoamLP);
            selectAllLabel.setText("全选");

            LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams3.rightMargin = Utils.getRealPixel2(20);
            layoutParams3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            closeButton = new ImageButton(context);
            closeButton.setButtonImage(R.drawable.dw_meetingdetail_closebtn_normal,
                    R.drawable.dw_meetingdetail_closebtn_press);
            toolBar.addView(closeButton, layoutParams3);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSheet();
                }
            });

            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams5.rightMargin = layoutParams5.leftMargin = Utils.getRealPixel2(30);
            View line = new View(context);
            line.setBackgroundColor(0xFFEBEBEB);
            panel.addView(line, layoutParams5);

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemScroll = new ScrollView(context);
            panel.addView(itemScroll, layoutParams4);
            itemContainer = new LinearLayout(context);
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            itemScroll.addView(itemContainer);
        }

        public void hideSheet() {
            if (getVisibility() == View.VISIBLE) {
                AnimationSet set = new AnimationSet(true);

                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                transAnim.setDuration(300);
                transAnim.setInterpolator(new AccelerateInterpolator());
                set.setFillAfter(true);
                set.addAnimation(transAnim);

                panel.startAnimation(set);
                AnimationSet alphaAnimationSet = AnimationHelper.AlphaAnimation(300);
                alphaAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startAnimation(alphaAnimationSet);
            }
        }

        /**
         * Rebuilds the rows and recomputes hasFullItem. Full items are deselected right after
         * binding, so they never count toward the total. The same 536-unit cap as JoinSheet
         * applies above four rows.
         */
        public void setItems(List<MettingInfoData> items) {
            // cap the list height once there are more than four rows
            if (items.size() > 4) {
                ViewGroup.LayoutParams layoutParams = itemScroll.getLayoutParams();
                layoutParams.height = Utils.getRealPixel2(536);
                itemScroll.setLayoutParams(layoutParams);
            }
            itemContainer.removeAllViews();
            itemViews.clear();
            hasFullItem = false;

            for (int i = 0; i < items.size(); i++) {
                MettingInfoData item = items.get(i);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(128));
                // As in JoinSheet, the flag is true for every row except the last and draws the
                // divider under it.
                ComboItemView row = new ComboItemView(getContext(), i < items.size() - 1);
                row.bind(item);
                if (item.isFull()) {
                    hasFullItem = true;
                    row.setSelected(false);
                }
                itemContainer.addView(row, layoutParams1);
                itemViews.add(row);
            }

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(20));
            View space = new View(getContext());
            itemContainer.addView(space, layoutParams1);
        }

        public void showSheet() {
            setVisibility(View.VISIBLE);
            if (this.getVisibility() == View.VISIBLE) {
                AnimationSet set = new AnimationSet(true);

                Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                transAnim.setInterpolator(new AccelerateInterpolator());
                set.addAnimation(transAnim);
                set.setDuration(300);
                set.setFillAfter(true);

                panel.startAnimation(set);
            }
        }

        /**
         * Returns the meeting of each selected row in list order; clickListener joins their
         * share_ids for the join request.
         */
        public List<MettingInfoData> getSelectedItems() {
            List<MettingInfoData> selectedItems = new ArrayList<MettingInfoData>();
            for (int i = 0; i < itemViews.size(); i++) {
                ComboItemView v = itemViews.get(i);
                if (v.isSelected()) {
                    selectedItems.add(v.meeting);
                }
            }
            return selectedItems;
        }

        /**
         * Sums getPrice of the selected rows. If any row is unselected the sum is shown ("0" for
         * nothing, else two decimals: 19.9 plus 9.5 shows "29.40"), the discount line is hidden
         * and the box unchecked. With every row selected, or no rows at all, the page's own combo
         * price and discount line are shown instead of the sum.
         */
        public void updateTotal() {
            boolean allSelected = true;
            double total = 0;
            for (ComboItemView v : itemViews) {
                if (!v.isSelected()) {
                    allSelected = false;
                } else {
                    total = total + v.meeting.getPrice();
                }
            }

            if (!allSelected) {
                pricePrefix.setVisibility(VISIBLE);
                if (total == 0) {
                    priceText.setText("0");
                } else {
                    priceText.setText(String.format("%.2f", total));
                }
                cheapTag.setVisibility(GONE);
                selectAllCheck.setImageResource(R.drawable.dw_framework_checkbox_unsel);
                selectAllCheck.setSelected(false);
            } else {
                pricePrefix.setVisibility(VISIBLE);
                priceText.setText(meeting.price);
                if (!TextUtils.isEmpty(meeting.cheap_str)) {
                    cheapTag.setVisibility(VISIBLE);
                }
                selectAllCheck.setImageBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_framework_checkbox_sel",
                        R.drawable.dw_framework_checkbox_sel));
                selectAllCheck.setSelected(true);
            }
        }

        /**
         * One selectable session row: check icon, title and price. Its selection state is the View
         * selected flag, which setSelected keeps in step with the icon.
         */
        private class ComboItemView extends RelativeLayout {
            private TextView titleText, priceText;
            private ImageView checkIcon;
            private TextView priceSymbol;
            private MettingInfoData meeting;

            public ComboItemView(Context context, boolean isTail) {
                super(context);

                setBackgroundDrawable(Utils.newSelector(
                        new ColorDrawable(0xFFFAFAFA),
                        new ColorDrawable(0xFFF6F6F9)));

                LayoutParams layoutParams1 = new LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
                layoutParams1.addRule(CENTER_VERTICAL);
                layoutParams1.leftMargin = Utils.getRealPixel2(30);
                checkIcon = new ImageView(context);
                addView(checkIcon, layoutParams1);
                checkIcon.setId(Utils.generateViewId());
                checkIcon.setImageBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_framework_checkbox_sel",
                        R.drawable.dw_framework_checkbox_sel));
                // Every row starts selected; setItems deselects full ones afterwards.
                setSelected(true);

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The combo-only check uses the page's meeting, while the full check uses
                        // this row's own meeting field, which shadows the outer one inside this
                        // class.
                        if (MeettingDetailPage.this.meeting.isComboBuy()) {
                            Toast.makeText(getContext(), "该分享会不可单独购买", Toast.LENGTH_SHORT).show();
                        } else if (meeting.isFull()) {
                            Toast.makeText(getContext(), "该分享会库存已满，不可报名", Toast.LENGTH_SHORT).show();
                        } else {
                            setSelected(!isSelected());
                            updateTotal();
                        }
                    }
                });

                layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams1.leftMargin = Utils.getRealPixel2(30);
                layoutParams1.rightMargin = Utils.getRealPixel2(160);
                layoutParams1.addRule(RIGHT_OF, checkIcon.getId());
                layoutParams1.addRule(CENTER_VERTICAL);
                titleText = new TextView(context);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleText.setTextColor(0xFF333333);
                titleText.setMaxLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                addView(titleText, layoutParams1);
                titleText.setId(Utils.generateViewId());

                layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams1.rightMargin = Utils.getRealPixel2(30);
                layoutParams1.addRule(ALIGN_PARENT_RIGHT);
                layoutParams1.addRule(CENTER_VERTICAL);

                LinearLayout linearLayout = new LinearLayout(context);
                addView(linearLayout, layoutParams1);

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                linearLayoutParams.gravity = Gravity.BOTTOM;
                priceSymbol = new TextView(context);
                priceSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                priceSymbol.setTextColor(DynamicTheme.getTheme().getColor("generalTextColor", 0xFFFF9920));
                linearLayout.addView(priceSymbol, linearLayoutParams);
                priceSymbol.setText("￥");

                linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                linearLayoutParams.gravity = Gravity.BOTTOM;
                priceText = new TextView(context);
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                priceText.setTextColor(DynamicTheme.getTheme().getColor("generalTextColor", 0xFFFF9920));
                linearLayout.addView(priceText, linearLayoutParams);

                if (isTail) {
                    LayoutParams divLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    divLP.addRule(ALIGN_PARENT_BOTTOM);
                    divLP.leftMargin = divLP.rightMargin = (Utils.getRealPixel2(30));
                    View line = new View(context);
                    line.setBackgroundColor(0xFFEBEBEB);
                    addView(line, divLP);
                }
            }

            public void bind(MettingInfoData meeting) {
                this.meeting = meeting;
                if (meeting != null) {
                    titleText.setText(meeting.title);
                    priceText.setText(meeting.price);
                }
            }

            /**
             * Overridden so that every change of selection, including those made by the select-all
             * handler, also swaps the check icon.
             */
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                if (!selected) {
                    checkIcon.setImageResource(R.drawable.dw_framework_checkbox_unsel);
                } else {
                    checkIcon.setImageBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_framework_checkbox_sel",
                            R.drawable.dw_framework_checkbox_sel));
                }
            }

        }
    }

    /**
     * Closes both sheets at once, since setInfo rebuilds their rows. Unlike setShareId it shows no
     * loading tip, so the current content stays visible while the request runs; clearCache is
     * passed through to the request.
     */
    public void refresh(boolean clearCache) {
        comboSheet.setVisibility(View.GONE);
        joinSheet.setVisibility(View.GONE);
        RequestUtils.getMettingInfo(this.shareId, this.comboId, clearCache, meetingInfoListener);
    }

    /**
     * Response handler for the detail request. Cached results reach handleInfo, which does
     * nothing, so only live responses update the page.
     */
    private OnResponseListener<MettingInfoData> meetingInfoListener = new OnResponseListener() {

        @Override
        public void onCacheCallback(Object result) {
            handleInfo((MettingInfoData) result);
        }

        @Override
        public void onResponse(Object result, String resultStr, int error_code) {
            handleInfoResult((MettingInfoData) result, resultStr, error_code);
        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {

        }

        public void handleInfo(MettingInfoData result) {

        }

        // A failed reload over an existing page only shows a toast, and setInfo(null) then keeps
        // the old content. On a first load the same null makes setInfo show the access-failed tip.
        public void handleInfoResult(MettingInfoData result, String resultStr, int error_code) {
            if (result == null && meeting != null) {
                Toast.makeText(getContext(), "页面刷新失败！", Toast.LENGTH_LONG).show();
            }
            setInfo(result);
        }
    };

    /**
     * Undoes the registrations made at construction and detaches both response listeners, so late
     * responses and events do not reach a closed page.
     */
    @Override
    public void onClose() {
        Event.removeListener(eventListener);
        RequestUtils.removeOnResponseListener(meetingInfoListener);
        RequestUtils.removeOnResponseListener(joinListener);
        super.onClose();
    }


    /**
     * Reads share_id and combo_id from the page parameters. If both are missing no request is
     * made.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        String shareId = params.get("share_id");
        String comboId = params.get("combo_id");
        if (shareId != null || comboId != null) {
            setShareId(shareId, comboId);
        }
    }

    /**
     * Stores the ids for later retries and refreshes, covers the page with the loading tip, and
     * loads without clearing the cache.
     */
    public void setShareId(String shareId, String comboId) {
        this.shareId = shareId;
        this.comboId = comboId;
        pageStatusTips.showLoading();
        RequestUtils.getMettingInfo(this.shareId, this.comboId, false, meetingInfoListener);
    }

    /**
     * Fills the whole page from a response. A non-empty result that DataResult does not count as
     * success shows the no-content tip instead, and an empty or missing result code is treated as
     * success. A null response changes nothing when a meeting is already shown.
     */
    private void setInfo(MettingInfoData info) {
        if (info != null) {
            // The old meeting field is kept here, so handlers still act on the last good data even
            // though the no-content tip now covers the page.
            if (!TextUtils.isEmpty(info.result) && !DataResult.isSuccess(info.result)) {
                if (info.message == null)
                    info.message = "暂无内容";
                pageStatusTips.showNoContent(info.message);
            } else {
                pageStatusTips.hide();
                meeting = info;
                meetingTitle.setText(info.title);
                // Time and address rows are hidden when their text is empty; their text is set
                // either way.
                if (TextUtils.isEmpty(info.start_time)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeDivider.getLayoutParams();
                    layoutParams.topMargin = Utils.getRealPixel2(34);
                    timeDivider.setLayoutParams(layoutParams);
                    timeRow.setVisibility(GONE);
                } else {
                    timeRow.setVisibility(VISIBLE);
                }
                startTimeText.setText(info.start_time);
                if (TextUtils.isEmpty(info.address)) {
                    addressRow.setVisibility(GONE);
                } else {
                    addressRow.setVisibility(VISIBLE);
                }
                addressText.setText(info.address);
                joinCountText.setText(info.join_num);

                contentText.setUBBString(info.content);

                // A price that is missing or does not parse as a float counts as 0. For example
                // "9.90" shows the currency sign and bold "9.90", while "0" or an unparsable value
                // hides the sign and shows price_str in normal weight.
                float price = 0;
                try {
                    price = Float.parseFloat(info.price);
                } catch (Exception e) {

                }
                if (price > 0) {
                    pricePrefix.setVisibility(VISIBLE);
                    priceText.setText(info.price);
                    priceText.getPaint().setFakeBoldText(true);
                } else {
                    pricePrefix.setVisibility(GONE);
                    priceText.setText(info.price_str);
                    priceText.getPaint().setFakeBoldText(false);
                }

                // Joined users with a group_id are added to that chat group under the logged-in
                // uid.
                if (!TextUtils.isEmpty(info.group_id) && info.isJoin()) {
                    GroupManager.getInstance().addGroup(Configure.getLoginUid(), info.group_id);
                }

                // Without a button object the signup button keeps its current text and colours.
                // Colour strings that Utils.parserColor cannot read fall back to the given
                // defaults.
                if (info.button != null) {
                    signupButton.setText(info.button.title);
                    int defaultColor = Utils.parserColor(info.button.default_color, 0xFFFEBF27);
                    int pressColor = Utils.parserColor(info.button.press_color, 0xFFFED268);
                    signupButton.setInsideColor(defaultColor, pressColor);
                }

                // One avatar view per entry in join_case, each filled asynchronously. index is
                // copied into a final local so each callback writes to its own avatar.
                if (info.join_case != null) {
                    joinAvatars.setAvatarCount(info.join_case.size());

                    for (int i = 0; i < info.join_case.size(); i++) {
                        User user = info.join_case.get(i);
                        if (user.user_icon != null) {
                            final int index = i;
                            imageLoader.dnImg(user.user_icon, Utils.getRealPixel2(60), new DnImg.OnDnImgListener() {

                                @Override
                                public void onProgress(String url, int dowlen, int totlen) {

                                }

                                @Override
                                public void onFinish(String url, String file, Bitmap bm) {
                                    if (bm != null) {
                                        joinAvatars.setAvatarBitmap(index, bm);
                                    }
                                }
                            });
                        }
                    }
                }

                // Cover and host avatar keep their current bitmaps when a download returns null.
                if (info.image != null) {
                    imageLoader.dnImg(info.image, Utils.getRealPixel2(720), new DnImg.OnDnImgListener() {

                        @Override
                        public void onProgress(String url, int dowlen, int totlen) {

                        }

                        @Override
                        public void onFinish(String url, String file, Bitmap bm) {
                            if (bm != null) {
                                coverImage.setImageBitmap(bm);
                            }
                        }
                    });
                }

                if (info.user != null) {
                    hostName.setText(info.user.nickname);
                    if (info.user.user_icon != null) {
                        imageLoader.dnImg(info.user.user_icon, Utils.getRealPixel2(80), new DnImg.OnDnImgListener() {

                            @Override
                            public void onProgress(String url, int dowlen, int totlen) {

                            }

                            @Override
                            public void onFinish(String url, String file, Bitmap bm) {
                                if (bm != null) {
                                    hostAvatar.setImageBitmap(bm);
                                }
                            }
                        });
                    }
                }

                // The discount line is only ever turned on here; an empty cheap_str leaves it as
                // it was.
                if (!TextUtils.isEmpty(info.cheap_str)) {
                    cheapTag.setVisibility(VISIBLE);
                    cheapTag.setText(info.cheap_str);
                }

                // A series swaps the description heading for the tabs and opens on the course
                // list. Each session gets a row in the list and is sorted into joined and unjoined
                // groups for the two sheets.
                if (info.isSeries()) {
                    headerTitle.setText("系列课详情");
                    introSection.setVisibility(GONE);
                    tabIndicator.setVisibility(VISIBLE);
                    switchTab(0);
                    if (info.series != null) {
                        seriesList.removeAllViews();
                        // Rows appear in response order, while the sheets get the two groups
                        // separately: unjoined sessions go to ComboSheet and joined ones to
                        // JoinSheet.
                        List<MettingInfoData> buyed = new ArrayList<>();
                        List<MettingInfoData> unBuyed = new ArrayList<>();
                        for (int i = 0; i < info.series.size(); i++) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(164));
                            SeriesItem itemView = new SeriesItem(getContext());

                            MettingInfoData series = info.series.get(i);
                            itemView.bind(series);

                            if (series.isJoin()) {
                                buyed.add(series);
                            } else {
                                unBuyed.add(series);
                            }

                            seriesList.addView(itemView, layoutParams);
                        }
                        // ComboSheet is rebuilt only when the series as a whole is not joined;
                        // otherwise it keeps its earlier rows. That is harmless here, because
                        // clickListener opens JoinSheet for a joined series.
                        if (!info.isJoin()) {
                            comboSheet.setItems(unBuyed);
                        }
                        joinSheet.setItems(buyed);
                    }

                } else {
                    headerTitle.setText("分享会详情");
                }

                // Related cards are rebuilt on every load that has at least one, and the section
                // stays as it was when the list is null or empty.
                if (info.correlation != null && info.correlation.size() > 0) {
                    relatedSection.setVisibility(VISIBLE);
                    relatedList.removeAllViews();
                    for (int i = 0; i < info.correlation.size(); i++) {
                        // Cards are 660 units wide with a 16:9 height, so 660 * 9 / 16 = 371 in
                        // integer maths.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(660), Utils.getRealPixel2(660) * 9 / 16);
                        // The first card gets a 30-unit left inset and the rest 16-unit gaps; the
                        // last also gets a 30-unit right inset, so a single card gets 30 on both
                        // sides.
                        if (i > 0) {
                            layoutParams.leftMargin = Utils.getRealPixel2(16);
                        } else {
                            layoutParams.leftMargin = Utils.getRealPixel2(30);
                        }

                        if (i == info.correlation.size() - 1) {
                            layoutParams.rightMargin = Utils.getRealPixel2(30);
                        }
                        RelatedItem itemView = new RelatedItem(getContext());
                        MettingInfoData series = info.correlation.get(i);
                        itemView.bind(series);

                        relatedList.addView(itemView, layoutParams);
                    }
                }
            }

        } else {
            if (meeting == null) {
                pageStatusTips.showAccessFail();
            }
        }
    }

    private class FollowListener extends OnResponseListener {

        @Override
        public void onCacheCallback(Object result) {
            handleFollowData((Common) result);
        }

        @Override
        public void onResponse(Object result, String resultStr, int error_code) {
            handleFollowResult((Common) result, resultStr, error_code);
        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {

        }

        public void handleFollowData(Common result) {

        }

        /**
         * Always closes the progress dialog, then shows the server message. On success is_follow
         * is flipped, so a followed user becomes "0" and an unfollowed one "1". A null result
         * shows a network toast instead.
         */
        public void handleFollowResult(Common result, String resultStr, int error_code) {
            dismissProgress();
            if (result != null) {
                Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                if (DataResult.isSuccess(result.result)) {
                    meeting.user.is_follow = meeting.user.isFollow() ? "0" : "1";
                }
            } else {
                Toast.makeText(getContext(), "关注失败，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One listener for the back, share, signup and host avatar views, told apart by comparing
     * references to the stored fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == headerBackButton || v == titleBackButton) {
                ((Activity) getContext()).onBackPressed();
            } else if (v == headerShareButton) {
                // Opens the share card as a popup, passing whether this is a series and the share
                // data from the last load.
                ShareInviteCard shareMeetingPage = new ShareInviteCard(getContext());
                shareMeetingPage.setShareInfo(meeting.isSeries(), meeting.share);
                Main.getInstance().popupPage(shareMeetingPage, false);
            } else if (v == signupButton) {
                // Login comes first; the rest of the branch only runs for a logged-in user.
                if (!Configure.isLogin()) {
                    Main.getInstance().openLoginPage();
                } else if (meeting.button != null && !TextUtils.isEmpty(meeting.button.redirect)) {
                    // A series is joined through the sheets. With ComboSheet open this tap submits
                    // the selected sessions; with neither sheet open it opens ComboSheet for an
                    // unjoined series or JoinSheet for a joined one. With JoinSheet open the tap
                    // does nothing.
                    if (meeting.isSeries()) {
                        if (comboSheet.getVisibility() == View.VISIBLE) {
                            List<MettingInfoData> selectedItems = comboSheet.getSelectedItems();
                            if (selectedItems.size() == 0) {
                                Toast.makeText(getContext(), "请选择报名课程", Toast.LENGTH_SHORT).show();
                            } else {
                                // Comma-joins the share_ids of the selected rows in order, so
                                // sessions 11 and 12 give "11,12".
                                String join_id = "";
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    if (i > 0) {
                                        join_id = join_id + ",";
                                    }
                                    join_id = join_id + selectedItems.get(i).share_id;
                                }
                                requestJoin(join_id);
                            }
                        } else if (joinSheet.getVisibility() != View.VISIBLE) {
                            if (!meeting.isJoin()) {
                                comboSheet.showSheet();
                                // Runs right after opening so the bottom bar shows the total for
                                // the current selection rather than the price set by setInfo.
                                comboSheet.updateTotal();
                            } else {
                                joinSheet.showSheet();
                            }
                        }
                    } else {
                        // A single meeting that is not joined yet records a statistics event and
                        // then sends a join request only if it can be bought alone. A joined
                        // meeting opens the button's redirect link.
                        if (!meeting.isJoin()) {
                            ThirdPartyStat.onEvent(getContext(), "1330005", "分享会详情-报名");
                            if (meeting.isSeparableBuy()) {
                                requestJoin(meeting.share_id);
                            } else {
                                Toast.makeText(getContext(), "该分享会不可单独购买，请购买相关系列课", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Main.getInstance().openLink(meeting.button.redirect);
                        }
                    }
                } else {
                    // With no usable button redirect, only an offline meeting gets feedback:
                    // live_status "2" and "1" each show a closed-signup toast, and other states
                    // give no response.
                    if (meeting.isOffline()) {
                        if ("2".equals(meeting.live_status)) {
                            Toast.makeText(getContext(), "线下分享会已结束，已停止报名", Toast.LENGTH_SHORT).show();
                        } else if ("1".equals(meeting.live_status)) {
                            Toast.makeText(getContext(), "线下分享会进行中，已停止报名", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (v == hostAvatar) {
                // Loads the page registered under this number and hands it the host's user_id
                // through callMethod. Any exception from that call or from the popup is printed,
                // and the page is not shown.
                IPage page = PageLoader.loadPage(1330007, getContext());
                if (page != null) {
                    try {
                        page.callMethod("setUserInfo", meeting.user.user_id);
                        Main.getInstance().popupPage(page, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Global event handler: a login event reloads the page with the cache kept, and a
     * payment-finished event reloads it, clearing the cache when the payment matches this page.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId eventId, Object[] params) {
            if(eventId == EventId.LONGIN_ACTION){
                refresh(false);
            }else if (eventId == EventId.PAY_FINISH) {
                // Tracks whether a matching id already caused a refresh, so that the fallback
                // reload below is skipped.
                boolean refreshed = false;

                // The first parameter is read as JSON only when it is a String. A matching
                // share_id and a matching combo_id each trigger a cache-clearing refresh, so if
                // both match the page is reloaded twice.
                if (params != null && params.length > 0) {
                    if (params[0] instanceof String) {
                        JSONQuery q = new JSONQuery((String) params[0]);
                        String pay_id = q.getString("share_id");
                        if (pay_id != null && pay_id.equals(shareId)) {
                            refresh(true);
                            refreshed = true;
                        }

                        pay_id = q.getString("combo_id");
                        if (pay_id != null && pay_id.equals(comboId)) {
                            refresh(true);
                            refreshed = true;
                        }
                    }
                }
                // A payment with no matching id, no parameters or a non-string first parameter
                // still reloads, but keeps the cache.
                if (!refreshed) {
                    refresh(false);
                }
            }
        }
    };
}
