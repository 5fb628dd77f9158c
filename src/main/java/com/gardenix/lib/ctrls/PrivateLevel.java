/*
 * Builds a white vertical panel of two tappable rows, public then private, each showing an icon, a
 * title, a description and a check mark. A shared click listener shows the check mark on the
 * tapped row, hides it on the other and records "public" or "private" in selectedLevel, which
 * getSelectedLevel returns. setSelectedLevel applies the same two-way switch from code. Each row
 * is a LevelOption that lays out its own children and owns its check mark and bottom divider.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class PrivateLevel extends LinearLayout {
	
	/**
	 * Index 0 belongs to the public row and index 1 to the private row; icons, titles and
	 * descriptions must stay in the same order.
	 */
	private final int[] icons = {R.drawable.dw_privacy_levels_public, R.drawable.dw_privacy_levels_private};
	private final String[] titles = {"公开", "私密"};
	private final String[] descriptions = {"用户将可以在您的个人主页看到", "可在私聊或分享会群聊中发送您的私密私货"};
	
	private LevelOption publicOption;
	private LevelOption privateOption;
	/**
	 * Holds "public", "private" or any non-empty string given to setSelectedLevel; it stays null
	 * until a row is tapped or setSelectedLevel is called, even though the public row starts out
	 * checked.
	 */
	private String selectedLevel;
	
	public PrivateLevel(Context context) {
		super(context);
		buildViews(context);
	}
	
	private void buildViews(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);
		
		LayoutParams lp;
		
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(122));
		publicOption = new LevelOption(context, icons[0], titles[0], descriptions[0]);
		publicOption.setOnClickListener(clickListener);
		// Only shows the check mark; selectedLevel is not written here.
		publicOption.setSelected(true);
		addView(publicOption, lp);
		
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(122));
		privateOption = new LevelOption(context, icons[1], titles[1], descriptions[1]);
		privateOption.setOnClickListener(clickListener);
		// The last row hides its bottom divider so no line is drawn under the panel.
		privateOption.setDividerVisible(false);
		addView(privateOption, lp);
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * buildViews attaches it to both rows.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares by identity against the two rows, so a click from any other view changes
			// nothing.
			if(v == publicOption) {
				publicOption.setSelected(true);
				privateOption.setSelected(false);
				selectedLevel = "public";
			} else if(v == privateOption) {
				publicOption.setSelected(false);
				privateOption.setSelected(true);
				selectedLevel = "private";
			}
		}
	};
	
	public String getSelectedLevel() {
		return selectedLevel;
	}
	
	public void setSelectedLevel(String level) {
		// Null or empty input is ignored; a non-empty value other than "public" or "private" is
		// stored but leaves both check marks as they were.
		if(!TextUtils.isEmpty(level)) {
			selectedLevel = level;
			if(level.equals("public")) {
				publicOption.setSelected(true);
				privateOption.setSelected(false);
			} else if(level.equals("private")) {
				publicOption.setSelected(false);
				privateOption.setSelected(true);
			}
		}
	}
	
	/**
	 * One row: icon at the left, title and description stacked to its right, check mark at the
	 * right edge and a divider along the bottom, all placed with RelativeLayout rules.
	 */
	private class LevelOption extends RelativeLayout {
		
		private int iconRes;
		private String title;
		private String subtitle;
		private ImageView checkIcon;
		private View divider;
		
		public LevelOption(Context context, int iconRes, String title, String subtitle) {
			super(context);
			this.iconRes = iconRes;
			this.title = title;
			this.subtitle = subtitle;
			buildViews(context);
		}
		
		@SuppressWarnings("deprecation")
		private void buildViews(Context context) {
			// background.
			setBackground(Utils.newSelector(context, R.color.dw_white, R.color.dw_chat_item_cilck));
			
			LayoutParams lp;
			// icon.
			lp = new LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
			lp.addRule(CENTER_VERTICAL);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.leftMargin = Utils.getRealPixel2(30);
			ImageView icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setImageResource(this.iconRes);
			// The icon needs an id so the text container can be placed RIGHT_OF it.
			int idIcon = Utils.generateViewId();
			icon.setId(idIcon);
			addView(icon, lp);
			
			// title and description.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_VERTICAL);
			lp.addRule(RIGHT_OF, idIcon);
			lp.leftMargin = Utils.getRealPixel2(28);
			LinearLayout tvContainer = new LinearLayout(context);
			tvContainer.setOrientation(VERTICAL);
			addView(tvContainer, lp);
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tv.setTextColor(0xff333333);
			tv.setText(title);
			tvContainer.addView(tv, lp2);
			
			lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.topMargin = Utils.getRealPixel2(6);
			tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tv.setTextColor(0xffaaaaaa);
			tv.setText(subtitle);
			tvContainer.addView(tv, lp2);
			
			// check icon.
			lp = new LayoutParams(Utils.getRealPixel2(28), Utils.getRealPixel2(28));
			lp.addRule(CENTER_VERTICAL);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.rightMargin = Utils.getRealPixel2(30);
			checkIcon = new ImageView(context);
			checkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			checkIcon.setImageResource(R.drawable.dw_chatpage_report_sel);
			// Hidden until setSelected(true) is called on this row.
			checkIcon.setVisibility(View.GONE);
			addView(checkIcon, lp);
			
			// divider.
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
			lp.addRule(ALIGN_PARENT_BOTTOM);
			// Same 30 inset as the icon's left margin, so the divider starts under the icon's left
			// edge.
			lp.leftMargin = Utils.getRealPixel2(30);
			divider = new View(context);
			divider.setBackgroundColor(getResources().getColor(R.color.dw_framework_line_color));
			addView(divider, lp);
		}
		
		/**
		 * Replaces the divider's left and right margins and reapplies the layout params so the new
		 * margins take effect.
		 */
		public void setDividerMargins(int start, int end) {
			LayoutParams lp = (LayoutParams) divider.getLayoutParams();
			lp.leftMargin = start;
			lp.rightMargin = end;
			divider.setLayoutParams(lp);
		}
		
		public void setDividerVisible(boolean visible) {
			if(visible) {
				divider.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Only toggles the check mark; super is not called, so the view's own selected state stays
		 * as it was.
		 */
		@Override
		public void setSelected(boolean selected) {
			if(selected) {
				checkIcon.setVisibility(View.VISIBLE);
			} else {
				checkIcon.setVisibility(View.GONE);
			}
		}
	}
}
