/*
 * A settings row: a title on the left, and on the right either a gray message beside an arrow
 * image or a switch, with a one-pixel divider along the bottom. init builds all five children
 * once, from the constructor. The arrow-and-message pair and the switch share the right edge, and
 * isShowArrow shows one group while hiding the other. While the switch is visible, onLayout widens
 * its touch area with a TouchDelegate so taps near it reach it. Callers then fill in text with
 * setTitle and setMessage, and can hide the divider or move its left inset.
 */
package com.gardenix.lib.setting;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class CardItem extends RelativeLayout {
	private TextView titleView;
	private TextView messageView;
	private ImageView arrowView;
	private View bottomLine;
	/**
	 * Starts GONE, so a new row shows the arrow and message until isShowArrow(false) is called.
	 */
	private SwitchView switchView;

	public CardItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setBackgroundDrawable(Utils.newSelector(context, R.color.dw_white, R.color.dw_item_cilck2));
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.leftMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
		titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		addView(titleView, titleParams);

		LayoutParams arrowParams = new LayoutParams(Utils.getRealPixel2(14), Utils.getRealPixel2(24));
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowParams.rightMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
		arrowView = new ImageView(context);
		// The arrow gets its id before the message params are built, because the LEFT_OF rule
		// below refers to that id. Without it, the message would not be placed to the left of the
		// arrow.
		arrowView.setId(Utils.generateViewId());
		arrowView.setBackgroundResource(R.drawable.dw_framework_arrows);
		addView(arrowView, arrowParams);

		LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		messageParams.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
		messageParams.rightMargin = Utils.getRealPixel2(15);
		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageView.setTextColor(0xffaaaaaa);
		addView(messageView, messageParams);

		LayoutParams switchParams = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(52));
		switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
		switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		switchParams.rightMargin = getContext().getResources().getInteger(R.integer.dw_page_margin);
		switchView = new SwitchView(context);
		switchView.setId(Utils.generateViewId());
		switchView.setVisibility(View.GONE);
		addView(switchView, switchParams);

		// Full-width divider pinned to the bottom; setBtmLinesMarginLeft can change its left
		// margin later.
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineParams.leftMargin = getContext().getResources().getInteger(R.integer.dw_page_margin);
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(0xffebebeb);

		addView(bottomLine, lineParams);

	}
	public SwitchView getSwitchView(){
		return switchView;
	}
	public void isOpenSwitch(boolean isOn){
		// Sets the state directly rather than through the switch's click handler, so no
		// OnSwitchListener is notified.
		switchView.isOnSwtich(isOn);
	}
	//展示箭头
	public void isShowArrow(boolean isShow){
		// The switch and the arrow/message pair occupy the same right-aligned spot, so showing one
		// group hides the other.
		if(isShow){
			switchView.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
		}else {
			switchView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The touch area is enlarged only while the switch is visible. The rectangle starts the
		// switch width plus getRealPixel2(80) left of the right edge and covers the full height.
		// For example, with right at 1080, a 100-px switch and an 80-px extra, taps between x 900
		// and 1080 go to the switch.
		if(switchView.getVisibility() == View.VISIBLE){
			Rect delegateRect = new Rect(right - switchView.getWidth() - Utils.getRealPixel2(80), 0, right, bottom);
			setTouchDelegate(new TouchDelegate(delegateRect, switchView));
		}
	}

	public void setBtmLinesMarginLeft(int left) {
		LayoutParams params = (LayoutParams) bottomLine.getLayoutParams();
		// Only the params object is changed, so the new margin appears when the row is next laid
		// out.
		params.leftMargin = left;
	}

	public void setBtmLinesVisable(int visable) {
		bottomLine.setVisibility(visable);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessageTextSize(int size) {
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public void setTitle(String type){
		titleView.setText(type);
	}
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleSize(int size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

}
