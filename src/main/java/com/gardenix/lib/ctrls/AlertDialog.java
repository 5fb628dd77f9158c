/*
 * Builds a rounded white card inside a Dialog with a title, a message, a divider and a bar of two
 * equal-weight buttons. Title, message and buttons start hidden. setText and setMessage show a
 * text only when it is non-empty, and setting a button makes it visible. The negative button sits
 * on the left and the positive on the right; with only one set, it fills the whole bar. A button
 * click dismisses the dialog before calling its listener.
 */
package com.gardenix.lib.ctrls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/**
 * A centred dialog with a title, a message and up to two buttons; a button closes it after its
 * listener ran.
 */
public class AlertDialog {
	private Dialog dialog;
	private TextView titleText;
	private TextView messageText;
	private LinearLayout buttonBar;
	private TextView negativeButton;
	private TextView positiveButton;

	public AlertDialog(Context context) {
		dialog = new Dialog(context, R.style.dw_dialog);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundDrawable(Utils.getGradientDrawable(0xffffffff, Utils.getRealPixel2(12)));
		// Keeps a short message from shrinking the card below this width.
		content.setMinimumWidth(Utils.getRealPixel2(560));

		titleText = new TextView(context);
		titleText.setTextColor(0xff333333);
		titleText.setTextSize(17);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(Utils.getRealPixel2(40), Utils.getRealPixel2(40), Utils.getRealPixel2(40), 0);
		titleText.setVisibility(View.GONE);
		content.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		messageText = new TextView(context);
		messageText.setTextColor(0xff666666);
		messageText.setTextSize(15);
		messageText.setGravity(Gravity.CENTER);
		messageText.setPadding(Utils.getRealPixel2(40), Utils.getRealPixel2(30), Utils.getRealPixel2(40), Utils.getRealPixel2(40));
		messageText.setVisibility(View.GONE);
		content.addView(messageText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(0xffe5e5e5);
		// The divider and the button bar are always added, so they show even when no button is
		// set.
		content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		buttonBar = new LinearLayout(context);
		content.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90)));
		negativeButton = newButton(context, 0xff666666);
		positiveButton = newButton(context, 0xfffebf27);

		dialog.setContentView(content);
	}

	private TextView newButton(Context context, int color) {
		TextView button = new TextView(context);
		button.setTextColor(Utils.createColorStateList(color, 0xffbbbbbb));
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setVisibility(View.GONE);
		// Width 0 with weight 1 makes the visible buttons share the bar equally, and a GONE button
		// takes no share.
		buttonBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return button;
	}

	public void setText(String title, String message) {
		titleText.setText(title);
		// A null or empty title hides its view, so the message moves to the top of the card.
		titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		setMessage(message);
	}

	public void setMessage(String message) {
		messageText.setText(message);
		messageText.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * size in sp.
	 */
	public void setMessage(String message, int size) {
		setMessage(message);
		// Applied after setMessage, and the size stays for later calls to the one-argument form.
		messageText.setTextSize(size);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	/**
	 * Calling this again for the same button replaces its text and its listener.
	 */
	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes even when listener is null.
				dialog.dismiss();
				if(listener != null) listener.onClick(v);
			}
		});
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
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
