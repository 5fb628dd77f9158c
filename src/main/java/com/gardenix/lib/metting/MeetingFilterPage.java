/*
 * Shows a dimmed popup where the user picks classify and status options from a Filter as
 * toggleable tags, then reports the choice to a listener as comma-joined value strings. The
 * constructor splits the incoming comma strings into id arrays. initView then builds the panel and
 * its reset/confirm bar, and setOptions adds one FlowLayout of tags for each non-empty option
 * list, pre-selecting tags whose values match those ids. Tag clicks add or remove views in two
 * selected-view lists, and confirm joins their tags through the shared valueBuilder. Reset,
 * confirm, background taps and onClose call onSelected or onCanceled on the listener from
 * setFilterListener when one is set, and reset and confirm close the page only in that case.
 */
package com.gardenix.lib.metting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.FlowLayout;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.bean.Filter;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.List;

public class MeetingFilterPage extends BasePage {

    /**
     * The top bar height comes from an integer resource, and 10 is added to it, both scaled by
     * Utils.getRealPixel2, so the content starts just below the bar. Field initializers run after
     * super(context), so getContext() is already usable here.
     */
    private final int panelTopMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height))+Utils.getRealPixel2(10);
    private final int cornerRadius = Utils.getRealPixel2(12);
    private final int tagHeight = Utils.getRealPixel2(60);
    private final int tagRightMargin = Utils.getRealPixel2(30);
    private final int tagBottomMargin = Utils.getRealPixel2(20);
    private final int tagHorizontalPadding = Utils.getRealPixel2(30);
    private LinearLayout contentLayout;
    private LinearLayout filterPanel;

    private TextView resetButton;
    private TextView confirmButton;

    private GradientDrawable panelBackground;
    private GradientDrawable unselectedTagBackground;
    private GradientDrawable selectedTagBackground;
    private GradientDrawable resetNormalBackground;
    private GradientDrawable resetPressedBackground;
    private GradientDrawable confirmNormalBackground;
    private GradientDrawable confirmPressedBackground;

    private Filter filter;
    /**
     * Set by the constructor from the comma strings. Each array stays null when its string is
     * empty, and the null checks in setOptions and in confirm rely on that.
     */
    private String[]selectedClassifyIds;
    private String[]selectedStatusIds;

    /**
     * A shared scratch buffer. joinSelectedValues only appends to it, so callers must empty it
     * after each join, or the status join would begin with the classify text.
     */
    private StringBuilder valueBuilder = new StringBuilder();
    private String classifyValue;
    private String statusValue;
    /**
     * Holds the tag views currently selected, in click order, which is also the order of the
     * joined values. setOptions seeds these lists, the click listeners toggle them, and reset
     * clears them.
     */
    private List<TextView> selectedClassifyViews = new ArrayList<>();
    private List<TextView> selectedStatusViews = new ArrayList<>();
    private MeettingHomePage.OnFilterOptionSelectedListener filterListener;

    // Appends the tags of the given views to valueBuilder, comma separated
    private String joinSelectedValues(List<TextView>options) {
        // The comma is skipped only at index 0. For example, tags "2" and "7" give "2,7". The
        // result is the builder's whole content, so anything left in it from an earlier join is
        // returned too.
        for (int i=0,count=options.size();i<count;i++) {
            String value = (String) options.get(i).getTag();
            if (!TextUtils.isEmpty(value)) {
                if (i == 0) {
                    valueBuilder.append(value);
                } else {
                    valueBuilder.append(",").append(value);
                }
            }
        }
        return valueBuilder.toString();
    }

    /**
     * Handles reset and confirm. It is also attached to filterPanel, where v matches neither
     * branch and nothing runs. The listener still makes the panel consume taps, so they do not
     * fall through to contentLayout's cancel listener.
     */
    private View.OnClickListener actionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == resetButton) {
                // With nothing selected, reset leaves the filter unchanged and cancels. Otherwise
                // it clears both lists and reports nulls so the caller drops its filter. In both
                // cases the page closes only if a listener is set.
                if (selectedClassifyViews.size() == 0 && selectedStatusViews.size() == 0) {
                    if (filterListener != null) {
                        filterListener.onCanceled();
                        Main.getInstance().closePopupPage(MeetingFilterPage.this);
                    }
                } else {
                    selectedClassifyViews.clear();
                    selectedStatusViews.clear();
                    if (filterListener != null) {
                        filterListener.onSelected(null, null);
                        Main.getInstance().closePopupPage(MeetingFilterPage.this);
                    }
                }
            } else if (v == confirmButton){
                // The builder is emptied after each join so the two values stay separate.
                classifyValue = joinSelectedValues(selectedClassifyViews);
                valueBuilder.delete(0, valueBuilder.length());
                statusValue = joinSelectedValues(selectedStatusViews);
                valueBuilder.delete(0, valueBuilder.length());
                if (filterListener != null) {
                    // When nothing is selected, the outcome depends on what the page opened with.
                    // If it opened with no ids, nothing changed, so onCanceled is called. If it
                    // opened with ids the user then deselected, onSelected(null, null) clears the
                    // old filter.
                    if (TextUtils.isEmpty(classifyValue) && TextUtils.isEmpty(statusValue)) {
                        if ((selectedClassifyIds == null || selectedClassifyIds.length <= 0) && (selectedStatusIds == null || selectedStatusIds.length <= 0)) {
                            filterListener.onCanceled();
                        } else {
                            filterListener.onSelected(null, null);
                        }
                    } else {
                        // Either string may be empty here. For example, classify "1,3" with no
                        // status tags gives ("1,3", "").
                        filterListener.onSelected(classifyValue, statusValue);
                    }
                    Main.getInstance().closePopupPage(MeetingFilterPage.this);
                }
            }
        }
    };

    /**
     * Used for taps on the dimmed root and on contentLayout outside the panel. It closes the page
     * whether or not a listener is set.
     */
    private View.OnClickListener cancelClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (filterListener != null) {
                filterListener.onCanceled();
            }
            Main.getInstance().closePopupPage(MeetingFilterPage.this);
        }
    };

    /**
     * The ids must be split before initView runs, because setOptions reads them to pre-select
     * tags. For example, "3,5" becomes ["3","5"].
     */
    public MeetingFilterPage(Context context, Filter filter, String classifyType, String statusType) {
        super(context);
        this.filter = filter;
        if (!TextUtils.isEmpty(classifyType)) selectedClassifyIds = classifyType.split(",");
        if (!TextUtils.isEmpty(statusType)) selectedStatusIds = statusType.split(",");
        initView(context);
    }

    /**
     * contains and remove use TextView equality, which is identity, so each tag view toggles on
     * its own. The selected and unselected colours must match those in setOptions.
     */
    private View.OnClickListener classifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            if (!selectedClassifyViews.contains(textView)) {
                selectedClassifyViews.add(textView);
                textView.setBackground(selectedTagBackground);
                textView.setTextColor(0xFFFEAD20);

            } else {
                selectedClassifyViews.remove(textView);
                textView.setBackground(unselectedTagBackground);
                textView.setTextColor(0xff333333);
            }
        }
    };

    /**
     * Works the same way as the classify listener, but on the status list. Only the list decides
     * what confirm sends.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            if (!selectedStatusViews.contains(textView)) {
                selectedStatusViews.add(textView);
                textView.setBackground(selectedTagBackground);
                textView.setTextColor(0xFFFEAD20);
            } else {
                selectedStatusViews.remove(textView);
                textView.setBackground(unselectedTagBackground);
                textView.setTextColor(0xff333333);
            }
        }
    };

    private void playShowAnimation() {
        // Both pivots are 0 relative to the view itself, so the content grows from its top-left
        // corner, where the triangle icon sits. The scale and the fade each last 250 ms, and
        // AnimationSet(false) lets each keep its own interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(250);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(250);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        contentLayout.setAnimation(animationSet);
        scaleAnimation.start();
    }

    private void initView(Context context) {

        setOnClickListener(cancelClickListener);
        // The 0x99 alpha dims the page behind the popup.
        setBackgroundColor(0x99000000);

        panelBackground=new GradientDrawable();
        panelBackground.setColor(Color.WHITE);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the top corners are rounded, so the panel meets the action bar
        // squarely.
        panelBackground.setCornerRadii(new float[]{cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0, 0, 0});

        unselectedTagBackground = new GradientDrawable();
        unselectedTagBackground.setColor(0xFFF6F6F6);
        unselectedTagBackground.setCornerRadius(Utils.getRealPixel2(90));

        selectedTagBackground = new GradientDrawable();
        selectedTagBackground.setColor(0xFFFFF7E8);
        selectedTagBackground.setCornerRadius(Utils.getRealPixel2(90));

        resetNormalBackground = new GradientDrawable();
        resetNormalBackground.setColor(0xFFF6F6F6);

        resetPressedBackground = new GradientDrawable();
        resetPressedBackground.setColor(0xFFFBFBFB);

        confirmNormalBackground = new GradientDrawable();
        confirmNormalBackground.setColor(0xFFFEBF27);

        confirmPressedBackground = new GradientDrawable();
        confirmPressedBackground.setColor(0xFFFED268);

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The margin keeps the top bar area uncovered. Taps there land on the root view and
        // cancel.
        params.topMargin=panelTopMargin;
        contentLayout= new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setOnClickListener(cancelClickListener);
        this.addView(contentLayout, params);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(29), Utils.getRealPixel2(15));
        // This left margin matches the panel's left padding of 30 scaled pixels, so the pointer
        // lines up with the first tags.
        iconParams.leftMargin = Utils.getRealPixel2(30);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setImageResource(R.drawable.dw_index_filter_triangle);
        contentLayout.addView(icon, iconParams);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        filterPanel = new LinearLayout(context);
        filterPanel.setOrientation(LinearLayout.VERTICAL);
        filterPanel.setBackground(panelBackground);
        // With a null or empty Filter, this minimum height keeps an empty panel visible above the
        // buttons.
        filterPanel.setMinimumHeight(Utils.getRealPixel2(100));
        filterPanel.setOnClickListener(actionClickListener);
        int marginLeft = Utils.getRealPixel2(30);
        int marginTop = Utils.getRealPixel2(53);
        int marginBottom = Utils.getRealPixel2(80);
        // The right padding is 0 because each tag carries its own right margin.
        filterPanel.setPadding(marginLeft, marginTop, 0, marginBottom);
        contentLayout.addView(filterPanel, linearParams);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout actionBar = new LinearLayout(context);
        contentLayout.addView(actionBar, linearParams);

        // A width of 0 with weight 1 on both buttons splits the bar into equal halves.
        linearParams = new LinearLayout.LayoutParams(0, Utils.getRealPixel2(98), 1);
        resetButton = new TextView(context);
        // Utils.newSelector builds each button background from its normal and pressed drawables.
        resetButton.setBackground(Utils.newSelector(resetNormalBackground, resetPressedBackground));
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        resetButton.setOnClickListener(actionClickListener);
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setTextColor(0xff777777);
        resetButton.setText("重置");
        actionBar.addView(resetButton, linearParams);

        linearParams = new LinearLayout.LayoutParams(0, Utils.getRealPixel2(98), 1);
        confirmButton = new TextView(context);
        confirmButton.setBackground(Utils.newSelector(confirmNormalBackground, confirmPressedBackground));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setOnClickListener(actionClickListener);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setText("确定");
        actionBar.addView(confirmButton, linearParams);

        // This must run after filterPanel exists, because setOptions adds its headers and
        // FlowLayouts to it. That places them inside the panel, above the action bar.
        setOptions(filter);

        playShowAnimation();
    }

    private void setOptions(Filter filter) {
        // A null filter adds no options, and selected lists that stay empty make reset and confirm
        // cancel unless ids were passed in.
        if (filter != null) {

            if (filter.classify_type!= null && filter.classify_type.size() > 0) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(0xff666666);
                textView.setText("分类");
                filterPanel.addView(textView, linearParams);

                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.topMargin = Utils.getRealPixel2(34);
                FlowLayout classifyLayout = new FlowLayout(getContext());
                filterPanel.addView(classifyLayout, linearParams);

                for (int i=0,count=filter.classify_type.size();i<count;i++) {
                    Filter.FilterOption option = filter.classify_type.get(i);
                    FlowLayout.LayoutParams flowParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, tagHeight);
                    flowParams.rightMargin = tagRightMargin;
                    flowParams.bottomMargin = tagBottomMargin;
                    TextView typeView = new TextView(getContext());
                    typeView.setGravity(Gravity.CENTER);
                    typeView.setPadding(tagHorizontalPadding,0, tagHorizontalPadding, 0);
                    typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    typeView.setText(option.name);
                    // The tag holds option.value, which joinSelectedValues reads on confirm. The
                    // visible text is option.name.
                    typeView.setTag(option.value);
                    typeView.setOnClickListener(classifyClickListener);
                    classifyLayout.addView(typeView, flowParams);

                    // Every id is compared until one matches. For ids ["2","5"] and option value
                    // "5", the first pass styles the tag as unselected, and the second styles it
                    // as selected, adds it to the list and breaks.
                    if (selectedClassifyIds != null && selectedClassifyIds.length > 0) {
                        for (String id : selectedClassifyIds) {
                            if (option.value.equals(id)) {
                                typeView.setTextColor(0xFFFEAD20);
                                typeView.setBackground(selectedTagBackground);
                                if (!selectedClassifyViews.contains(typeView)) selectedClassifyViews.add(typeView);
                                break;
                            } else {
                                typeView.setTextColor(0xff333333);
                                typeView.setBackground(unselectedTagBackground);
                            }
                        }
                    } else {
                        typeView.setTextColor(0xff333333);
                        typeView.setBackground(unselectedTagBackground);
                    }

                }
            }

            if (filter.status_type!= null && filter.status_type.size() > 0) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The status header gets a top margin to separate it from the classify section.
                // The classify header needs none because the panel's top padding spaces it.
                linearParams.topMargin = Utils.getRealPixel2(32);
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(0xff666666);
                textView.setText("状态");
                filterPanel.addView(textView, linearParams);

                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.topMargin = Utils.getRealPixel2(34);
                FlowLayout statusLayout = new FlowLayout(getContext());
                filterPanel.addView(statusLayout, linearParams);

                for (int i=0,count=filter.status_type.size();i<count;i++) {
                    Filter.FilterOption option = filter.status_type.get(i);
                    FlowLayout.LayoutParams flowParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, tagHeight);
                    flowParams.rightMargin = tagRightMargin;
                    flowParams.bottomMargin = tagBottomMargin;
                    TextView statusView = new TextView(getContext());
                    statusView.setGravity(Gravity.CENTER);
                    statusView.setPadding(tagHorizontalPadding,0, tagHorizontalPadding, 0);
                    statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    statusView.setText(option.name);
                    statusView.setTag(option.value);
                    statusView.setOnClickListener(statusClickListener);
                    statusLayout.addView(statusView, flowParams);

                    // Pre-selection here works the same way as for classify, so a status tag ends
                    // up selected only if its value equals one of the incoming status ids.
                    if (selectedStatusIds != null && selectedStatusIds.length > 0) {
                        for (String id : selectedStatusIds) {
                            if (option.value.equals(id)) {
                                statusView.setTextColor(0xFFFEAD20);
                                statusView.setBackground(selectedTagBackground);
                                if (!selectedStatusViews.contains(statusView)) selectedStatusViews.add(statusView);
                                break;
                            } else {
                                statusView.setTextColor(0xff333333);
                                statusView.setBackground(unselectedTagBackground);
                            }
                        }
                    } else {
                        statusView.setTextColor(0xff333333);
                        statusView.setBackground(unselectedTagBackground);
                    }
                }
            }
        }
    }

    @Override
    public void onClose() {
        // After the base close, a listener that is set is told the choice was cancelled.
        super.onClose();
        if (filterListener != null) {
            filterListener.onCanceled();
        }
    }

    /**
     * This must be set before the user acts. Without a listener, reset and confirm report nothing
     * and leave the page open.
     */
    public void setFilterListener(MeettingHomePage.OnFilterOptionSelectedListener listener) {
        this.filterListener = listener;
    }
}
