/*
 * Builds a centred input dialog over a translucent black backdrop, holding a title, a scrollable
 * column of text fields and an optional two-button bar. Callers pass field data to setItems, which
 * copies the arrays into parallel lists and then rebuilds every field through refreshItems.
 * Afterwards, getItemText and setItemText read and write each field by its index. The two button
 * setters share the bar and its centre divider, so each one checks the other button's visibility
 * before deciding whether the bar and divider stay shown. A back press notifies the cancel
 * listener before the base page handles it.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;

/**
 * Every constructor runs initViews, so every view field is set once construction returns.
 */
public class InputPage extends BasePage {
    private android.widget.ScrollView scrollView;
    private TextView titleView;
    private LinearLayout itemContainer;

    private RelativeLayout buttonBar;
    private TextView negativeButton, positiveButton;
    private View dividerView;

    private View.OnClickListener negativeListener, positiveListener;
    private OnCancelListener cancelListener;
    /**
     * itemTexts decides how many fields exist. The other lists hold optional per-field attributes
     * at matching indices.
     */
    private ArrayList<String> itemTexts = new ArrayList<String>();
    private ArrayList<String> leftLabels = new ArrayList<String>();
    private ArrayList<String> itemHints = new ArrayList<String>();
    private ArrayList<String> rightLabels = new ArrayList<String>();
    private ArrayList<Integer> inputTypes = new ArrayList<Integer>();
    private ArrayList<Integer> maxLengths = new ArrayList<Integer>();

    public interface OnCancelListener {
        public void onCancel(View page);
    }

    public InputPage(Context context) {
        super(context);
        initViews(context);
    }

    public InputPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InputPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Discards all existing rows and creates one InputItem per entry in itemTexts, so any text the
     * user typed is lost on each rebuild. getItemText and setItemText rely on child order matching
     * these indices.
     */
    private void refreshItems() {
        itemContainer.removeAllViews();
        for(int i = 0; i < itemTexts.size(); i++){
            // Each row is 80 scaled pixels tall with 10 above and 10 below, so it takes 100 in
            // total.
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
            itemLp.leftMargin = Utils.getRealPixel2(20);
            itemLp.rightMargin = Utils.getRealPixel2(20);
            itemLp.topMargin = Utils.getRealPixel2(10);
            itemLp.bottomMargin = Utils.getRealPixel2(10);
            InputItem item = new InputItem(getContext());
            item.setText(itemTexts.get(i));
            item.setId(i);
            // Together with InputItem's setClickable(true), the empty listener makes the row
            // itself consume touches on its padding, so they stop there and are not handled by the
            // page behind it.
            item.setOnClickListener(noOpClickListener);
            // An attribute is applied only when its list reaches this index. For example, with
            // three items and one hint, only field 0 gets a hint.
            if(i < itemHints.size()){
                item.setHint(itemHints.get(i));
            }
            if(i < rightLabels.size()){
                item.setRightLabel(rightLabels.get(i));
            }
            if(i < inputTypes.size()){
                item.setInputType(inputTypes.get(i));
            }
            if(i < maxLengths.size()){
                item.setMaxLength(maxLengths.get(i));
            }
            // Each label setter reapplies both compound drawables, so applying the right label
            // before the left one keeps both.
            if(i < leftLabels.size()){
                item.setLeftLabel(leftLabels.get(i));
            }
            itemContainer.addView(item, itemLp);
        }

        // At 100 scaled pixels per row, five rows need 500, which fits under the 520 cap. A sixth
        // row would need 600, so above five rows the scroll area is fixed at 520 and scrolls;
        // otherwise it wraps its content.
        if(itemTexts.size() > 5){
            // These params are non-null because initViews already added scrollView to
            // pageContainer.
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = Utils.getRealPixel2(520);
            scrollView.setLayoutParams(lp);
        }else{
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(lp);
        }
    }

