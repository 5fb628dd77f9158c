/*
 * Renders a notice as a vertical card of text rows followed by one shared button bar.
 * setNoticeInfo clears and rebuilds the rows on each call, then appends the same buttonBar at the
 * end, so buttons survive a refresh. The bar is only attached once setNoticeInfo has run. Clicks
 * go to one listener with the button's index.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.utils.Utils;

/**
 * The group notice card: title, description, the detail lines and remark, then a row of buttons.
 * Buttons are numbered from 0 in the order they are added.
 */
public class NoticeView extends LinearLayout {

	public interface onButtonClickListener {
		void onClick(View v, int index);
	}

	/**
	 * Created once and reused across setNoticeInfo calls, so buttons added to it persist.
	 */
	private LinearLayout buttonBar;
	private onButtonClickListener listener;
	/**
	 * The next index to hand out. It is never reset, so indices keep counting across refreshes.
	 */
	private int buttonCount;

	public NoticeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xffffffff);
		bg.setCornerRadius(Utils.getRealPixel2(12));
		setBackgroundDrawable(bg);
		setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(20));
		buttonBar = new LinearLayout(context);
		buttonBar.setGravity(Gravity.CENTER);
	}

	public void setNoticeInfo(GroupListData.Notice notice) {
		// This also detaches buttonBar, which must happen before it is re-added because a view can
		// have only one parent.
		removeAllViews();
		if (notice != null) {
			addText(notice.title, 17, 0xff333333, Gravity.CENTER);
			addText(notice.description, 14, 0xff666666, Gravity.START);
			if (notice.detail != null) {
				for (GroupListData.Notice.Detail d : notice.detail) {
					// Builds "title：value" with a full-width colon. Title "A" with a null value
					// gives "A：", a null title gives just the value, and both null give an empty
					// string, which addText skips.
					addText((d.title == null ? "" : d.title + "：") + (d.value == null ? "" : d.value), 14, 0xff333333, Gravity.START);
				}
			}
			addText(notice.remark, 12, 0xff999999, Gravity.START);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
		lp.topMargin = Utils.getRealPixel2(20);
		addView(buttonBar, lp);
	}

	private void addText(String text, int sizeDp, int color, int gravity) {
		// Null or empty fields add no row, so missing notice fields leave no gaps.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
		view.setTextColor(color);
		view.setGravity(gravity);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel2(12);
		addView(view, lp);
	}

	public void addOKButton() {
		addButton("知道了", 0xff6e97fe);
	}

	private void addButton(String text, int color) {
		// Captured per button, so the first button reports 0 and the second reports 1.
		final int index = buttonCount++;
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xffffffff);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(color);
		normal.setCornerRadius(Utils.getRealPixel2(8));
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(0xff3f64c4);
		pressed.setCornerRadius(Utils.getRealPixel2(8));
		button.setBackgroundDrawable(Utils.newSelector(normal, pressed));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v, index);
				}
			}
		});
		// Zero width with weight 1 splits the bar equally between buttons.
		buttonBar.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setOnButtonClickListener(onButtonClickListener l) {
		listener = l;
	}
}
