/*
 * Shows a modal list picker over a translucent backdrop, with a title, a scrolling list of rows
 * and an optional two-button bar. The caller sets rows with one of the item setters, which records
 * a mode (single, multi or arrow) and rebuilds every row through refreshItems. Row clicks go
 * through one shared listener that reads the current mode to decide how check marks change and
 * which callback fires. A row's index is both its view id and the "which" value passed to
 * callbacks. Selection lives only in each row's check icon, so it is read back from the views, not
 * from any list.
 */
package com.gardenix.lib.ctrls;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;

/**
 * Full-screen page that centres a white rounded panel and routes back presses, outside taps, row
 * clicks and button clicks to caller-supplied listeners.
 */
public class ChoicePage extends BasePage {
    /**
     * Mode values are compared with ==, never combined as bit flags, so only one mode is active at
     * a time.
     */
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;
    private static final int MODE_ARROW = 4;

    private android.widget.ScrollView scrollView;
    private TextView titleView;
    private TextView confirmButton,cancelButton;
    private LinearLayout itemContainer;
    private View dividerView;
    private OnCancelListener cancelListener;
    private OnChoiceClickListener choiceListener;
    private OnMultiChoiceClickListener multiChoiceListener;

    /**
     * Read on every row click, so changing it without rebuilding rows would change how the
     * existing rows behave.
     */
    private int mode = MODE_SINGLE;
    /**
     * Only checked by the backdrop tap handler; the back key still closes the page when this is
     * false.
     */
    private boolean cancelable = true;

    /**
     * Primary texts for the rows; each setter clears and refills this before refreshItems rebuilds
     * the views from it.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Filled only by setArrowItems and shown as the row's hint text when the row has no primary
     * text.
     */
    private ArrayList<String> hints = new ArrayList<String>();

    private RelativeLayout buttonBar;

    private View.OnClickListener positiveListener, negativeListener;

    /**
     * Must be set before initLayout runs, because the title size and each row's layout are chosen
     * from it at build time.
     */
    private boolean compactMode;