    private void initViews(Context context) {
        // The card is 120 scaled pixels narrower than the screen, which leaves 60 on each side
        // once it is centred.
        int pageW = Utils.getScreenW() - Utils.getRealPixel2(120);
        setBackgroundColor(0x60000000);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pageW, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout pageContainer = new LinearLayout(context);
        addView(pageContainer, lp);
        pageContainer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(Utils.getRealPixel2(12));
        pageContainer.setBackgroundDrawable(drawable);

        // init title
        {
            // The title row has a fixed height, and the title text is centred inside it.
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(130));
            RelativeLayout title = new RelativeLayout(context);
            pageContainer.addView(title, titleLp);

            RelativeLayout.LayoutParams titleViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(Color.BLACK);
            title.addView(titleView, titleViewLp);
        }

        // init scroll view
        {
            LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scrollView = new android.widget.ScrollView(context);
            pageContainer.addView(scrollView, scrollLp);
            scrollView.setVerticalFadingEdgeEnabled(false);
        }

        // init button bar
        {
            // The bar starts hidden and appears only after setNegativeButton or setPositiveButton
            // receives a non-empty title.
            LinearLayout.LayoutParams buttonBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
            buttonBarLp.topMargin = Utils.getRealPixel2(50);
            buttonBar = new RelativeLayout(context);
            pageContainer.addView(buttonBar, buttonBarLp);
            buttonBar.setMinimumHeight(Utils.getRealPixel2(15));
            buttonBar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams barViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            barViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            barViewLp.leftMargin = Utils.getRealPixel2(15);
            barViewLp.rightMargin = Utils.getRealPixel2(15);
            LinearLayout barContainer = new LinearLayout(context);
            buttonBar.addView(barContainer, barViewLp);

            ColorDrawable whiteColor = new ColorDrawable(Color.WHITE);
            ColorDrawable dimColor = new ColorDrawable(0xFFF5F5F5);
            // A StateListDrawable tracks the pressed state per instance, so each button gets its
            // own selector; sharing one would make the two buttons show each other's pressed
            // state.
            StateListDrawable drawable1 = Utils.newSelector(whiteColor, dimColor);
            LinearLayout.LayoutParams negativeLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            negativeLp.weight = 1;
            negativeButton = new TextView(context);
            barContainer.addView(negativeButton, negativeLp);
            negativeButton.setGravity(Gravity.CENTER);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            negativeButton.setTextColor(Color.BLACK);
            negativeButton.setBackgroundDrawable(drawable1);
            negativeButton.setText("确定");
            // Both buttons go through innerClickListener, which passes the page, not the button,
            // to the caller's listener.
            negativeButton.setOnClickListener(innerClickListener);
            negativeButton.setVisibility(View.GONE);

            StateListDrawable drawable2 = Utils.newSelector(whiteColor, dimColor);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp2.weight = 1;
            positiveButton = new TextView(context);
            barContainer.addView(positiveButton, lp2);
            positiveButton.setGravity(Gravity.CENTER);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            positiveButton.setTextColor(Color.BLACK);
            positiveButton.setBackgroundDrawable(drawable2);
            positiveButton.setText("取消");
            positiveButton.setOnClickListener(innerClickListener);
            positiveButton.setVisibility(View.GONE);

            // A 1-pixel line along the top of the bar. The vertical dividerView sits at the
            // horizontal centre, which is the split between the two equal-weight buttons.
            RelativeLayout.LayoutParams topDividerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            View topDivider = new View(context);
            topDivider.setBackgroundColor(0xFFE6E6E6);
            buttonBar.addView(topDivider, topDividerLp);

            RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
            dividerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dividerView = new View(context);
            dividerView.setBackgroundColor(0xFFE6E6E6);
            buttonBar.addView(dividerView, dividerLp);
        }

