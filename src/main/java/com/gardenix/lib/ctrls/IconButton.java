/*
 * Builds a button from an outer LinearLayout holding one inner container with an ImageView and a
 * TextView. The setters reach past the outer layout to these inner views, and setGravity and
 * setOrientation are overridden to act on the container instead. Pressed-state backgrounds also go
 * on the container. setTextOrientation reorders the two children, and setSpace picks its view by
 * child index, so a reorder changes which view setSpace spaces.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;

public class IconButton extends LinearLayout {
	
	public static final int ORIENTATION_IMAGE_TEXT			= 111;
	public static final int ORIENTATION_TEXT_IMAGE			= 222;
	/**
	 * Records which of the two child orders the container holds; it is separate from the
	 * LinearLayout orientation that the setOrientation override changes.
	 */
	private int orientation 								= ORIENTATION_IMAGE_TEXT;
	protected LinearLayout container;
	protected ImageView iconView;
	protected TextView textView;
	
	public IconButton(Context context) {
		super(context);
		initViews(context);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Called from both constructors after the superclass constructor has finished. The container
	 * fills the width, so its gravity decides where the icon and text sit.
	 */
	protected void initViews(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		container = new LinearLayout(context);
		container.setOrientation(HORIZONTAL);
		this.addView(container, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		iconView = new ImageView(context);
		// The icon is added first, giving the image-then-text order that the orientation field
		// starts with.
		container.addView(iconView, lp);
		iconView.setScaleType(ScaleType.CENTER_INSIDE);

		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		textView = new TextView(context);
		container.addView(textView, lp);
	}
	
	public String getText(){
		return textView.getText().toString();
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	/**
	 * GONE removes the icon from layout, so the text moves into its space instead of leaving a
	 * gap.
	 */
	public void isShowIcon(boolean isShow){
		if(isShow){
			iconView.setVisibility(View.VISIBLE);
		}else {
			iconView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Overloads rather than overrides View.setBackgroundColor, and sets the background on the
	 * inner container, so the outer layout's own background is untouched.
	 */
	public void setBackgroundColor(int normalColor, int pressedColor) {
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(normalColor);
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(pressedColor);
		container.setBackgroundDrawable(Utils.newSelector(normalDrawable, pressedDrawable));
	}
	
	public void setButtonDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
		// Sets the image content, which CENTER_INSIDE scales. Both setButtonImage overloads
		// instead set the ImageView background, which is stretched to the view's bounds.
		iconView.setImageDrawable(Utils.newSelector(normalDrawable, pressedDrawable));
	}
	
	public void setButtonImage(int normalId, int pressedId) {
		iconView.setBackgroundDrawable(Utils.newSelector(this.getContext(), normalId, pressedId));
	}
	
	public void setButtonImage(Bitmap normalBitmap, Bitmap pressedBitmap) {
		iconView.setBackgroundDrawable(Utils.newSelector(new BitmapDrawable(getResources(), normalBitmap), new BitmapDrawable(getResources(), pressedBitmap)));
	}
	
	@Override
	public void setGravity(int gravity) {
		// The LinearLayout constructor can call this override while reading XML attributes, before
		// container exists; the guard skips that call. Since super is never called, the outer
		// layout keeps its default gravity.
		if (container != null) {
			container.setGravity(gravity);
		}
	}
	
	public void setIconMarginLeft(int left) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
		lp.leftMargin = left;
		iconView.setLayoutParams(lp);
		iconView.invalidate();
	}
	
	public void setIconSize(int width, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		iconView.setLayoutParams(lp);
		iconView.invalidate();
	}
	
	public void setOnTouchColorResource(int normalId, int pressedId) {
		container.setBackgroundDrawable(Utils.newSelector(this.getContext(), normalId, pressedId));
	}
	
	@Override
	public void setOrientation(int orientation) {
		// Same guard as setGravity; only the inner container's direction changes, and the outer
		// layout stays as it was built.
		if (container != null) {
			container.setOrientation(orientation);
		}
	}
	
	public void setSpace(int space){
		// Index 1 is the text in image-text order and the icon after setTextOrientation swaps
		// them. A horizontal container gets a left margin and a vertical one a top margin; the
		// other margin keeps any earlier value.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)container.getChildAt(1).getLayoutParams();
		if(container.getOrientation() == LinearLayout.HORIZONTAL){
			lp.leftMargin = space;
		}else if(container.getOrientation() == LinearLayout.VERTICAL){
			lp.topMargin = space;
		}
		container.getChildAt(1).setLayoutParams(lp);
	}
	
	public void setText(String text) {
		textView.setText(text);
	}
	
	public void setTextColor(int normalColor) {
		textView.setTextColor(normalColor);
	}
	
	public void setTextColor(int normalColor, int pressedColor) {
		// Builds the two-state colour list with Utils.createColorStateList and hands it to the
		// ColorStateList overload.
		setTextColor(Utils.createColorStateList(normalColor, pressedColor));
	}
	
	public void setTextColor(ColorStateList color) {
		textView.setTextColor(color);
	}
	
	public void setTextGravity(int gravity) {
		textView.setGravity(gravity);
	}
	
	public void setTextMarginLeft(int left) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
		lp.leftMargin = left;
		textView.setLayoutParams(lp);
		textView.invalidate();
	}
	
	public void setTextMarginTop(int top) {
		if(textView != null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
			lp.topMargin = top;
			textView.setLayoutParams(lp);
			textView.invalidate();
		}
	}
	/**
	 * @param orientation is ORIENTATION_IMAGE_TEXT or ORIENTATION_TEXT_IMAGE
	 */
	public void setTextOrientation(int orientation){
		// Values other than the two constants are ignored, and passing the current value leaves
		// the children where they are.
		if (ORIENTATION_TEXT_IMAGE == orientation || ORIENTATION_IMAGE_TEXT == orientation) {
			if (this.orientation != orientation) {
				this.orientation = orientation;
				if (ORIENTATION_TEXT_IMAGE == orientation) {
					// Each view's params are read before it is removed and passed back when it is
					// re-added, so sizes, margins and gravity carry over.
					LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
					container.removeView(textView);
					LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)iconView.getLayoutParams();
					container.removeView(iconView);
					
					container.addView(textView, textParams);
					container.addView(iconView,iconParams);
				}else{
					LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
					container.removeView(textView);
					LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)iconView.getLayoutParams();
					container.removeView(iconView);

					container.addView(iconView, iconParams);
					container.addView(textView, textParams);
					
				}
			}
		}
	}
	
	public void setTextSize(int textSize) {
		// The single-argument TextView.setTextSize treats the value as scaled pixels.
		textView.setTextSize(textSize);
	}

	public void setTextSize(int unit, int textSize) {
		textView.setTextSize(unit, textSize);
	}
}
