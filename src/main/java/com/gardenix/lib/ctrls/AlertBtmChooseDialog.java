/*
 * Builds a bottom sheet from a plain Dialog: a column of tappable rows filled by setChoooseItems,
 * then a separate cancel row with a gap above it. The window is pinned to the bottom at full
 * screen width with a transparent background, so only the rows are painted. Choosing a row
 * dismisses the dialog and reports its index. The cancel row, like any other cancel of the dialog,
 * goes through the dialog's cancel listener to OnCancel.
 */
package com.gardenix.lib.ctrls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/**
 * A list of choices at the bottom of the screen with "取消" below them. Choosing an item or
 * cancelling closes it.
 */
public class AlertBtmChooseDialog {
	public interface OnItemChooseListener {
		public void OnItemChoose(int index);
		public void OnCancel();
	}

	private Dialog dialog;
	private LinearLayout itemsLayout;
	private OnItemChooseListener listener;

	public AlertBtmChooseDialog(Context context) {
		dialog = new Dialog(context, R.style.dw_dialog);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xfff0f0f0);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(itemsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView cancel = newItem(context, "取消");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		lp.topMargin = Utils.getRealPixel2(12);
		content.addView(cancel, lp);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel() rather than dismiss(), so the cancel listener below fires and
				// reports OnCancel.
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Runs for every cancel of the dialog, including the back key and outside touches
				// when enabled. It does not run for the dismiss done on choosing an item.
				if(listener != null) listener.OnCancel();
			}
		});
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = Utils.getScreenW();
		window.setAttributes(wlp);
	}

	private TextView newItem(Context context, String text) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(0xff333333);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundDrawable(Utils.newSelector(new ColorDrawable(0xffffffff), new ColorDrawable(0xffe0e0e0)));
		return item;
	}

	/**
	 * items must not be null, and the rows are rebuilt on each call. index is the position in
	 * items, not the child index, because a 1-pixel divider goes before every row but the first.
	 */
	public void setChoooseItems(String[] items) {
		itemsLayout.removeAllViews();
		for(int i = 0; i < items.length; i++) {
			final int index = i;
			TextView item = newItem(itemsLayout.getContext(), items[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss, unlike cancel, does not reach the cancel listener, so a choice
					// reports only OnItemChoose. The listener is read at click time, so it may be
					// set after the items.
					dialog.dismiss();
					if(listener != null) listener.OnItemChoose(index);
				}
			});
			if(i > 0) {
				View line = new View(itemsLayout.getContext());
				line.setBackgroundColor(0xffe5e5e5);
				itemsLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100)));
		}
	}

	public void setOnChooseListener(OnItemChooseListener listener) {
		this.listener = listener;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