        // init items
        {
            // ScrollView takes a single direct child, so all rows live inside this vertical
            // container.
            itemContainer = new LinearLayout(context);
            scrollView.addView(itemContainer);
            itemContainer.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Reads the live EditText content rather than itemTexts, so it reflects the user's edits. It
     * returns null when the index is at or past the row count.
     */
    public String getItemText(int index) {
        if (index < itemContainer.getChildCount()) {
            InputItem v = (InputItem) itemContainer.getChildAt(index);
            return v.getText();
        }
        return null;
    }

    @Override
    public boolean onBack() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        return super.onBack();
    }

    /**
     * Updates only the on-screen field and ignores out-of-range indices. itemTexts keeps the value
     * that was last passed to setItems.
     */
    public void setItemText(int index, String text) {
        if (index < itemContainer.getChildCount()) {
            InputItem v = (InputItem) itemContainer.getChildAt(index);
            v.setText(text);
        }
    }

    /**
     * Passes null for the omitted arrays; the full overload treats null as no value for any field.
     */
    public void setItems(String[] items, String[] hints, String[] rightLabels) {
        setItems(items, hints, rightLabels, null);
    }

    public void setItems(String[] items, String[] hints, String[] rightLabels, int[] inputTypes) {
        setItems(items, hints, rightLabels, inputTypes, null, null);
    }

    /**
     * items is iterated without a null check, while every other array may be null. All six lists
     * are replaced, not merged, before the single rebuild.
     */
    public void setItems(String[] items, String[] hints, String[] rightLabels, int[] inputTypes, int[] maxLengths, String[] leftLabels) {
        itemTexts.clear();
        for(String text : items){
            itemTexts.add(text);
        }

        itemHints.clear();
        if(null != hints){
            for(String text : hints){
                itemHints.add(text);
            }
        }

        this.rightLabels.clear();
        if(null != rightLabels){
            for(String text : rightLabels){
                this.rightLabels.add(text);
            }
        }

        this.inputTypes.clear();
        if(null != inputTypes){
            for(int type : inputTypes){
                this.inputTypes.add(type);
            }
        }

        this.maxLengths.clear();
        if(null != maxLengths){
            for(int type : maxLengths){
                this.maxLengths.add(type);
            }
        }

        this.leftLabels.clear();
        if(null != leftLabels){
            for(String text : leftLabels){
                this.leftLabels.add(text);
            }
        }
        refreshItems();
    }

