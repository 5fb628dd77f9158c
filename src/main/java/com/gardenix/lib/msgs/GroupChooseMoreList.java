/*
 * Lays out five equal-width icon buttons in one row, in a fixed order. Each button's click handler
 * forwards its id to a single listener. setUserRole shows or hides the two management buttons, and
 * the constructor calls it with null so they start hidden until a role is given.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gardenix.lib.ctrls.IconButton;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/**
 * Panel of extra group chat actions. Each button reports its CHOOSE_* id: photos and reward for
 * everyone, silence and end live for admins and managers only, and the task link.
 */
public class GroupChooseMoreList extends LinearLayout {
	public static final int CHOOSE_IMG = 1;
	public static final int CHOOSE_REWARD = 2;
	public static final int CHOOSE_SILENCE = 3;
	public static final int CHOOSE_END_LIVE = 4;
	/**
	 * The ids go from 4 to 6, so listeners should switch on these constants, not on button
	 * position.
	 */
	public static final int CHOOSE_TASK = 6;

	public interface OnItemChooseListener {
		void onItemChoose(int id);
	}

	/**
	 * May be null, in which case clicks are ignored.
	 */
	private OnItemChooseListener itemChooseListener;
	/**
	 * Kept so setUserRole can change their visibility after construction.
	 */
	private IconButton silenceButton;
	private IconButton endLiveButton;

	public GroupChooseMoreList(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xfffafafa);
		setMinimumHeight(Utils.getRealPixel2(250));
		addButton(context, "图片", CHOOSE_IMG, R.drawable.dw_chatpage_more_image_normal, R.drawable.dw_chatpage_more_image_press);
		addButton(context, "打赏", CHOOSE_REWARD, R.drawable.dw_chat_group_reward_icon, R.drawable.dw_chat_group_reward_icon);
		silenceButton = addButton(context, "禁言", CHOOSE_SILENCE, R.drawable.dw_chat_group_block_icon, R.drawable.dw_chat_group_block_icon);
		endLiveButton = addButton(context, "结束直播", CHOOSE_END_LIVE, R.drawable.dw_group_time_close_normal, R.drawable.dw_group_time_close_hover);
		addButton(context, "任务", CHOOSE_TASK, R.drawable.dw_chatpage_more_resource_normal, R.drawable.dw_chatpage_more_resource_press);
		// A null role matches neither constant, so both management buttons start as GONE.
		setUserRole(null);
	}

	private IconButton addButton(Context context, String text, final int id, int normalRes, int pressRes) {
		IconButton button = new IconButton(context);
		button.setOrientation(LinearLayout.VERTICAL);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		button.setTextMarginTop(Utils.getRealPixel2(8));
		button.setTextColor(0xff999999);
		button.setButtonImage(normalRes, pressRes);
		button.setIconSize(Utils.getRealPixel2(84), Utils.getRealPixel2(84));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemChooseListener != null) {
					itemChooseListener.onItemChoose(id);
				}
			}
		});
		// Zero width with weight 1 shares the row equally among visible buttons. Hidden buttons
		// are GONE, so the remaining three widen to fill the row.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.CENTER;
		addView(button, params);
		return button;
	}

	public void setUserRole(String role) {
		// equals is called on the constants, so a null role is safe. Any role other than these two
		// hides both buttons.
		boolean manage = GroupListData.GroupData.USER_IDENTIFY_ADMIN.equals(role) || GroupListData.GroupData.USER_IDENTIFY_MANAGER.equals(role);
		silenceButton.setVisibility(manage ? View.VISIBLE : View.GONE);
		endLiveButton.setVisibility(manage ? View.VISIBLE : View.GONE);
	}

	public void setOnItemChooseListener(OnItemChooseListener listener) {
		itemChooseListener = listener;
	}
}
