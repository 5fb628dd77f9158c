package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.request.bean.CustomizeData;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

/**
 * This is the base adapter for chat rows. Each inner item class builds its own layout once and is
 * then rebound to different messages through BaseAction.
 */
public abstract class ChatAdapter extends BaseAdapter{
	private MQTTChatMsg chatMsg;
	private final String tag;
	private Context context;
	private View.OnClickListener itemClickListener;
	
	private Bitmap defaultBitmap;
	
	/**
	 * MessageState is the per-message send and load state passed to item views through
	 * setMessageState.
	 */
	public enum MessageState{
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING
	}
	
	/**
	 * ImageAction receives callbacks for image loading tied to a message. Receivers compare the
	 * message to decide whether a result still applies to them.
	 */
	public interface ImageAction {
		public void onProgress(MQTTChatMsg msg, int progress);
		public void onProgressFinish(MQTTChatMsg msg);
		public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);
	}
	
	public interface ResourceAction {
		public void onResourceStateChange(ResourceInfo resourceInfo);
		public void onResourceProgerssChange(ResourceInfo resourceInfo, int progress);
	}
	
	/**
	 * BaseAction must be implemented by every chat item view so the adapter can bind a message,
	 * toggle the time line, set a state and set the avatar.
	 */
	public interface BaseAction extends View.OnClickListener, View.OnLongClickListener {
		public void setMqttChatMsg(MQTTChatMsg msgInfo);
		public MQTTChatMsg getItemInfo();
		public void dispalyTime(boolean dispaly);
		public void setMessageState(MessageState state);
		public void setIcon(Bitmap bitmap);
	}
	
	
	/**
	 * TypeRightCustomize is the customization card on the right side. It has a send-status banner
	 * to its left and swaps to an expired notice when the type state is "13".
	 */
	public class TypeRightCustomize extends BaseChatItem implements BaseAction, ResourceAction {

		private TextView titleView;
		private TextView priceView;
		private TextView descView;
		
		private SendStatusView bannerView;
		
		private MQTTChatMsg msg;
		private LinearLayout contentLayout3;
		private LinearLayout expiredLayout;
		
		public TypeRightCustomize(Context context) {
			super(context);
			buildLayout(context);
		}
		
		private void buildLayout(Context context){
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			bannerView = new SendStatusView(context);
			// The generated id is required because the balloon is placed with RIGHT_OF this
			// banner. The banner is bottom-aligned and sits to the left of the balloon.
			bannerView.setId(Utils.generateViewId());
			bannerView.hide();
			bannerView.setOnClickListener(this);
			addView(bannerView, params);
			
			params = new android.widget.RelativeLayout.LayoutParams(Utils.getRealPixel2(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The balloon is 475 design units wide and is laid out to the right of the send-status
			// banner.
			params.addRule(RelativeLayout.RIGHT_OF, bannerView.getId());
			contentLayout3 = new LinearLayout(context);
			contentLayout3.setOrientation(LinearLayout.VERTICAL);
			contentLayout3.setOnClickListener(this);
			contentLayout3.setOnLongClickListener(this);	
			contentLayout3.setBackgroundResource(R.drawable.dw_chat_r_balloom_card);
			addView(contentLayout3, params);
			
			android.widget.LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearParams3.leftMargin = Utils.getRealPixel2(20);
				linearParams3.rightMargin = Utils.getRealPixel2(20);
				linearParams3.topMargin = Utils.getRealPixel2(15);
				
			titleView = new TextView(context);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			titleView.setTextColor(0xff333333);
			// The title is limited to two lines and ends with an ellipsis, so a long state prefix
			// plus content does not stretch the balloon.
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			contentLayout3.addView(titleView, linearParams3);

			linearParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams3.leftMargin = Utils.getRealPixel2(20);
			linearParams3.topMargin = Utils.getRealPixel2(15);

			priceView = new TextView(context);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			priceView.setTextColor(0xffff9920);
			priceView.setId(R.id.chat_right_customize_price);
			contentLayout3.addView(priceView, linearParams3);
			
			android.widget.LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.topMargin = Utils.getRealPixel2(20);
			View lineView = new View(context);
			lineView.setBackgroundColor(0xffebebeb);
			contentLayout3.addView(lineView, lineParams);
			
			linearParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(70));
			RelativeLayout layout = new RelativeLayout(context);
			contentLayout3.addView(layout, linearParams3);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = Utils.getRealPixel2(15);
			descView = new TextView(context);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			descView.setTextColor(0xff999999);
			// The description is kept to one line with a trailing ellipsis, so it stays vertically
			// centred beside the arrow.
			descView.setSingleLine();
			descView.setEllipsize(TextUtils.TruncateAt.END);
			layout.addView(descView, layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Utils.getRealPixel2(25);
			ImageView arrowView = new ImageView(context);
			arrowView.setImageResource(R.drawable.dw_framework_arrow_right_gray);
			layout.addView(arrowView, layoutParams);
			
			params = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
			// The expired notice spans the item's full width at a height of 56 and is centred in
			// the item. It stays GONE until a message with type state 13 is bound.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			expiredLayout = new LinearLayout(context);
			expiredLayout.setVisibility(View.GONE);
			expiredLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.setOnClickListener(this);
			addView(expiredLayout, params);
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(0x22000000);
	        drawable.setCornerRadius(Utils.getRealPixel2(10));
			
			android.widget.LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(56));
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout layout1 = new LinearLayout(context);
			layout1.setPadding(Utils.getRealPixel2(18), 0, Utils.getRealPixel2(18), 0);
			layout1.setBackgroundColor(0x22000000);
			// The rounded drawable, which uses the same translucent colour, replaces the plain
			// colour set on the line above and becomes the background.
			layout1.setBackgroundDrawable(drawable);
			layout1.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.addView(layout1, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffffffff);
			textView.setText("你的定制已过期");
			layout1.addView(textView, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			lParams.leftMargin = Utils.getRealPixel2(8);
			textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffff9920);
			textView.setText("点击查看");
			layout1.addView(textView, lParams);
			
			bannerView.setResendListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bannerView.showSending();
					
				}
			});
		}
		
		@Override
		public void setMqttChatMsg(MQTTChatMsg msgInfo) {
			if(msgInfo != null){
				msg = msgInfo;
				setTime(msgInfo.time);
				descView.setText(msg.typeDes);
				// type state "13": the customization has expired
				if(!TextUtils.isEmpty(msg.typeState) && "13".equals(msg.typeState)){
					// An expired customization hides the balloon and the icon and shows only the
					// centred expired notice. The else branch must restore all three, because
					// views are recycled between messages.
					expiredLayout.setVisibility(View.VISIBLE);
					contentLayout3.setVisibility(View.GONE);
					setIconVisibility(View.GONE);
				}else{
					expiredLayout.setVisibility(View.GONE);
					contentLayout3.setVisibility(View.VISIBLE);
					setIconVisibility(View.VISIBLE);
				}
				
				// The literal string "null" counts as no price. A price that already contains 元 is
				// shown unchanged. Otherwise 元 is appended, so "99" becomes "99元" and "99元" stays
				// "99元".
				if(!TextUtils.isEmpty(msg.price) && !msg.price.equals("null")){
					if(msg.price.contains("元"))
						priceView.setText(msg.price);
					else
						priceView.setText(msg.price + "元");
				}else{
					// no price: the price text is left as it is
					TextUtils.isEmpty("0" + "元");
				}
				
				String state = "";
				String typestate = msg.typeState;
				// The literal string "null" counts as no state, the same as an empty one. A state
				// that getStateStr cannot map is shown raw, with square brackets stripped and 【】
				// added: "[12]" becomes "【12】". The state text is put in front of the content to
				// form the title.
				if (!TextUtils.isEmpty(typestate) && !typestate.equals("null")) {
					state = CustomizeData.getStateStr(msg.typeState);
					if (TextUtils.isEmpty(state)) {
						state = "【" + msg.typeState.replace("[", "").replace("]", "") + "】";
					}
				}
				
				titleView.setText(state+msg.content);
				// The status banner is hidden again on every bind, so a recycled view does not
				// keep a previous message's sending or failed state.
				bannerView.hide();
			}
		}

		@Override
		public void setMessageState(MessageState state) {
			
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return msg;
		}

		@Override
		public void dispalyTime(boolean dispaly) {
			setTimeVisibility(dispaly);
		}

		@Override
		public void onResourceStateChange(ResourceInfo resourceInfo) {
			
		}

		@Override
		public void onResourceProgerssChange(ResourceInfo resourceInfo,
				int progress) {
			
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public boolean onLongClick(View arg0) {
			showPopupWindow(arg0, msg);
			// Returning true consumes the long press, so a click does not also fire after the
			// popup appears.
			return true;
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			setIconBitmap(bitmap);
		}
		
	}
	
	/**
	 * TypeLeftCustomize is the customization card on the left side. It has the user shown through
	 * setUserId and the same expired handling as the right-side card.
	 */
	public class TypeLeftCustomize extends BaseChatItemWithUser implements BaseAction{

		private TextView titleView;
		private TextView priceView;
		private TextView descView;
		
		private MQTTChatMsg msg;		
		private LinearLayout contentLayout2;
		private LinearLayout expiredLayout;
		
		public TypeLeftCustomize(Context context) {
			super(context);
			buildLayout(context);
		}
		
		private void buildLayout(Context context){
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentLayout2 = new LinearLayout(context);
			contentLayout2.setOrientation(LinearLayout.VERTICAL);
			contentLayout2.setOnClickListener(this);
			contentLayout2.setOnLongClickListener(this);	
			contentLayout2.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
			addView(contentLayout2, params);
			
			android.widget.LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams2.leftMargin = Utils.getRealPixel2(15);
			linearParams2.topMargin = Utils.getRealPixel2(10);
			linearParams2.rightMargin = Utils.getRealPixel2(15);
			titleView = new TextView(context);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			titleView.setTextColor(0xff333333);
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			contentLayout2.addView(titleView, linearParams2);

			linearParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams2.leftMargin = Utils.getRealPixel2(15);
			linearParams2.topMargin = Utils.getRealPixel2(15);

			priceView = new TextView(context);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			priceView.setTextColor(0xffff9920);
			priceView.setId(R.id.chat_right_customize_price);
			contentLayout2.addView(priceView, linearParams2);
			
			android.widget.LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.topMargin = Utils.getRealPixel2(20);
			View lineView = new View(context);
			lineView.setBackgroundColor(0xffebebeb);
			contentLayout2.addView(lineView, lineParams);
			
			linearParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
			linearParams2.topMargin = Utils.getRealPixel2(10);
			RelativeLayout layout = new RelativeLayout(context);
			contentLayout2.addView(layout, linearParams2);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = Utils.getRealPixel2(15);
			descView = new TextView(context);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			descView.setTextColor(0xff999999);
			descView.setSingleLine();
			descView.setEllipsize(TextUtils.TruncateAt.END);
			layout.addView(descView, layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Utils.getRealPixel2(10);
			ImageView arrowView = new ImageView(context);
			arrowView.setImageResource(R.drawable.dw_framework_arrow_right_gray);
			layout.addView(arrowView, layoutParams);
			
			params = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(56));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			expiredLayout = new LinearLayout(context);
			expiredLayout.setVisibility(View.GONE);
			expiredLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.setOnClickListener(this);
			addView(expiredLayout, params);
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(0x22000000);
	        drawable.setCornerRadius(Utils.getRealPixel2(10));
			
			android.widget.LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(56));
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout layout1 = new LinearLayout(context);
			layout1.setPadding(Utils.getRealPixel2(18), 0, Utils.getRealPixel2(18), 0);
			layout1.setBackgroundColor(0x22000000);
			// The rounded drawable replaces the plain colour from the line above and becomes the
			// background.
			layout1.setBackgroundDrawable(drawable);
			layout1.setGravity(Gravity.CENTER_HORIZONTAL);
			expiredLayout.addView(layout1, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffffffff);
			textView.setText("你的定制已过期");
			layout1.addView(textView, lParams);
			
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			lParams.leftMargin = Utils.getRealPixel2(8);
			textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setTextColor(0xffff9920);
			textView.setText("点击查看");
			layout1.addView(textView, lParams);
		}
		
		@Override
		public void setMqttChatMsg(MQTTChatMsg msgInfo) {
			if(msgInfo != null){
				msg = msgInfo;
				setTime(msg.time);
				// When type is 1, the user shown is the logged-in user rather than msg.uid. msgSeq
				// is passed as a string.
				setUserId(1 == msgInfo.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
				descView.setText(msg.typeDes);
				// type state "13": the customization has expired
				if(!TextUtils.isEmpty(msg.typeState) && "13".equals(msg.typeState)){
					// Expired hides the balloon and the icon behind the notice. The else branch
					// restores them, because this view may be reused for a message that has not
					// expired.
					expiredLayout.setVisibility(View.VISIBLE);
					contentLayout2.setVisibility(View.GONE);
					setIconVisibility(View.GONE);
				}else{
					expiredLayout.setVisibility(View.GONE);
					contentLayout2.setVisibility(View.VISIBLE);
					setIconVisibility(View.VISIBLE);
				}
				
				// The same price rule as the right-side card applies: "null" counts as missing,
				// and 元 is appended only when it is absent ("99" becomes "99元").
				if(!TextUtils.isEmpty(msg.price) && !msg.price.equals("null")){
					if(msg.price.contains("元"))
						priceView.setText(msg.price);
					else
						priceView.setText(msg.price + "元");
				}else{
					// no price: the price text is left as it is
					TextUtils.isEmpty("0" + "元");
				}
				
				String state = "";
				String typestate = msg.typeState;
				// The literal string "null" counts as no state, as on the right side. An unmapped
				// state is shown raw in 【】 after stripping square brackets, so "[12]" becomes
				// "【12】".
				if (!TextUtils.isEmpty(typestate) && !typestate.equals("null")) {
					state = CustomizeData.getStateStr(msg.typeState);
					if (TextUtils.isEmpty(state)) {
						state = "【" + msg.typeState.replace("[", "").replace("]", "") + "】";
					}
				}
				titleView.setText(state+msg.content);
			}
		}

		@Override
		public void setMessageState(MessageState state) {

		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return msg;
		}

		@Override
		public void dispalyTime(boolean dispaly) {
			setTimeVisibility(dispaly);
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public boolean onLongClick(View arg0) {
			showPopupWindow(arg0, msg);
			// Returning true consumes the long press, so the click handler does not also run.
			return true;
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			setIconBitmap(bitmap);
		}
	}

    /**
     * TypeLeftShareCard is a left-side share card. It shows a thumbnail, title and content, and
     * opens msg.url on tap.
     */
    public class TypeLeftShareCard extends BaseChatItemWithUser implements BaseAction, ImageAction{

    	private RelativeLayout cardLayout;
    	private ImageView thumbView;
    	private TextView titleView;
    	private TextView contentView;
    	private ImageView videoIcon;
    	
    	private MQTTChatMsg msg;
    	
		public TypeLeftShareCard(Context context) {
			super(context);
			buildLayout(context);	
		}
		
		private void buildLayout(Context context){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
			cardLayout = new RelativeLayout(context);
			cardLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
			cardLayout.setOnClickListener(this);
			addView(cardLayout, params);
			
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(180));
			RelativeLayout imgLayout = new RelativeLayout(context);
			// The title and content views position themselves against this id with RIGHT_OF and
			// ALIGN_TOP/ALIGN_BOTTOM, so the id must be set before their rules are added.
			imgLayout.setId(Utils.generateViewId());
			cardLayout.addView(imgLayout, imageParams);
				
			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(150), Utils.getRealPixel2(150));
			thumbParams.leftMargin = Utils.getRealPixel2(10);
			thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			thumbView = new ImageView(context);
			thumbView.setScaleType(ScaleType.CENTER_CROP);
			// defaultBitmap is the adapter-wide placeholder that every share card shows until a
			// real thumbnail is available.
			thumbView.setImageBitmap(defaultBitmap);
			imgLayout.addView(thumbView, thumbParams);
			
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(60), Utils.getRealPixel2(60));
			videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoIcon = new ImageView(context);
			videoIcon.setVisibility(View.GONE);
			imgLayout.addView(videoIcon, videoParams);
			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.RIGHT_OF, imgLayout.getId());
			titleParams.addRule(RelativeLayout.ALIGN_TOP, imgLayout.getId());
			
			titleParams.leftMargin = Utils.getRealPixel2(17);
			titleParams.topMargin = Utils.getRealPixel2(20);
			titleView = new TextView(context);
			titleView.setId(Utils.generateViewId());
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			titleView.setTextColor(0xff333333);
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			cardLayout.addView(titleView, titleParams);

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.RIGHT_OF, imgLayout.getId());
			contentParams.addRule(RelativeLayout.ALIGN_BOTTOM, imgLayout.getId());
			contentParams.bottomMargin = Utils.getRealPixel2(20);
			contentParams.leftMargin = Utils.getRealPixel2(17);
			
			contentView = new TextView(context);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			contentView.setTextColor(0xff999999);
			contentView.setMaxLines(2);
			contentView.setEllipsize(TextUtils.TruncateAt.END);
			cardLayout.addView(contentView, contentParams);
		}
		
		@Override
		public void setMqttChatMsg(MQTTChatMsg msgInfo) {
			// msg is assigned before the null check, so binding null clears the message. onClick
			// checks msg for null for that reason.
			msg = msgInfo;
			if(null != msgInfo){
				// getChatItemBalloom returns -1 when it has no specific balloon for this message.
				// The default left card background is used then.
				int resId = getChatItemBalloom(msgInfo);
		        if(-1 != resId)
		        	cardLayout.setBackgroundResource(resId);
		        else
		        	cardLayout.setBackgroundResource(R.drawable.dw_chat_l_balloom_card);
		        
				setTime(msg.time);
				// When type is 1, the user shown is the logged-in user rather than msg.uid, the
				// same as in the customization card.
				setUserId(1 == msgInfo.type ? Configure.getLoginUid() : msg.uid, "" + msg.msgSeq);
				// The video badge is shown only when resType is exactly "video". Otherwise it is
				// hidden, so recycled views are reset.
				videoIcon.setVisibility("video".equals(msg.resType) ? View.VISIBLE : View.GONE);
				titleView.setText(msg.cardTitle);
				contentView.setText(msg.content);
				// The thumbnail cache is keyed by msg.thumb. A cache hit is shown at once and
				// skips the load.
				Bitmap bitmap = getMemoryCache(msg.thumb);
		        if (null == bitmap){
		        	// Show the placeholder first so a recycled view never keeps the previous
		        	// message's thumbnail while loadImage runs. The loaded bitmap arrives later
		        	// through onLoadFinish.
		        	thumbView.setImageBitmap(defaultBitmap);
		        	loadImage(false, this.msg);
		        }else{
		        	thumbView.setImageBitmap(bitmap);
		        }
			}
		}

		@Override
		public void setMessageState(MessageState state) {

		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return msg;
		}

		@Override
		public void dispalyTime(boolean dispaly) {
			setTimeVisibility(dispaly);
		}

		@Override
		public void onClick(View arg0) {
			// The link opens only when a message is bound and its url is non-empty.
			if (msg != null && !TextUtils.isEmpty(msg.url)) {
				Main.getInstance().openLink(msg.url);
			}
		}

		@Override
		public boolean onLongClick(View arg0) {
			// Returning true consumes the long press, so opening the popup does not also open the
			// link.
			showPopupWindow(arg0, msg);
			return true;
		}

		@Override
		public void onProgress(MQTTChatMsg info, int progress) {
			
		}

		@Override
		public void onProgressFinish(MQTTChatMsg info) {
			
		}

		@Override
		public void onLoadFinish(MQTTChatMsg info, Bitmap bitmap) {
			// Async image loads can finish after this view has been recycled for another message,
			// so the bitmap is applied only when the finished message's id matches the one bound
			// now. A null bitmap falls back to the placeholder.
			if(null != info && info.id.equals(msg.id)){
				if(null != bitmap){
					thumbView.setImageBitmap(bitmap);
				}else{
					thumbView.setImageBitmap(defaultBitmap);
				}
			}
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			setIconBitmap(bitmap);
		}
    }
}
