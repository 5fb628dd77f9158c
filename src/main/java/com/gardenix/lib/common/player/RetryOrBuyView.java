/*
 * Builds, entirely in code, a dark clickable overlay with a centered message above a row of two
 * pill-shaped buttons, retry and buy, both hidden at first. All three constructors call initViews,
 * which creates the view tree and keeps the message label, both button containers and both button
 * labels in fields. The public setters then change those fields: text, visibility, click listeners
 * and, through setStyle, the retry button's outline, icon and text colors. A button appears only
 * after setRetryButton or setBuyButton is called, since that is the only place it is made visible
 * and given a listener.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class RetryOrBuyView extends FrameLayout {
    /**
     * The container is the clickable frame that carries the retry outline and listener; retryText
     * is only the label centered inside it.
     */
    private FrameLayout retryContainer;
    private TextView retryText;
    private FrameLayout buyContainer;
    private TextView buyText;
    private TextView messageText;

    public RetryOrBuyView(Context context) {
        super(context);
        initViews(context);
    }

    public RetryOrBuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RetryOrBuyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Being clickable makes the overlay consume taps on its empty areas, so they do not fall
        // through to views beneath it.
        setClickable(true);
        setBackgroundColor(0xff111111);
        // lpWrapContent centers the content column in this frame, and lpHWrapContent centers the
        // message inside that column. lpVWrapContent is only built further down, for the button
        // row.
        LayoutParams lpWrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpHWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpVWrapContent = null;

        lpWrapContent.gravity = Gravity.CENTER;
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout, lpWrapContent);

        messageText = new TextView(context);
        lpHWrapContent.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(messageText, lpHWrapContent);
        // Default message, a network-error notice; setText replaces it.
        messageText.setText("网络连接异常，请检查设置");
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        messageText.setTextColor(0xffffffff);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        lpVWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpVWrapContent.gravity = Gravity.CENTER_HORIZONTAL;
        // Vertical gap between the message and the button row; every size in this class except the
        // stroke widths goes through Utils.getRealPixel2.
        lpVWrapContent.topMargin = Utils.getRealPixel2(45);
        contentLayout.addView(buttonLayout, lpVWrapContent);

        // Both outlines have a transparent fill and a corner radius equal to the button height
        // (70), which gives fully rounded ends. They differ only in stroke color, and the stroke
        // width of 2 is used without conversion.
        GradientDrawable unSelect = new GradientDrawable();
        unSelect.setColor(0x00000000);
        unSelect.setCornerRadius(Utils.getRealPixel2(70));
        unSelect.setStroke(2, 0xffeeeeee);

        GradientDrawable select = new GradientDrawable();
        select.setColor(0x00000000);
        select.setCornerRadius(Utils.getRealPixel2(70));
        select.setStroke(2, 0xffbebebe);

        LinearLayout.LayoutParams lpRetry = new LinearLayout.LayoutParams(Utils.getRealPixel2(240), Utils.getRealPixel2(70));
        retryContainer = new FrameLayout(context);
        retryContainer.setBackgroundDrawable(Utils.newSelector(unSelect, select));
        buttonLayout.addView(retryContainer, lpRetry);
        // GONE rather than INVISIBLE, so a hidden retry button takes no room in the row.
        retryContainer.setVisibility(View.GONE);

        LayoutParams lpRetryText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpRetryText.gravity = Gravity.CENTER;
        retryText = new TextView(context);
        retryContainer.addView(retryText, lpRetryText);
        retryText.setText("重试");
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The refresh icon sits left of the label, 12 units away; setStyle can swap it later.
        retryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dw_video_refresh_icon, 0, 0, 0);
        retryText.setCompoundDrawablePadding(Utils.getRealPixel2(12));
        // The label colors are the same pair as the outline strokes, so border and text match in
        // both states.
        retryText.setTextColor(Utils.createColorStateList(0xffeeeeee, 0xffbebebe));

        // The buy button uses an amber stroke pair; setStyle(2) copies this same pair onto the
        // retry button.
        GradientDrawable unSelect2 = new GradientDrawable();
        unSelect2.setColor(0x00000000);
        unSelect2.setCornerRadius(Utils.getRealPixel2(70));
        unSelect2.setStroke(2, 0xfffebf27);

        GradientDrawable select2 = new GradientDrawable();
        select2.setColor(0x00000000);
        select2.setCornerRadius(Utils.getRealPixel2(70));
        select2.setStroke(2, 0xfffed268);

        LinearLayout.LayoutParams lpBuy = new LinearLayout.LayoutParams(Utils.getRealPixel2(240), Utils.getRealPixel2(70));
        // This margin spaces the buy button from the retry button and stays in place even when
        // retry is GONE.
        lpBuy.leftMargin = Utils.getRealPixel2(30);
        buyContainer = new FrameLayout(context);
        buyContainer.setBackgroundDrawable(Utils.newSelector(unSelect2, select2));
        buttonLayout.addView(buyContainer, lpBuy);
        buyContainer.setVisibility(View.GONE);

        LayoutParams lpBuyText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpBuyText.gravity = Gravity.CENTER;
        buyText = new TextView(context);
        buyContainer.addView(buyText, lpBuyText);
        buyText.setText("立即购买");
        buyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        buyText.setTextColor(Utils.createColorStateList(0xfffebf27, 0xfffed268));
    }

    /**
     * Changes both labels only; visibility and listeners are untouched, so a hidden button stays
     * hidden.
     */
    public void setButtonText(String retryText, String buyText) {
        this.retryText.setText(retryText);
        this.buyText.setText(buyText);
    }

    /**
     * Shows the buy button and wires its click. Calling it again replaces both the label and the
     * listener.
     */
    public void setBuyButton(String text, View.OnClickListener listener) {
        buyText.setText(text);
        buyContainer.setVisibility(View.VISIBLE);
        buyContainer.setOnClickListener(listener);
    }

    public void setRetryButton(String text, View.OnClickListener listener) {
        retryText.setText(text);
        retryContainer.setVisibility(View.VISIBLE);
        retryContainer.setOnClickListener(listener);
    }

    /**
     * Type 1 gives the retry button the grey outline and grey text with the second refresh icon.
     * Type 2 gives it the buy button's amber outline and text with the first icon. Any other value
     * does nothing, and the buy button is never restyled.
     */
    public void setStyle(int type) {
        if (type == 1) {
            GradientDrawable unSelect = new GradientDrawable();
            unSelect.setColor(0x00000000);
            unSelect.setCornerRadius(Utils.getRealPixel2(70));
            unSelect.setStroke(2, 0xffeeeeee);

            GradientDrawable select = new GradientDrawable();
            select.setColor(0x00000000);
            select.setCornerRadius(Utils.getRealPixel2(70));
            select.setStroke(2, 0xffbebebe);

            retryContainer.setBackgroundDrawable(Utils.newSelector(unSelect, select));
            retryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dw_video_refresh_icon2, 0, 0, 0);
            retryText.setTextColor(Utils.createColorStateList(0xffeeeeee, 0xffbebebe));
        } else if (type == 2) {
            GradientDrawable unSelect2 = new GradientDrawable();
            unSelect2.setColor(0x00000000);
            unSelect2.setCornerRadius(Utils.getRealPixel2(70));
            unSelect2.setStroke(2, 0xfffebf27);

            GradientDrawable select2 = new GradientDrawable();
            select2.setColor(0x00000000);
            select2.setCornerRadius(Utils.getRealPixel2(70));
            select2.setStroke(2, 0xfffed268);
            retryContainer.setBackgroundDrawable(Utils.newSelector(unSelect2, select2));
            retryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dw_video_refresh_icon, 0, 0, 0);
            retryText.setTextColor(Utils.createColorStateList(0xfffebf27, 0xfffed268));
        }
    }

    /**
     * Replaces the message shown above the buttons.
     */
    public void setText(String text) {
        messageText.setText(text);
    }
}
