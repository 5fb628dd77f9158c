/*
 * Builds a modal card page in code: a dimmed full-screen backdrop holding a centred white rounded
 * card 80% of the screen wide, with a scrolling content area above an optional bar of two buttons.
 * setText and setPriceText replace the content area's views. setNegativeButton and
 * setPositiveButton show or hide each button and keep the divider, the bar's visibility and the
 * rounded bottom corners consistent with which buttons are shown. Button taps and back presses go
 * to listeners stored in fields, and each listener is given this page as its view.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;

public class AlertPage extends BasePage {
	/**
	 * Callback run from onBack before the base page handles the back press; it receives this page.
	 */
	public interface OnCancelListener {
		public void onCancel(View v);
	}
	
	/**
	 * Content views added by setText or setPriceText go into contentLayout, which is the only
	 * child of scrollView, so long content scrolls inside the card.
	 */
	private android.widget.ScrollView scrollView;
	private LinearLayout contentLayout;
	
	/**
	 * Bar at the card's bottom holding both buttons side by side; it stays GONE until a button
	 * gets non-empty text and is hidden again once neither button is visible.
	 */
	private RelativeLayout buttonBar;
	/**
	 * Vertical 1px line centred in the button bar; it is visible only while both buttons are
	 * visible.
	 */
	private View divider;
	private TextView positiveText;
	private FrameLayout positiveContainer;
	/**
	 * Fill colours for each button's normal and pressed states; the update*Background methods read
	 * them each time they rebuild a selector.
	 */
	private int positiveNormalColor = Color.WHITE;
	private int positivePressedColor = 0xfff5f5f5;
	private TextView negativeText;
	private FrameLayout negativeContainer;
	private int negativeNormalColor = Color.WHITE;
	private int negativePressedColor = 0xfff5f5f5;

	/**
	 * Listeners set by the public setters; any may be null, and then the matching tap does nothing
	 * and a back press gets only the base behaviour.
	 */
	private OnCancelListener cancelListener;
	private OnClickListener positiveListener;
	private OnClickListener negativeListener;

	/**
	 * Each constructor builds the whole view tree through initViews. buttonClickListener and the
	 * colour fields are already set by then, because field initialisers run after the super
	 * constructor returns.
	 */
	public AlertPage(Context context) {
		super(context);
		initViews(context);
	}

	public AlertPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AlertPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Rebuilds the right-hand button's background as a normal/pressed selector. GradientDrawable
	 * radii go top-left, top-right, bottom-right, bottom-left as x/y pairs. So only the
	 * bottom-right corner is rounded while the left button shows, and both bottom corners are
	 * rounded when this button stands alone, matching the card's corner radius.
	 */
	private void updatePositiveBackground() {
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(positiveNormalColor);

		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(positivePressedColor);
		
		int rad = Utils.getRealPixel2(12);
		if (negativeContainer.getVisibility() == View.VISIBLE) {
			normal.setCornerRadii(new float[] {0, 0, 0, 0, rad, rad, 0, 0});
			pressed.setCornerRadii(new float[] {0, 0, 0, 0, rad, rad, 0, 0});
		} else {
			normal.setCornerRadii(new float[] {0, 0, 0, 0, rad, rad, rad, rad});
			pressed.setCornerRadii(new float[] {0, 0, 0, 0, rad, rad, rad, rad});
		}
		StateListDrawable sld = Utils.newSelector(normal, pressed);
		positiveContainer.setBackgroundDrawable(sld);
	}
	
	/**
	 * Mirror of updatePositiveBackground for the left-hand button: only the bottom-left corner is
	 * rounded while the right button shows, and both bottom corners otherwise. The other
	 * container's visibility is read at call time, so it must be set before this runs.
	 */
	private void updateNegativeBackground() {
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(negativeNormalColor);

		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(negativePressedColor);
		
		int rad = Utils.getRealPixel2(12);
		if (positiveContainer.getVisibility() == View.VISIBLE)
		{
			normal.setCornerRadii(new float[] {0, 0, 0, 0, 0, 0, rad, rad});
			pressed.setCornerRadii(new float[] {0, 0, 0, 0, 0, 0, rad, rad});
		}
		else
		{
			normal.setCornerRadii(new float[] {0, 0, 0, 0, rad, rad, rad, rad});
			pressed.setCornerRadii(new float[] {0, 0, 0, 0, rad, rad, rad, rad});
		}
		StateListDrawable sld = Utils.newSelector(normal, pressed);
		negativeContainer.setBackgroundDrawable(sld);
	}
	
	/**
	 * Builds the view tree once, in this order: backdrop, card, scroll view, hidden button bar
	 * with both hidden buttons, the bar's top border and centre divider, then the content layout.
	 * All sizes pass through Utils.getRealPixel2.
	 */
	private void initViews(Context context) {
		int w = (int) (Utils.getScreenW() * 0.8);

		// Semi-transparent black (alpha 0x99) fills the whole page behind the card.
		setBackgroundColor(0x99000000);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout layout = new LinearLayout(context);
		addView(layout, lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// White card with all four corners rounded; the button backgrounds round only their bottom
		// corners so they sit flush inside it.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(Utils.getRealPixel2(12));
		layout.setBackgroundDrawable(gd);
		
		LinearLayout.LayoutParams lp_scrollview = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the scroll view give up height to the fixed-height button bar when the
		// card's height is limited, which keeps the bar on screen.
		lp_scrollview.weight = 1;
		scrollView = new android.widget.ScrollView(context);
		layout.addView(scrollView, lp_scrollview);
		scrollView.setVerticalFadingEdgeEnabled(false);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		
		buttonBar = new RelativeLayout(context);
		layout.addView(buttonBar, lp2);
		buttonBar.setMinimumHeight(Utils.getRealPixel2(15));
		// Hidden until setNegativeButton or setPositiveButton receives non-empty text.
		buttonBar.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rllp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout ll = new LinearLayout(context);
		buttonBar.addView(ll, rllp2);
		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(Utils.getRealPixel2(12));
		normal.setColor(0xffffffff);
		
		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(Utils.getRealPixel2(12));
		pressed.setColor(0xfff5f5f5);

		// Equal weights split the bar's width evenly between the two containers; when one is GONE
		// the other takes the full width.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lllp.weight = 1;
		
		negativeContainer = new FrameLayout(context);
		ll.addView(negativeContainer, lllp);
		// Both containers share buttonClickListener, which tells them apart by identity.
		negativeContainer.setOnClickListener(buttonClickListener);
		negativeContainer.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		negativeText = new TextView(context);
		negativeContainer.addView(negativeText, fllp);
		negativeText.setGravity(Gravity.CENTER);
		negativeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		negativeText.setTextColor(Color.BLACK);
		negativeText.setText("确定");
		
		lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lllp.weight = 1;
		
		positiveContainer = new FrameLayout(context);
		ll.addView(positiveContainer, lllp);
		positiveContainer.setOnClickListener(buttonClickListener);
		positiveContainer.setVisibility(View.GONE);
		
		fllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		positiveText = new TextView(context);
		positiveContainer.addView(positiveText, fllp);
		positiveText.setGravity(Gravity.CENTER);
		positiveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		positiveText.setTextColor(Color.BLACK);
		positiveText.setText("取消");
		
		// 1px line across the top of the button bar that separates it from the content;
		// RelativeLayout places it at the top by default.
		rllp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View v = new View(context);
		v.setBackgroundColor(0xffe6e6e6);
		buttonBar.addView(v, rllp2);
		
		// The 1px-wide divider is centred horizontally, which puts it on the boundary between the
		// two equally weighted buttons.
		rllp2 = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		rllp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		divider = new View(context);
		divider.setBackgroundColor(0xffe6e6e6);
		buttonBar.addView(divider, rllp2);

		// The layout is filled later by setText or setPriceText.
		contentLayout = new LinearLayout(context);
		scrollView.addView(contentLayout);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public boolean onBack() {
		if (cancelListener != null) {
			cancelListener.onCancel(this);
		}
		return super.onBack();
	}
	
	/**
	 * Non-empty text shows the left button and the bar. Null or empty text hides the button, and
	 * also hides the bar if the right button is hidden too. The listener is stored in both cases.
	 * Both buttons' corner shapes are recomputed, because each depends on whether the other is
	 * visible.
	 */
	public void setNegativeButton(String text, OnClickListener listener) {
		negativeListener = listener;
		if (text != null && text.length() > 0) {
			buttonBar.setVisibility(View.VISIBLE);
			negativeContainer.setVisibility(View.VISIBLE);
			negativeText.setText(text);
			// Copies the other button's visibility, so the divider shows only when both buttons
			// are visible.
			divider.setVisibility(positiveContainer.getVisibility());
			updateNegativeBackground();
			if (positiveContainer.getVisibility() == View.VISIBLE) {
				updatePositiveBackground();
			}
		} else {
			negativeContainer.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			// If the right button is still visible, it must now round both bottom corners.
			updatePositiveBackground();
			if (positiveContainer.getVisibility() != View.VISIBLE) {
				buttonBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Stores the new colours and rebuilds both selectors. Colours set while the button is hidden
	 * still apply once it shows, because the fields are read on every rebuild.
	 */
	public void setNegativeButtonBackgroundColor(int normalColor, int pressedColor) {
		negativeNormalColor = normalColor;
		negativePressedColor = pressedColor;
		updateNegativeBackground();
		updatePositiveBackground();
	}
	
	/**
	 * Changes only the label colour, not the background. The ColorStateList overload below lets
	 * the label follow the pressed state.
	 */
	public void setNegativeButtonColor(int color) {
		negativeText.setTextColor(color);
	}
	
	public void setNegativeButtonColor(ColorStateList colors) {
		negativeText.setTextColor(colors);
	}
	
	public void setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
	}
	
	/**
	 * Same flow as setNegativeButton for the right-hand button. For example, with the left button
	 * visible, passing non-empty text shows the divider and gives this button a rounded
	 * bottom-right corner only.
	 */
	public void setPositiveButton(String text, OnClickListener listener) {
		positiveListener = listener;
		
		if (text != null && text.length() > 0) {
			buttonBar.setVisibility(View.VISIBLE);
			positiveContainer.setVisibility(View.VISIBLE);
			positiveText.setText(text);
			divider.setVisibility(negativeContainer.getVisibility());
			updatePositiveBackground();
			if (negativeContainer.getVisibility() == View.VISIBLE) {
				updateNegativeBackground();
			}
		} else {
			positiveContainer.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			updateNegativeBackground();
			if (negativeContainer.getVisibility() != View.VISIBLE) {
				buttonBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Stores the new colours and rebuilds both selectors, as the negative counterpart does.
	 */
	public void setPositiveButtonBackgroundColor(int normalColor, int pressedColor) {
		positiveNormalColor = normalColor;
		positivePressedColor = pressedColor;
		updatePositiveBackground();
		updateNegativeBackground();
	}
	
	public void setPositiveButtonColor(int color) {
		positiveText.setTextColor(color);
	}
	
	public void setPositiveButtonColor(ColorStateList colors) {
		positiveText.setTextColor(colors);
	}

	/**
	 * Identity checks against the two containers send a tap to the matching listener, passing this
	 * page rather than the tapped container.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == negativeContainer) {
				if (negativeListener != null) {
					negativeListener.onClick(AlertPage.this);
				}
			} else if (v == positiveContainer) {
				if (positiveListener != null) {
					positiveListener.onClick(AlertPage.this);
				}
			}
		}
	};

	/**
	 * Defaults: first text 18dip, second text 14dip, both centred horizontally.
	 */
	public void setText(String text1, String text2) {
		setText(text1, 18, text2, 14);
	}
	
	public void setText(String text1, int text1Size, String text2, int text2Size) {
		setText(text1, text1Size, Gravity.CENTER_HORIZONTAL, text2, text2Size, Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Replaces the content area with up to two black text views. If both strings are non-empty,
	 * each view gets a 60-unit top margin. If only one is, that view gets an 80-unit top margin,
	 * so a lone line sits lower. If neither is, only the bottom spacer remains. Both views are
	 * built before the check, but only the ones shown are added.
	 */
	public void setText(String text1, int text1Size, int text1Gravity, String text2, int text2Size, int text2Gravity) {
		contentLayout.removeAllViews();
		
		TextView text_view1 = new TextView(getContext());
		text_view1.setTextColor(Color.BLACK);
		text_view1.setGravity(text1Gravity);
		text_view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text1Size);
		
		TextView text_view2 = new TextView(getContext());
		text_view2.setTextColor(Color.BLACK);
		text_view2.setGravity(text2Gravity);
		text_view2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text2Size);

		if (text1 != null && text1.length() > 0 && text2 != null && text2.length() > 0) {
			LinearLayout.LayoutParams lp_text1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_text1.topMargin = Utils.getRealPixel2(60);
			lp_text1.leftMargin = Utils.getRealPixel2(60);
			lp_text1.rightMargin = Utils.getRealPixel2(60);
			text_view1.setText(text1);
			contentLayout.addView(text_view1, lp_text1);
			
			LinearLayout.LayoutParams lp_text2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_text2.topMargin = Utils.getRealPixel2(60);
			lp_text2.leftMargin = Utils.getRealPixel2(60);
			lp_text2.rightMargin = Utils.getRealPixel2(60);
			text_view2.setText(text2);
			contentLayout.addView(text_view2, lp_text2);
		} else if (text1 != null && text1.length() > 0) {
			LinearLayout.LayoutParams lp_text1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_text1.topMargin = Utils.getRealPixel2(80);
			lp_text1.leftMargin = Utils.getRealPixel2(60);
			lp_text1.rightMargin = Utils.getRealPixel2(60);
			text_view1.setText(text1);
			contentLayout.addView(text_view1, lp_text1);
		} else if (text2 != null && text2.length() > 0) {
			LinearLayout.LayoutParams lp_text2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_text2.topMargin = Utils.getRealPixel2(80);
			lp_text2.leftMargin = Utils.getRealPixel2(60);
			lp_text2.rightMargin = Utils.getRealPixel2(60);
			text_view2.setText(text2);
			contentLayout.addView(text_view2, lp_text2);
		}
		
		// A 60-unit spacer always ends the content, giving bottom padding above the button bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(60));
		View marginV = new View(getContext());
		contentLayout.addView(marginV, lp);
	}
	
	/**
	 * Same default sizes and gravity as setText.
	 */
	public void setPriceText(String price1, String price2) {
		setPriceText(price1, 18, price2, 14);
	}
	
	public void setPriceText(String price1, int price1Size, String price2, int price2Size) {
		setPriceText(price1, price1Size, Gravity.CENTER_HORIZONTAL, price2, price2Size, Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Same layout rules as setText, but uses NumberHighlightTextView views that get a highlight
	 * colour and are filled through setPriceHightlightText.
	 */
	public void setPriceText(String price1, int price1Size, int price1Gravity, String price2, int price2Size, int price2Gravity) {
		contentLayout.removeAllViews();
		
		NumberHighlightTextView price_view1 = new NumberHighlightTextView(getContext());
		price_view1.setTextColor(Color.BLACK);
		price_view1.setGravity(price1Gravity);
		price_view1.setHighlightTextColor(0xfffe9920);
		price_view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, price1Size);
		
		NumberHighlightTextView price_view2 = new NumberHighlightTextView(getContext());
		price_view2.setTextColor(Color.BLACK);
		price_view2.setGravity(price2Gravity);
		price_view2.setHighlightTextColor(0xfffe9920);
		price_view2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, price2Size);

		// Two non-empty prices get 60-unit top margins each; a single price gets 80, as in
		// setText.
		if (price1 != null && price1.length() > 0 && price2 != null && price2.length() > 0) {
			LinearLayout.LayoutParams lp_price1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_price1.topMargin = Utils.getRealPixel2(60);
			lp_price1.leftMargin = Utils.getRealPixel2(60);
			lp_price1.rightMargin = Utils.getRealPixel2(60);
			price_view1.setPriceHightlightText(price1);
			contentLayout.addView(price_view1, lp_price1);
			
			LinearLayout.LayoutParams lp_price2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_price2.topMargin = Utils.getRealPixel2(60);
			lp_price2.leftMargin = Utils.getRealPixel2(60);
			lp_price2.rightMargin = Utils.getRealPixel2(60);
			price_view2.setPriceHightlightText(price2);
			contentLayout.addView(price_view2, lp_price2);
		} else if (price1 != null && price1.length() > 0) {
			LinearLayout.LayoutParams lp_price1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_price1.topMargin = Utils.getRealPixel2(80);
			lp_price1.leftMargin = Utils.getRealPixel2(60);
			lp_price1.rightMargin = Utils.getRealPixel2(60);
			price_view1.setPriceHightlightText(price1);
			contentLayout.addView(price_view1, lp_price1);
		} else if (price2 != null && price2.length() > 0) {
			LinearLayout.LayoutParams lp_price2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_price2.topMargin = Utils.getRealPixel2(80);
			lp_price2.leftMargin = Utils.getRealPixel2(60);
			lp_price2.rightMargin = Utils.getRealPixel2(60);
			price_view2.setPriceHightlightText(price2);
			contentLayout.addView(price_view2, lp_price2);
		}
		
		// Bottom spacer, as in setText.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(60));
		View marginV = new View(getContext());
		contentLayout.addView(marginV, lp);
	}
}
