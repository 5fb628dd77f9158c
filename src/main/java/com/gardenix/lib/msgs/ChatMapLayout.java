/*
 * Builds a fixed location card for a chat message. The card is a white row inside a chat balloon,
 * with a default map icon on the left and a title and description on the right. The constructor
 * builds every view once. After that, setMapInfo only swaps the balloon background and the
 * description text, so it can be called again on the same view.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class ChatMapLayout extends RelativeLayout {
	/**
	 * The only view that changes per message; it holds MQTTChatMsg.content.
	 */
	private TextView contentText;
	
	public ChatMapLayout(Context context) {
		super(context);

		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutParams itemParams = new LayoutParams(Utils.getRealPixel2(450), LayoutParams.WRAP_CONTENT);
		itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
		LinearLayout itemView = new LinearLayout(context);
		itemView.setPadding(Utils.getRealPixel2(20), Utils.getRealPixel2(20), Utils.getRealPixel2(10), Utils.getRealPixel2(20));
		itemView.setBackgroundColor(0xffffffff);
		addView(itemView, itemParams);
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(140));
		ImageView iconImageView = new ImageView(context);
		iconImageView.setImageResource(R.drawable.dw_chat_page_map_default_icon);
		iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemView.addView(iconImageView, iconParams);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin = Utils.getRealPixel2(20);
		RelativeLayout textContainer = new RelativeLayout(context);
		itemView.addView(textContainer, params2);
		
		LayoutParams params2Text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView readText = new TextView(context);
		readText.setTextColor(0xff000000);
		// A generated id is needed because contentText is placed with a BELOW rule that refers to
		// this id; without it both labels would sit at the top of the container.
		readText.setId(Utils.generateViewId());
		readText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		readText.setText("位置分享");
		textContainer.addView(readText, params2Text);
		
		LayoutParams descrTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descrTextParams.topMargin = Utils.getRealPixel2(10);
		descrTextParams.addRule(RelativeLayout.BELOW, readText.getId());
		contentText = new TextView(context);
		contentText.setTextColor(0xff666666);
		// Long descriptions stop at three lines and end with an ellipsis.
		contentText.setMaxLines(3);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		contentText.setEllipsize(TextUtils.TruncateAt.END);
		textContainer.addView(contentText, descrTextParams);
	}
	
	public void setMapInfo(MQTTChatMsg chatMsg) {
		// Type 2 picks the left balloon; every other type value, including unknown ones, picks the
		// right one.
		if (chatMsg.type == 2) {
			setBackgroundResource(R.drawable.dw_chat_l_balloom);
		} else {
			setBackgroundResource(R.drawable.dw_chat_r_balloom_other);
		}
		
		contentText.setText(chatMsg.content);
	}
}