    /**
     * Tells the cancel listener first, then lets BasePage handle the back action; outside taps
     * reach here too through onBackPressed.
     */
    @Override
    public boolean onBack() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        return super.onBack();
    }

    public ChoicePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public ChoicePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ChoicePage(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Assigns compactMode after super() but before initLayout, so the compact sizes apply; the
     * other constructors leave it false.
     */
    public ChoicePage(Context context, boolean compactMode) {
        super(context);
        this.compactMode = compactMode;
        initLayout(context);
    }

    /**
     * Per-row secondary texts, cleared only by the single- and multi-choice setters that take a
     * subs array.
     */
    private ArrayList<String> subTexts = new ArrayList<String>();
    /**
     * Discards every row view and builds a new one per entry in items, so tags set with
     * setItemData and all check marks are lost on each rebuild.
     */
    private void refreshItems() {
        itemContainer.removeAllViews();
        ChoiceItem lastItem = null;
        for (int i = 0; i < items.size(); i++) {
            // Each row is a fixed 90 design units tall, or 110 in compact mode, before conversion
            // by Utils.getRealPixel2.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                         compactMode ? Utils.getRealPixel2(110) : Utils.getRealPixel2(90));
            lastItem = new ChoiceItem(getContext(), compactMode);
            lastItem.setPrimaryText(items.get(i));
            // The id doubles as the row index that the click listener reports back as "which".
            lastItem.setId(i);
            // Only single-choice rows centre their content; multi and arrow rows align it left so
            // the right-hand icon has room.
            lastItem.setContentCentered(mode == MODE_SINGLE);
            lastItem.setOnClickListener(itemClickListener);
            // Hints and sub-texts are applied by index only where those lists reach that far, so a
            // shorter array leaves later rows without them.
            if (i < hints.size()) {
                lastItem.setHintText(hints.get(i));
            }
            if(i < subTexts.size()){
                lastItem.setSubText(subTexts.get(i));
            }
            if(MODE_ARROW == mode){
                lastItem.showArrow();
            }
            itemContainer.addView(lastItem, lp);
        }
        // The last row drops its bottom line so it doesn't double up with the button bar's top
        // line or the panel edge.
        if (lastItem != null) {
            lastItem.hideDivider();
        }

        // Up to five rows let the scroll view wrap its content; from six rows on its height is
        // capped at 539 units, e.g. six normal rows at 90 each would total 540, so the list
        // scrolls instead of growing.
        if (items.size() > 5) {
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = Utils.getRealPixel2(539);
            scrollView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(lp);
        }
    }

    /**
     * Builds the view tree once: backdrop, centred panel, title bar, scroll view with the row
     * container, and a hidden button bar.
     */
    private void initLayout(Context context) {
        final int CROSS_PADDING = 30;
        // The panel takes 80% of the screen width, e.g. 864 px on a 1080 px screen, and wraps its
        // height.
        int popWidth = (int)(0.8 * Utils.getScreenW());

        setBackgroundColor(0x60000000);
        // Backdrop tap closes the page through the host Activity's back handling, which needs the
        // context to be an Activity.
        OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cancelable)
                    ((Activity)getContext()).onBackPressed();
            }
        };
        setOnClickListener(cancelListener);

        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(popWidth, LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.CENTER_IN_PARENT);

        //内容
        LinearLayout popContainer = new LinearLayout(context);
        addView(popContainer, flp);
        popContainer.setOrientation(LinearLayout.VERTICAL);
        // Making the panel clickable makes it consume taps, so touches inside it never reach the
        // backdrop listener and close the page.
        popContainer.setClickable(true);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0xffffffff);
        backgroundDrawable.setCornerRadius(Utils.getRealPixel2(12));
        popContainer.setBackgroundDrawable(backgroundDrawable);

        //标题栏
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
        RelativeLayout L2 = new RelativeLayout(context);
        popContainer.addView(L2, lp);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View separateLine = new View(context);
        separateLine.setBackgroundColor(0xffdddddd);
        L2.addView(separateLine, rlp);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(context);
        if (!compactMode) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        titleView.setTextColor(0xff333333);
        L2.addView(titleView, rlp);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView = new android.widget.ScrollView(context);
        popContainer.addView(scrollView, lp);
        // Fading edges are turned off so the top and bottom rows aren't dimmed while scrolling.
        scrollView.setVerticalFadingEdgeEnabled(false);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
        buttonBar = new RelativeLayout(context);

        popContainer.addView(buttonBar, lp);

        buttonBar.setMinimumHeight(Utils.getRealPixel2(15));
        // The bar starts hidden; only setNegativeButton or setPositiveButton with a non-empty
        // title makes it visible.
        buttonBar.setVisibility(GONE);


        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout buttonContainer = new LinearLayout(context);
        // CROSS_PADDING/2 gives 15 design units of inset on each side of the button row.
        rlp.leftMargin = Utils.getRealPixel2(CROSS_PADDING/2);
        rlp.rightMargin = Utils.getRealPixel2(CROSS_PADDING/2);
        buttonBar.addView(buttonContainer, rlp);
        int cornerRadius = Utils.getRealPixel2(12);
        GradientDrawable normalDrawable, pressedDrawable;

        normalDrawable = new GradientDrawable();
        normalDrawable.setColor(0xffffffff);
        pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(0xffdddddd);
        // only the bottom-left corner is rounded
        normalDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius});
        pressedDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius});
        StateListDrawable leftBgDrawable = Utils.newSelector(context, normalDrawable, pressedDrawable);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Equal weights split the row evenly, but only among visible buttons, so a single shown
        // button fills the whole width.
        lp.weight = 1;
        confirmButton = new TextView(context);
        buttonContainer.addView(confirmButton, lp);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setTextColor(0xff333333);
        confirmButton.setBackgroundDrawable(leftBgDrawable);
        confirmButton.setText("确定");
        // Both buttons share one listener, which tells them apart by identity.
        confirmButton.setOnClickListener(buttonClickListener);
        confirmButton.setVisibility(View.GONE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setColor(0xffffffff);
        pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(0xffdddddd);
        // only the bottom-right corner is rounded
        normalDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0});
        pressedDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0});
        StateListDrawable rightBgDrawable = Utils.newSelector(context, normalDrawable, pressedDrawable);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        cancelButton = new TextView(context);
        buttonContainer.addView(cancelButton, lp);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setTextColor(0xff333333);
        cancelButton.setBackgroundDrawable(rightBgDrawable);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(buttonClickListener);
        cancelButton.setVisibility(View.GONE);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        separateLine = new View(context);
        separateLine.setBackgroundColor(0xffdddddd);
        buttonBar.addView(separateLine, rlp);

        // One-pixel vertical line centred between the two buttons; its visibility is kept in step
        // by the button setters so it shows only when both buttons do.
        rlp = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerView = new View(context);
        dividerView.setBackgroundColor(0xffdddddd);
        buttonBar.addView(dividerView, rlp);

        itemContainer = new LinearLayout(context);
        scrollView.addView(itemContainer);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns the tag stored on the row at that index, or null when the index is past the last
     * row.
     */
    public Object getItemData(int which) {
        if (which < itemContainer.getChildCount()) {
            ChoiceItem item = (ChoiceItem) itemContainer.getChildAt(which);
            return item.getTag();
        }
        return null;
    }

    public String getItemText(int which) {
        if (which < itemContainer.getChildCount()) {
            ChoiceItem item = (ChoiceItem) itemContainer.getChildAt(which);
            return item.getPrimaryText();
        }
        return null;
    }

    /**
     * Collects indexes of rows whose check icon is visible, in row order; returns null when there
     * are no rows at all and an empty array when rows exist but none is checked.
     */
    public int[] getSelectedItems() {
        int[] result = null;
        int count = itemContainer.getChildCount();
        if (count > 0) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                View view = itemContainer.getChildAt(i);
                if (((ChoiceItem)view).isChecked()) {
                    list.add(i);
                }
            }
            result = new int[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    /**
     * Arrow rows show a right arrow and report clicks without ever setting a check mark; hints may
     * be null, which clears all hints.
     */
    public void setArrowItems(String[] items,String[] hints,  OnChoiceClickListener listener) {
        this.choiceListener = listener;
        mode = MODE_ARROW;

        this.items.clear();
        for (String item : items) {
            this.items.add(item);
        }

        this.hints.clear();
        if (hints != null) {
            for (String hint : hints ) {
                this.hints.add(hint);
            }
        }
        refreshItems();

    }

    /**
     * Controls only the backdrop tap; it has no effect on onBack.
     */
    public void setCanceledOnTouchOutside(boolean enable) {
        cancelable = enable;
    }

    /**
     * The tag is stored on the current row view, so it must be set after the item setter that
     * builds the rows and is gone after the next rebuild.
     */
    public void setItemData(int which, Object obj) {
        if (which < itemContainer.getChildCount()) {
            ChoiceItem item = (ChoiceItem) itemContainer.getChildAt(which);
            item.setTag(obj);
        }
    }

    public void setItemText(int which, String primaryText) {
        if (which < itemContainer.getChildCount()) {
            ChoiceItem item = (ChoiceItem) itemContainer.getChildAt(which);
            item.setPrimaryText(primaryText);
        }
    }

    /**
     * Plain single-choice rows with no pre-checked row; sub-texts left over from an earlier call
     * are not cleared here.
     */
    public void setItems(String[] items, OnChoiceClickListener listener) {
        this.choiceListener = listener;
        mode = MODE_SINGLE;

        this.items.clear();
        for (String item : items) {
            this.items.add(item);
        }
        refreshItems();
    }

    public void setMultiChoiceItems(String[] items, boolean[] selected, OnMultiChoiceClickListener listener) {
        setMultiChoiceItems(items,null,selected,listener);
    }

    /**
     * Rows are rebuilt before the selected flags are applied, because refreshItems creates fresh,
     * unchecked views.
     */
    public void setMultiChoiceItems(String[] items, String[] subs,boolean[] selected, OnMultiChoiceClickListener listener) {
        this.multiChoiceListener = listener;
        mode = MODE_MULTI;

        this.items.clear();
        for (String item : items) {
            this.items.add(item);
        }

        this.subTexts.clear();
        if(null != subs){
            for(String sub:subs){
                this.subTexts.add(sub);
            }
        }
        refreshItems();
        if (selected != null) {
            int count = itemContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                // Flags beyond the array's end count as unchecked, e.g. a two-entry array with
                // five rows can check only rows 0 and 1.
                if (i < selected.length && selected[i]) {
                    ChoiceItem item = (ChoiceItem) itemContainer.getChildAt(i);
                    item.setSelected(true);
                }
            }
        }
    }

    /**
     * Fills and shows the left-hand button; its click calls the listener given here.
     */
    public void setNegativeButton(String title, android.view.View.OnClickListener listener) {
        negativeListener = listener;
        // A null or empty title hides this button. It hides the bar only when the other button is
        // not shown either.
        if (title != null && title.length() > 0) {
            buttonBar.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(title);
            // Copies the right button's visibility, so the centre line appears only when both
            // buttons are shown.
            dividerView.setVisibility(cancelButton.getVisibility());
        } else {
            confirmButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            if (cancelButton.getVisibility() != View.VISIBLE) {
                // both negative button and positive button is null
                buttonBar.setVisibility(View.GONE);
            }
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Fills and shows the right-hand button; its click calls the listener given here.
     */
    public void setPositiveButton(String title, android.view.View.OnClickListener listener) {
        positiveListener = listener;
        if (title != null && title.length() > 0) {
            buttonBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(title);
            // Mirrors setNegativeButton: the divider shows only if the left button is also
            // visible.
            dividerView.setVisibility(confirmButton.getVisibility());
        } else {
            cancelButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            if (confirmButton.getVisibility() != View.VISIBLE) {
                // both negative button and positive button is null
                buttonBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Delegates with no sub-texts, which clears any sub-texts from an earlier call.
     */
    public void setSingleChoiceItems(String[] items, int checkedItem, OnChoiceClickListener listener) {
        setSingleChoiceItems(items,null,checkedItem,listener);
    }

    public void setSingleChoiceItems(String[] items,String[] subs, int checkedItem, OnChoiceClickListener listener) {
        this.choiceListener = listener;
        mode = MODE_SINGLE;

        this.items.clear();
        for (String item : items) {
            this.items.add(item);
        }
        this.subTexts.clear();
        if(null != subs){
            for(String sub: subs){
                this.subTexts.add(sub);
            }
        }
        refreshItems();
        int count = itemContainer.getChildCount();
        // At most one row is checked; a checkedItem outside 0..count-1, such as -1, leaves every
        // row unchecked.
        for (int i = 0; i < count; i++) {
            if (i == checkedItem) {
                ChoiceItem item = (ChoiceItem) itemContainer.getChildAt(i);
                item.setSelected(true);
                break;
            }
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Listeners receive the page itself, not the button, as the clicked view.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == confirmButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(ChoicePage.this);
                }
            } else if (v == cancelButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(ChoicePage.this);
                }
            }
        }

    };

    /**
     * The row's id is read as its index, which holds because refreshItems assigns ids 0..n-1 in
     * order.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChoiceItem item = (ChoiceItem) v;
            if (mode == MODE_MULTI) {
                // Toggles the row, then reports its new state, so the boolean passed is the value
                // after the click.
                item.setSelected(!item.isChecked());
                if (multiChoiceListener != null) {
                    multiChoiceListener.onClick(ChoicePage.this, item.getId(), item.isChecked());
                }
            } else if (mode == MODE_SINGLE) {
                // The clicked row is checked and the listener is called before the other rows are
                // cleared, so a getSelectedItems call from inside the callback can still see the
                // previous row checked.
                item.setSelected(true);
                if (choiceListener != null) {
                    choiceListener.onClick(ChoicePage.this, item.getId());
                }

                int count = itemContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    ChoiceItem i2 = (ChoiceItem) itemContainer.getChildAt(i);
                    if (i2 != item) {
                        i2.setSelected(false);
                    }
                }
            }else if(mode == MODE_ARROW){
                if (choiceListener != null) {
                    choiceListener.onClick(ChoicePage.this, item.getId());
                }
            }
        }
    };

    /**
     * One row: a pressed-state background inset from the edges, a text block, a right-aligned
     * check icon and arrow icon sharing the same corner, and a bottom divider line.
     */
    private class ChoiceItem extends RelativeLayout {
        private ImageView checkIcon,arrowIcon;

        private View dividerView;
        private TextView titleView;
        private TextView subtitleView;
        private RelativeLayout contentLayout;

        public ChoiceItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        /**
         * The compactMode parameter isn't stored; initViews reads the enclosing page's compactMode
         * field when choosing the layout.
         */
        public ChoiceItem(Context context, boolean compactMode) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            final int PADDING = 15;
            ColorDrawable normalDrawable = new ColorDrawable(0xffffffff);
            ColorDrawable pressedDrawable = new ColorDrawable(0xfff5f5f5);
            // The background view is inset 12 units on each side, so the pressed colour stops
            // short of the panel edges.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.leftMargin = Utils.getRealPixel2(12);
            rlp.rightMargin = Utils.getRealPixel2(12);
            View backgroundView = new View(context);
            addView(backgroundView, rlp);
            backgroundView.setBackgroundDrawable(Utils.newSelector(context, normalDrawable, pressedDrawable));

            // The text block wraps its content; its horizontal placement is set later by
            // setContentCentered.
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(CENTER_VERTICAL);
            rlp.leftMargin = Utils.getRealPixel2(2 * PADDING);
            rlp.rightMargin = Utils.getRealPixel2(2 * PADDING);
            contentLayout = new RelativeLayout(context);
            addView(contentLayout, rlp);
            if (!compactMode) {
                rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleView = new TextView(context);
                titleView.setTextColor(0xff666666);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                contentLayout.addView(titleView, rlp);

                // The title needs an id so the sub-text can be positioned relative to it.
                titleView.setId(Utils.generateViewId());

                //sub
                rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // In normal mode the sub-text sits to the right of the title on the same line, 20
                // units away.
                rlp.addRule(RIGHT_OF,titleView.getId());
                rlp.leftMargin = Utils.getRealPixel2(20);
                subtitleView = new TextView(context);
                subtitleView.setTextColor(0xffaaaaaa);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                contentLayout.addView(subtitleView, rlp);
            } else {
                rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleView = new TextView(context);
                titleView.setTextColor(0xff666666);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setId(Utils.generateViewId());
                contentLayout.addView(titleView, rlp);

                //sub
                rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // In compact mode the sub-text sits centred below the title, and both are cut to
                // one line with an ellipsis at the end.
                rlp.addRule(RelativeLayout.BELOW,titleView.getId());
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                subtitleView = new TextView(context);
                subtitleView.setTextColor(0xffaaaaaa);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                subtitleView.setSingleLine();
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                contentLayout.addView(subtitleView, rlp);
            }

            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.rightMargin = Utils.getRealPixel2(2 * PADDING);

            checkIcon = new ImageView(context);
            addView(checkIcon, rlp);
            checkIcon.setImageResource(R.drawable.dw_chatpage_report_sel);
            // Hidden at start; its visibility is the row's only record of being checked.
            checkIcon.setVisibility(GONE);

            //arrow
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The arrow uses a 20-unit right margin against the check icon's 30, and arrow rows
            // never show the check icon.
            rlp.rightMargin = Utils.getRealPixel2(20);

            arrowIcon = new ImageView(context);
            addView(arrowIcon, rlp);
            arrowIcon.setImageResource(R.drawable.dw_framework_arrow_right_gray);
            arrowIcon.setVisibility(GONE);


            rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dividerView = new View(context);
            dividerView.setBackgroundColor(0xffdddddd);
            addView(dividerView, rlp);
            setClickable(true);
        }

        public void showArrow(){
            arrowIcon.setVisibility(VISIBLE);
        }
        public void setPrimaryText(String text) {
            titleView.setText(text);
        }

        /**
         * Adds a horizontal rule to the text block's existing params; refreshItems calls it once
         * on each new row.
         */
        public void setContentCentered(boolean centered) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.addRule(centered ? CENTER_HORIZONTAL : ALIGN_PARENT_LEFT);
            contentLayout.setLayoutParams(layoutParams);
        }

        public String getPrimaryText() {
            return titleView.getText().toString();
        }
        public void setSubText(String subText){
            subtitleView.setText(subText);
        }

        public void setHintText(String hint) {
            // The hint appears only while the title text is empty.
            titleView.setHint(hint);
        }

        /**
         * Checked state is read back from the icon, so anything that hides the icon also unchecks
         * the row.
         */
        public boolean isChecked() {
            return checkIcon.getVisibility() == VISIBLE;
        }

        public void hideDivider() {
            dividerView.setVisibility(View.GONE);
        }

        /**
         * Only toggles the check icon and does not call the superclass, so the view's framework
         * selected state stays unchanged.
         */
        @Override
        public void setSelected(boolean selected) {
            checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called with the page and the clicked row's index, in single-choice and arrow modes.
     */
    public interface OnChoiceClickListener {
        public void onClick(View v, int which);
    }

    /**
     * Called with the page, the row index and the row's checked state after the toggle.
     */
    public interface OnMultiChoiceClickListener {
        public void onClick(View v, int which, boolean isChecked);
    }

    /**
     * Called from onBack with the page, before BasePage handles the back action.
     */
    public interface OnCancelListener {
        public void onCancel(View v);
    }


}
