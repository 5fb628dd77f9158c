/*
 * Shows the extra-actions panel of the chat input: one row of up to three IconButtons, each
 * reporting a CHOOSE_ constant to an OnItemChooseListener when tapped. The resource button is
 * shown only if Configure.isLecturer() is true at construction, and the caller can toggle the
 * consult button. Every visibility change recomputes the width of the button container. It is full
 * width while either optional button is visible and a quarter width when only the image button
 * remains.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardenix.lib.ctrls.IconButton;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.lib.R;

public class ChooseMoreList extends RelativeLayout {
	/**
	 * Codes delivered through OnItemChooseListener.onItemChoose to identify the tapped button.
	 */
	public static final int CHOOSE_RESOURCE = 1;
	public static final int CHOOSE_IMG = 2;
	public static final int CHOOSE_CUSTOMIZE = 3;
	public static final int CHOOSE_CONSULT = 4;
	
	private IconButton resourceButton;
	private IconButton imageButton;
	private IconButton consultButton;
	private LinearLayout buttonContainer;
	private LinearLayout buttonRow;
	
	/**
	 * Optional; while it is null, taps on the buttons are ignored.
	 */
	private OnItemChooseListener itemChooseListener;
	
	public static interface OnItemChooseListener {
		public void onItemChoose(int id);
	}
	
	public ChooseMoreList(Context context) {
		super(context);
		
		initViews(context);
	}

	private void initViews(Context context) {
		setBackgroundColor(0xfffafafa);
		
		// The container keeps a fixed scaled height; updateContainerWidth later overwrites its
		// width.
		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(350));
		buttonContainer = new LinearLayout(context);
		buttonContainer.setGravity(Gravity.CENTER_VERTICAL);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		addView(buttonContainer, listParams);
		
		LinearLayout.LayoutParams upButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the row take the container's spare height inside the vertically centered
		// container.
		upButtonParams.weight = 1;
		upButtonParams.gravity = Gravity.LEFT | Gravity.CENTER;
		upButtonParams.leftMargin = Utils.getRealPixel2(30);
		upButtonParams.rightMargin = Utils.getRealPixel2(30);
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.addView(buttonRow, upButtonParams);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// Equal weights split the row width evenly among the visible buttons; a GONE button takes
		// no share.
		params.weight = 1;
		resourceButton = new IconButton(context);
		resourceButton.setOrientation(LinearLayout.VERTICAL);
		resourceButton.setText("私货");
		resourceButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		resourceButton.setTextMarginTop(Utils.getRealPixel2(8));
		resourceButton.setTextColor(0xff999999);
		resourceButton.setButtonImage(R.drawable.dw_chatpage_more_resource_normal, 
				R.drawable.dw_chatpage_more_resource_press);
		resourceButton.setIconSize(Utils.getRealPixel2(84), Utils.getRealPixel2(84));
		// buttonClickListener is already assigned here because instance field initializers run
		// before the constructor body calls initViews.
		resourceButton.setOnClickListener(buttonClickListener);
		buttonRow.addView(resourceButton, params);
		// consultButton is still null at this point, so updateContainerWidth returns early. The
		// width is first computed when showConsult, or a later showResource, is called.
		showResource(Configure.isLecturer());
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER;
		params2.weight = 1;
		imageButton = new IconButton(context);
		imageButton.setOrientation(LinearLayout.VERTICAL);
		imageButton.setText("图片");
		imageButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		imageButton.setTextMarginTop(Utils.getRealPixel2(8));
		imageButton.setTextColor(0xff999999);
		imageButton.setButtonImage(R.drawable.dw_chatpage_more_image_normal, 
				R.drawable.dw_chatpage_more_image_press);
		imageButton.setIconSize(Utils.getRealPixel2(84), Utils.getRealPixel2(84));
		imageButton.setOnClickListener(buttonClickListener);
		buttonRow.addView(imageButton, params2);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.CENTER;
		params3.weight = 1;
		consultButton = new IconButton(context);
		consultButton.setOrientation(LinearLayout.VERTICAL);
		consultButton.setText("红包讨教");
		consultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		consultButton.setTextMarginTop(Utils.getRealPixel2(8));
		consultButton.setTextColor(0xff999999);
		consultButton.setButtonImage(R.drawable.dw_chat_consult_icon_normal, 
				R.drawable.dw_chat_consult_icon_press);
		consultButton.setIconSize(Utils.getRealPixel2(84), Utils.getRealPixel2(84));
		consultButton.setOnClickListener(buttonClickListener);
		buttonRow.addView(consultButton, params3);
	}

	public void setOnItemChooseListener(OnItemChooseListener listener) {
		itemChooseListener = listener;
	}
	
	/**
	 * Unlike the resource button, the consult button gets no default from configuration; it stays
	 * visible until this is called with false.
	 */
	public void showConsult(boolean isShow) {
		consultButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		updateContainerWidth();
	}
	
	public void showResource(boolean isShow) {
		resourceButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		updateContainerWidth();
	}
	
	private void updateContainerWidth() {
		// Guards the call made from initViews before every button exists.
		if (resourceButton == null || consultButton == null) return;
		
		// Example: with both resource and consult hidden, only the image button is left and the
		// width becomes Utils.getRealPixel2(Utils.getScreenW() / 4). If either is visible,
		// Utils.getRealPixel2(Utils.getScreenW()) is used.
		if (resourceButton.getVisibility() == View.VISIBLE || consultButton.getVisibility() == View.VISIBLE) {
			// The cast holds because buttonContainer was added to this RelativeLayout, so its
			// params are RelativeLayout.LayoutParams.
			LayoutParams params1 = (LayoutParams) buttonContainer.getLayoutParams();
			params1.width = Utils.getRealPixel2(Utils.getScreenW());
			buttonContainer.setLayoutParams(params1);
		} else {
			LayoutParams params1 = (LayoutParams) buttonContainer.getLayoutParams();
			params1.width = Utils.getRealPixel2(Utils.getScreenW() / 4);
			buttonContainer.setLayoutParams(params1);
		}
	}
	
	private OnClickListener buttonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Buttons are matched by identity, so any other view passed in produces no callback.
			if (v == imageButton) {  // 图片
				if (itemChooseListener != null) {
					itemChooseListener.onItemChoose(CHOOSE_IMG);
				}
			} else if (v == resourceButton) {  // 私货
				if (itemChooseListener != null) {
					itemChooseListener.onItemChoose(CHOOSE_RESOURCE);
				}
			} else if (v == consultButton) {
				if (itemChooseListener != null) {
					itemChooseListener.onItemChoose(CHOOSE_CONSULT);
				}
			} 
		}
	};
}