    /**
     * The listener is stored even when the title is empty, but in that case the button stays
     * hidden and cannot be clicked.
     */
    public void setNegativeButton(String title, View.OnClickListener listener) {
        negativeListener = listener;
        if (title != null && title.length() > 0) {
            buttonBar.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(title);

            // The divider copies the positive button's visibility, so it shows only when both
            // buttons are visible. With one button, that button's weight lets it fill the bar.
            dividerView.setVisibility(positiveButton.getVisibility());
        } else {
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            // The bar is hidden only when neither button remains visible.
            if (positiveButton.getVisibility() != View.VISIBLE) {
                buttonBar.setVisibility(View.GONE);
            }
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setPositiveButton(String title, View.OnClickListener listener) {
        positiveListener = listener;
        if (title != null && title.length() > 0) {
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(title);

            // Mirrors setNegativeButton: the divider follows the other button's visibility.
            dividerView.setVisibility(negativeButton.getVisibility());
        } else {
            positiveButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            if (negativeButton.getVisibility() != View.VISIBLE) {
                buttonBar.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * One row: an EditText filling the row with a focus-dependent nine-patch background, plus
     * optional grey text labels rendered into bitmaps and attached as compound drawables.
     */
    private class InputItem extends RelativeLayout {
        private EditText editText;

        private Drawable leftDrawable;
        private Drawable rightDrawable;

        public InputItem(Context context) {
            super(context);
            initViews(context);
        }

        public InputItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        private void initViews(Context context) {
            // A transparent 30×30 placeholder fills the left drawable slot, so the text is
            // indented even when no left label is set.
            Bitmap emptyBitmap = Bitmap.createBitmap(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Bitmap.Config.ARGB_8888);
            leftDrawable = new BitmapDrawable(emptyBitmap);
            ((BitmapDrawable)leftDrawable).setTargetDensity((int) Utils.sDensityDpi);

            RelativeLayout.LayoutParams editTextlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            editTextlp.addRule(RelativeLayout.CENTER_VERTICAL);
            editTextlp.leftMargin = Utils.getRealPixel2(30);
            editText = new EditText(context);
            editText.setTextColor(Color.BLACK);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            addView(editText, editTextlp);
            editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);

            Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dw_framework_inputbg_gray);
            Bitmap focusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dw_framework_inputbg_light);
            // The padding Rect is empty, so the nine-patch adds no padding of its own.
            NinePatchDrawable normalDrawable = new NinePatchDrawable(normalBitmap, normalBitmap.getNinePatchChunk(), new Rect(), null);
            NinePatchDrawable focusedDrawable = new NinePatchDrawable(focusedBitmap, focusedBitmap.getNinePatchChunk(), new Rect(), null);
            editText.setBackgroundDrawable(Utils.newSelector(context, normalDrawable, null, focusedDrawable, null));

            setClickable(true);
        }

        public String getText() {
            return editText.getText().toString();
        }

        /**
         * Replaces any existing filters with a single length filter. For example, with 10, typing
         * past ten characters is rejected.
         */
        public void setMaxLength(int length){
            InputFilter filters[] = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(length);
            editText.setFilters(filters);
        }

        public void setText(String text){
            editText.setText(text);
        }

        public void setInputType(int inputType){
            editText.setInputType(inputType);
        }

        public void setHint(String hint){
            editText.setHint(hint);
        }

        /**
         * The label must be non-null because its length is read. The bitmap is one font line tall.
         * Drawing at a baseline of -top puts the ascent at the bitmap's top edge.
         */
        public void setLeftLabel(String label){
            Paint paint = new Paint();
            paint.setColor(0xFFAAAAAA);
            paint.setAntiAlias(true);
            paint.setTextSize(Utils.getRealPixel2(30));
            Rect bounds = new Rect();
            paint.getTextBounds(label, 0, label.length(), bounds);
            FontMetrics fontMetrics = paint.getFontMetrics();
            // The width is the text width plus 60, and the text starts at x 30, leaving 30 on each
            // side. For a 100-pixel label the bitmap is 160 wide and the text spans 30 to 130.
            Bitmap bitmap = Bitmap.createBitmap(bounds.width() + Utils.getRealPixel2(60), (int)(fontMetrics.bottom - fontMetrics.top), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(label, Utils.getRealPixel2(30), -fontMetrics.top, paint);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(canvas.getDensity());
            leftDrawable = drawable;
            // Keeps whatever right drawable is already set, so the two labels are independent.
            editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
        }

        /**
         * Same rendering as setLeftLabel, except the text starts at x 0 and all 30 extra pixels
         * trail it, separating the label from the field's right edge.
         */
        public void setRightLabel(String label){
            Paint paint = new Paint();
            paint.setColor(0xFFAAAAAA);
            paint.setAntiAlias(true);
            paint.setTextSize(Utils.getRealPixel2(30));
            Rect bounds = new Rect();
            paint.getTextBounds(label, 0, label.length(), bounds);
            FontMetrics fontMetrics = paint.getFontMetrics();
            Bitmap bitmap = Bitmap.createBitmap(bounds.width() + Utils.getRealPixel2(30), (int)(fontMetrics.bottom - fontMetrics.top), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(label, 0, -fontMetrics.top, paint);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(canvas.getDensity());
            rightDrawable = drawable;
            editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
        }
    }

    /**
     * Matches the buttons by identity, and a null caller listener makes the click do nothing.
     */
    private View.OnClickListener innerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == negativeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(InputPage.this);
                }
            } else if (v == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(InputPage.this);
                }
            }
        }
    };

    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

}
