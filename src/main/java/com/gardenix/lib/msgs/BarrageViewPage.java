/*
 * Shows a group's chat history as a bottom panel ("弹幕区") over a dimmed backdrop, with a
 * pull-to-refresh list of messages. setGroudID stores the group, slides the panel in and then
 * calls loadMore, which pages back from a start time fixed at construction; refresh asks for
 * entries newer than the first shown message. Both response listeners turn each "data.list" string
 * into an MQTTChatMsg through MQTTChat and put it into the shared messages list, which
 * MessageAdapter draws as MessageItemView rows. Subclasses supply avatars, user info and the mute
 * and block flags per uid. dismiss slides the panel out and closes it through Main, and onClose
 * unregisters the listeners.
 */
package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.common.mqttchat.MQTTChat;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.mine.ReportPage;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.JSONQuery;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public abstract class BarrageViewPage extends BasePage{
	/****************************************数据*******************************************/
	private ArrayList<MQTTChatMsg> messages = new ArrayList<MQTTChatMsg>(); // 保存的聊天记录
	/**
	 * Passed as the offset of loadMore requests; grows by the number of entries each load-more
	 * response returns, e.g. 0, then 10 after a full page of 10.
	 */
	private int historyOffset = 0; // 历史记录的 Offset
	/**
	 * Starts at 1, is passed in the paging slot of refresh requests, and grows by the entry count
	 * of each non-empty refresh response.
	 */
	private int historyPage = 1; // 获取的页
	/**
	 * Page size sent with both load-more and refresh requests.
	 */
	private int pageSize = 10;
	/**
	 * startTime is set once in initViews and stays fixed while loadMore pages back; endTime is
	 * reset to the current time on each refresh; lastMessageTime stays empty until the first
	 * refresh that has messages.
	 */
	private String startTime, endTime, lastMessageTime = "";
	/**
	 * groupId selects the history being read; blockGroupId is only used by the mute request and
	 * stays null unless setBlockGroupId is called.
	 */
	private String groupId,blockGroupId;
	/****************************************控件*****************************************/
	private StatusTips statusTips;
	private RelativeLayout titleBar;
	private View headerSpacer;
	private TextView titleText;
	private ImageView closeIcon;
	private View titleDivider;
	private PullToRefreshLayout pullRefreshLayout;
	private ListView listView;
	private MessageAdapter messageAdapter;
	private RelativeLayout contentLayout;
	/***************************************请求******************************************/
	private OnResponseListener<Common> loadMoreListener = new OnResponseListener<Common>() {

		@Override
		public void onResponse(Common response, String json, int errno) {
			// Delegates to onResult. The result reads the raw body through the listener's
			// getJsonString, not the typed response or the json argument.
			onResult(response, json, errno);
		}

		// Outcomes: empty body, a non-200 code or a missing "data.list" show the failure tip, but
		// only while nothing is listed yet. A 200 with an empty list shows "no more records" if
		// rows exist, or the no-content tip if none. Entries that are empty or that stringToMsg
		// rejects are skipped.
		public void onResult(Common result, String json, int errno) {
			hideLoading();
			ArrayList<MQTTChatMsg> historyMessages = new ArrayList<MQTTChatMsg>();
			String msg_json = this.getJsonString();
			PLog.out("msg json = " + msg_json);
			if (!TextUtils.isEmpty(msg_json)) {
				JSONQuery jsonQuery = new JSONQuery(msg_json);
				int code = jsonQuery.getInt("code");
				if(code == 200){
					try {
						JSONArray jsonArray = jsonQuery.getJSONArray("data.list");
						if (jsonArray != null) {
							historyMessages.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								String msg = jsonArray.getString(i);
								if (!TextUtils.isEmpty(msg)) {
									PLog.out("his msg = " + msg);
									MQTTChatMsg mqMsg = MQTTChat.getInstance().stringToMsg(msg);
									if (mqMsg != null) {
										// Inserting each entry at index 0 reverses the batch: a
										// list [a, b, c] becomes [c, b, a], and then the whole
										// batch is appended after the rows already shown.
										historyMessages.add(0, mqMsg); // 添加到头部
									}
								}
							}
							if (historyMessages != null && historyMessages.size() > 0) {
								messages.addAll(historyMessages);
							}
							if (jsonArray.length() == 0 && messages.size() > 0) {
								Toast.makeText(getContext(), "没有更多记录", Toast.LENGTH_SHORT).show();
							}
							if (jsonArray.length() > 0) {
								// Only the raw array length counts toward the offset, so skipped
								// or unparsable entries still advance it.
								historyOffset = historyOffset + jsonArray.length();
							}
							if (messages != null && messages.size() == 0) {
								showNoContent();
							}
						}else if (messages != null && messages.size() == 0) {
							showAccessFail();
						}
						// Ends the pull gesture's spinner on the success path; the branches below
						// end it in the same way.
						pullRefreshLayout.onRefreshFinish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					if (messages != null && messages.size() == 0) {
						showAccessFail();
					}
					pullRefreshLayout.onRefreshFinish();
				}
			}else if (messages != null && messages.size() == 0) {
				showAccessFail();
			}else {
				pullRefreshLayout.onRefreshFinish();
			}
		}

		@Override
		public void onCacheCallback(Common cacheResponse) {
			onCacheResult(cacheResponse);
		}

		public void onCacheResult(Common cacheResult) {

		}

		// While a request is in flight the full-panel loading tip appears only if the list is
		// empty, so existing rows are not hidden behind it during a pull.
		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			if (state != RequestContoller.RequestState.FINISH) {
				if (messages != null && messages.size() == 0) {
					showLoading();
				}
			}
		}
	};
	

	private OnResponseListener<Common> refreshListener = new OnResponseListener<Common>() {

		@Override
		public void onResponse(Common response, String json, int errno) {
			onResult(response, json, errno);
		}

		// Same parsing and tip rules as the load-more listener. Here each entry goes straight to
		// index 0 of messages, so [a, b, c] ends up as c, b, a ahead of all current rows.
		public void onResult(Common result, String json, int errno) {
			hideLoading();
			String msg_json = this.getJsonString();
			PLog.out("msg json = " + msg_json);
			if (!TextUtils.isEmpty(msg_json)) {
				JSONQuery jsonQuery = new JSONQuery(msg_json);
				int code = jsonQuery.getInt("code");
				if(code == 200){
					try {
						JSONArray jsonArray = jsonQuery.getJSONArray("data.list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								String msg = jsonArray.getString(i);
								if (!TextUtils.isEmpty(msg)) {
									PLog.out("his msg = " + msg);
									MQTTChatMsg mqMsg = MQTTChat.getInstance().stringToMsg(msg);
									if (mqMsg != null) {
										messages.add(0, mqMsg); // 添加到头部
									}
								}
							}
							if (jsonArray.length() == 0 && messages.size() > 0) {
								Toast.makeText(getContext(), "没有更多记录", Toast.LENGTH_SHORT).show();
							}
							if (jsonArray.length() > 0) {
								// Example: historyPage 1 and a response of 3 entries gives 4 for
								// the next refresh.
								historyPage = historyPage+jsonArray.length();
							}
							if (messages != null && messages.size() == 0) {
								showNoContent();
							}
						}else if (messages != null && messages.size() == 0) {
							showAccessFail();
						}
						pullRefreshLayout.onRefreshFinish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if (messages != null && messages.size() == 0) {
				showAccessFail();
			}else {
				pullRefreshLayout.onRefreshFinish();
			}
		}

		@Override
		public void onCacheCallback(Common cacheResponse) {
			onCacheResult(cacheResponse);
		}

		public void onCacheResult(Common cacheResult) {

		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			if (state != RequestContoller.RequestState.FINISH) {
				if (messages != null && messages.size() == 0) {
					showLoading();
				}
			}
		}
	};

	private OnResponseListener<Common> blockResponseListener = new OnResponseListener<Common>() {

		@Override
		public void onResponse(Common response, String json, int errno) {
			onResult(response,json,errno);
		}

		// Shows the server's message text and rebinds every row, so the block badge and mute
		// action reflect the new isBlock and showBlock answers; with a null result only the
		// loading tip is hidden.
		public void onResult(Common result, String json, int errno) {
			hideLoading();
			if(result != null){
				Toast.makeText(getContext(), result.message,Toast.LENGTH_SHORT).show();
				messageAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCacheCallback(Common cacheResponse) {
			onCacheResult(cacheResponse);
		}

		public void onCacheResult(Common cacheResult) {

		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			// Same rule as the other listeners: the loading tip covers the panel only while no
			// messages are listed.
			if (state != RequestContoller.RequestState.FINISH) {
				if (messages != null && messages.size() == 0) {
					showLoading();
				}
			}
		}
	};
	/*************************************其他**********************************************/
	private PullToRefreshLayout.OnRefreshListener pullRefreshListener = new PullToRefreshLayout.OnRefreshListener(){

		// Pulling from the load-more edge fetches another page of history.
		@Override
		public void onLoadMore() {
			loadMore();
		}

		@Override
		public void onRefresh() {
			// A refresh pull fetches entries newer than the first listed message.
			refresh();
		}

		@Override
		public void onSlidingFinish() {
			// Rebinds all rows once the pull animation settles.
			messageAdapter.notifyDataSetChanged();
		}
		
	};
	
	/**
	 * Each constructor builds the whole view tree at once; nothing loads until setGroudID is given
	 * a non-empty id.
	 */
	public BarrageViewPage(Context context) {
		super(context);
		initViews(context);
	}

	public BarrageViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BarrageViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/****************************************回调**********************************************/
	public abstract Bitmap getUserIcon(String uid);
	
	/**
	 * Like getUserIcon above, called from bind for each row shown; a null user or an empty
	 * nickname makes the row show the uid instead.
	 */
	public abstract User getUserInfo(String uid);
	
	/**
	 * True makes the row offer the "禁言" action for that uid; it is asked only for non-empty uids.
	 */
	public abstract boolean showBlock(String uid);
	
	/**
	 * True shows the small block badge over that uid's avatar.
	 */
	public abstract boolean isBlock(String uid);
	/******************************************************************************************/
	
	public void setGroudID(String id){
		// A null or empty id is ignored. Otherwise the panel is re-enabled, because dismiss
		// disables it, and the first page is requested only when the 300 ms slide-in ends, or at
		// once if building the animation throws.
		if(id != null && id.length() > 0){
			groupId = id;
			contentLayout.setEnabled(true);
			this.setEnabled(true);
			try {
				Animation animation = AnimationUtils.makeInChildBottomAnimation(getContext());
				animation.setDuration(300);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						loadMore();
					}
				});
				contentLayout.startAnimation(animation);
			} catch (Exception e) {
				loadMore();
			}
		}
	}
	
	/**
	 * Kept apart from groupId; only the mute request in MessageItemView.onClick sends it.
	 */
	public void setBlockGroupId(String id){
		blockGroupId = id;
	}
	
	@Override
	public boolean onBack() {
		dismiss();
		return true;
	}
	
	/**
	 * 加载历史聊天记录
	 */
	private void loadMore() {
		// Only historyOffset changes between calls; startTime, the true flag and "0" stay the
		// same, so a retry after a failure asks for the same page again.
		RequestUtils.getGroupChatHistoryFromServer(groupId, true, "0", startTime, historyOffset, pageSize, loadMoreListener);
	}

	private void refresh() {
		// With an empty list no request is sent at all.
		if (messages != null && messages.size() > 0) {
			endTime = "" + System.currentTimeMillis();
			if (lastMessageTime == null || lastMessageTime.length() == 0) {
				// The first message's time is taken only while lastMessageTime is empty, so later
				// refreshes reuse the value from the first one.
				lastMessageTime = "" + messages.get(0).time;
			}

			RequestUtils.getGroupChatHistoryFromServer(groupId, false, lastMessageTime, endTime, historyPage, pageSize, refreshListener);
		}
	}

	/**
	 * Expects epoch milliseconds (bind multiplies msg.time by 1000). Example: now 10:00:00 and a
	 * message at 09:58:30 give a day difference of 0 and a gap of 90000 ms; 90000 / 60000 = 1, so
	 * the result is "1分钟前". A 30 s gap gives "刚刚", same day but an hour or more gives "今天  HH:mm",
	 * one day back "昨天", two or three days "N天前  HH:mm", and older times "MM-dd HH:mm".
	 */
	private String formatTime(Long time) {
		String GMT_FORAMT = "HH:mm";
		String DATE_FORMAT = "MM-dd HH:mm";
		SimpleDateFormat timeFormat = new SimpleDateFormat(GMT_FORAMT);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		String date = "";
		Date dstTime = toDate(time);
		if (dstTime == null) {
			// A failed conversion yields an empty label rather than null.
			return date;
		} else {
			Calendar params = Calendar.getInstance();
			long src = dstTime.getTime();
			long target = params.getTimeInMillis();
			// Day numbers come from dividing epoch milliseconds shifted by the zone's offset, so day
			// boundaries fall on local midnights.
			long diff = (target + params.getTimeZone().getOffset(target)) / (1000 * 60 * 60 * 24) - (src + params.getTimeZone().getOffset(src)) / (1000 * 60 * 60 * 24);
			if (diff == 0) {
				if (target - src < 3600000) {
					if ((target - src) / 60000 == 0) {
						date = "刚刚";
					} else {
						date = (target - src) / 60000 + "分钟前";
					}
				} else {
					date = "今天" + "  " + timeFormat.format(dstTime);
				}
			} else if (diff == 1) {
				date = "昨天" + "  " + timeFormat.format(dstTime);
			} else if (diff >= 2 && diff <= 3) {
				date = diff + "天前" + "  " + timeFormat.format(dstTime);
			} else if (diff > 3) {
				// Negative day differences fall through every branch, so a time on a later
				// calendar day than now yields an empty string.
				date = dateFormat.format(dstTime);
			}
		}
		return date;
	}

	/**
	 * Formatting to "yyyy-MM-dd HH:mm:ss" and parsing back drops the milliseconds, in the default
	 * time zone; a ParseException is swallowed and null is returned.
	 */
	public static Date toDate(Long timesamp) {
		Date date = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = f.parse(f.format(timesamp));
		} catch (ParseException e) {
		}
		return date;
	}

	private void initViews(Context context) {
		// The translucent backdrop fills the page, and a tap on it closes the panel.
		this.setBackgroundColor(0x99000000);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		GradientDrawable bg = new GradientDrawable();
		// Radii go in pairs of top-left, top-right, bottom-right and bottom-left, so only the top
		// two corners are rounded.
		bg.setCornerRadii(new float[] { Utils.getRealPixel2(15), Utils.getRealPixel2(15), Utils.getRealPixel2(15), Utils.getRealPixel2(15), 0, 0, 0, 0 });
		bg.setColor(0xffffffff);
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(901));
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackground(bg);
		// Setting even a null listener marks the panel clickable, so taps inside it are consumed
		// instead of reaching the backdrop's dismiss handler.
		contentLayout.setOnClickListener(null);
		this.addView(contentLayout,contentParams);
		
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(91));
		titleBar = new RelativeLayout(context);
		// The generated id is needed because the pull layout is placed BELOW the title bar.
		titleBar.setId(Utils.generateViewId());
		contentLayout.addView(titleBar, titleParams);
		
		LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(context);
		titleText.setTextSize(16);
		titleText.setTextColor(0xff333333);
		titleText.setText("弹幕区");
		titleBar.addView(titleText,titleTextParams);

		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.leftMargin = Utils.getRealPixel2(30);
		closeParams.rightMargin = Utils.getRealPixel2(30);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeIcon = new ImageView(context);
		// Uses a normal and a pressed drawable so the close icon shows feedback when pressed.
		closeIcon.setBackgroundDrawable(Utils.newSelector(getContext(), R.drawable.dw_resource_setting_cancel_sel_normal, R.drawable.dw_resource_setting_cancel_sel_press));
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleBar.addView(closeIcon,closeParams);

		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titleDivider = new View(context);
		titleDivider.setBackgroundColor(getResources().getColor(R.color.dw_line_color));
		titleBar.addView(titleDivider,dividerParams);
		
		LayoutParams pullRefreshLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Keeps the list area under the title bar instead of overlapping it.
		pullRefreshLayoutParams.addRule(RelativeLayout.BELOW,titleBar.getId());
		pullRefreshLayout = new PullToRefreshLayout(context);
		pullRefreshLayout.setRefreshMode(2);
		pullRefreshLayout.setOnRefreshListener(pullRefreshListener);
		contentLayout.addView(pullRefreshLayout,pullRefreshLayoutParams);
		
		LayoutParams headerSpacerParams = new LayoutParams(LayoutParams.FILL_PARENT,Utils.getRealPixel2(20));
		headerSpacerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		headerSpacer = new View(context);
		headerSpacer.setId(Utils.generateViewId());
		headerSpacer.setBackgroundColor(0xffffffff);
		headerSpacer.setVisibility(View.GONE);
		// The spacer starts as GONE, and the list is laid out ABOVE it through its generated id.
		pullRefreshLayout.addView(headerSpacer,headerSpacerParams);
		
		LayoutParams listParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		listParams.addRule(RelativeLayout.ABOVE,headerSpacer.getId());
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		pullRefreshLayout.addView(listView,listParams);
		
		messageAdapter = new MessageAdapter();
		listView.setAdapter(messageAdapter);
		
		LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusTips = new StatusTips(context);
		contentLayout.addView(statusTips,statusParams);
		// The panel opens with the loading tip, which stays until the first response hides it.
		statusTips.showLoading();
		
		statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			@Override
			public void onVisibleChanged(boolean isVisible) {
				if (pullRefreshLayout != null) {
					// While a status tip is visible the list is hidden, and it returns when the
					// tip goes away, so the two never show together.
					pullRefreshLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
				}
			}
		});
		
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry shows loading again and repeats loadMore with the current offset.
				statusTips.showLoading();
				loadMore();
			}
		});
		
		// Fixed when the views are built and reused by every loadMore call.
		startTime = ""+System.currentTimeMillis();
	}
	
	private void dismiss(){
		try {
			// Looks up the platform's "slide_out_down" animation by name; if the lookup or loading
			// throws, the catch closes the page with no animation.
			int hexId = Resources.getSystem().getIdentifier("slide_out_down", "anim","android");
			Animation animation = AnimationUtils.loadAnimation(getContext(), hexId);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(300);
			animation.setStartTime(
			AnimationUtils.currentAnimationTimeMillis());
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Disabling the panel and the page as the slide-out begins stops further input
					// during the 300 ms exit.
					contentLayout.setEnabled(false);
					BarrageViewPage.this.setEnabled(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal from Main happens only after the animation ends, so the exit stays
					// visible.
					Main.getInstance().closePopupPage(BarrageViewPage.this);
				}

			});
			contentLayout.startAnimation(animation);
		} catch (Exception e) {
			Main.getInstance().closePopupPage(BarrageViewPage.this);
		}
	}

	/**
	 * Lets callers rebind every row, for example after the data behind getUserIcon, getUserInfo or
	 * isBlock changes.
	 */
	public void notifyDataSetChanged() {
		messageAdapter.notifyDataSetChanged();
	}
	
	public void showNoContent(){
		statusTips.showNoContent("暂无内容");
	}
	
	public void showLoading(){
		statusTips.showLoading();
	}
	
	public void showAccessFail(){
		statusTips.showAccessFail();
	}
	
	/**
	 * Called first by every response handler, so the tip is cleared before the outcome decides
	 * whether to show another one.
	 */
	public void hideLoading(){
		statusTips.hide();
	}
	
	@Override
	public void onClose() {
		// Unregisters all three request listeners from RequestUtils before the base close runs.
		RequestUtils.removeOnResponseListener(loadMoreListener);
		RequestUtils.removeOnResponseListener(refreshListener);
		RequestUtils.removeOnResponseListener(blockResponseListener);
		super.onClose();
	}
	/************************************究极内部类**************************************************/
	private class MessageItemView extends RelativeLayout implements OnClickListener{
		/**
		 * Shadows the page's own contentLayout; inside this class the name means the row's white
		 * container.
		 */
		private RelativeLayout contentLayout;
		private RoundedImageView avatarView;
		private ImageView blockIcon;
		private RelativeLayout rightColumn, textContainer;
		private TextView nicknameView, muteView, reportView, contentView, timeView;
		private View dividerView;
		/**
		 * The message last passed to bind, read by onClick to find the uid for report or mute.
		 */
		private MQTTChatMsg message;
		public MessageItemView(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentLayout = new RelativeLayout(context);
			contentLayout.setBackgroundColor(0xffffffff);
			// The bottom padding is 0 because the content text carries its own bottom padding,
			// which setDividerVisible changes.
			contentLayout.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(23), Utils.getRealPixel2(50), 0);
			this.addView(contentLayout, contentParams);

			LayoutParams headIconParams = new LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
			headIconParams.topMargin = Utils.getRealPixel2(7);
			avatarView = new RoundedImageView(context);
			avatarView.setOval(true);
			avatarView.setId(Utils.generateViewId());
			avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));
			contentLayout.addView(avatarView, headIconParams);
			
			LayoutParams iconParams = new LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			// Pins the 20 px badge to the bottom-right corner of the avatar, pulled 2 px inward.
			iconParams.addRule(RelativeLayout.ALIGN_BOTTOM,avatarView.getId());
			iconParams.addRule(RelativeLayout.ALIGN_RIGHT,avatarView.getId());
			iconParams.rightMargin = Utils.getRealPixel2(2);
			blockIcon = new ImageView(context);
			blockIcon.setVisibility(View.GONE);
			blockIcon.setImageResource(R.drawable.dw_chat_group_block_icon);
			contentLayout.addView(blockIcon,iconParams);
			
			LayoutParams rightColumnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rightColumnParams.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
			rightColumnParams.leftMargin = Utils.getRealPixel2(20);
			rightColumn = new RelativeLayout(context);
			rightColumn.setId(Utils.generateViewId());
			contentLayout.addView(rightColumn, rightColumnParams);

			LayoutParams textContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textContainer = new RelativeLayout(context);
			textContainer.setId(Utils.generateViewId());
			rightColumn.addView(textContainer, textContainerParams);

			LayoutParams nicknameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nicknameView = new TextView(context);
			nicknameView.setId(Utils.generateViewId());
			nicknameView.setTextSize(14);
			nicknameView.setTextColor(0xFF333333);
			nicknameView.setSingleLine();
			nicknameView.setEllipsize(TextUtils.TruncateAt.END);
			textContainer.addView(nicknameView, nicknameParams);
			
			LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			timeParams.topMargin = Utils.getRealPixel2(7);
			timeParams.addRule(RelativeLayout.BELOW,nicknameView.getId());
			timeView = new TextView(context);
			timeView.setId(Utils.generateViewId());
			timeView.setTextSize(12);
			timeView.setTextColor(0xFFaaaaaa);
			timeView.setSingleLine();
			timeView.setEllipsize(TextUtils.TruncateAt.END);
			textContainer.addView(timeView, timeParams);
			
			LayoutParams reportParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			reportParams.addRule(RelativeLayout.BELOW,nicknameView.getId());
			// The time, report and mute labels share one line under the nickname, each placed
			// RIGHT_OF the one before.
			reportParams.addRule(RelativeLayout.RIGHT_OF,timeView.getId());
			reportParams.topMargin = Utils.getRealPixel2(7);
			reportParams.leftMargin = Utils.getRealPixel2(45);
			reportView = new TextView(context);
			reportView.setTextSize(12);
			reportView.setText("举报");
			reportView.setTextColor(0xff666666);
			reportView.setSingleLine();
			reportView.setId(Utils.generateViewId());
			reportView.setVisibility(View.GONE);
			reportView.setOnClickListener(this);
			reportView.setEllipsize(TextUtils.TruncateAt.END);
			textContainer.addView(reportView, reportParams);
			
			LayoutParams muteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			muteParams.addRule(RelativeLayout.BELOW,nicknameView.getId());
			muteParams.addRule(RelativeLayout.RIGHT_OF,reportView.getId());
			muteParams.topMargin = Utils.getRealPixel2(7);
			muteParams.leftMargin = Utils.getRealPixel2(32);
			muteView = new TextView(context);
			muteView.setTextSize(12);
			muteView.setText("禁言");
			muteView.setTextColor(0xff666666);
			muteView.setSingleLine();
			muteView.setOnClickListener(this);
			muteView.setVisibility(View.GONE);
			muteView.setEllipsize(TextUtils.TruncateAt.END);
			textContainer.addView(muteView, muteParams);

			LayoutParams contentViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The message text sits in the right column below the nickname and time block, so long
			// text wraps beside the avatar.
			contentViewParams.addRule(RelativeLayout.BELOW, textContainer.getId());
			contentViewParams.topMargin = Utils.getRealPixel2(14);
			contentView = new TextView(context);
			contentView.setPadding(0, 0, 0, Utils.getRealPixel2(25));
			contentView.setId(Utils.generateViewId());
			contentView.setTextSize(14);
			contentView.setTextColor(0xff555555);
			rightColumn.addView(contentView, contentViewParams);

			LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			// The divider belongs to the row itself, under all content, inset 30 px on the left.
			dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dividerParams.leftMargin = Utils.getRealPixel2(30);
			dividerView = new View(context);
			dividerView.setBackgroundColor(getResources().getColor(R.color.dw_framework_line_color));
			this.addView(dividerView, dividerParams);
		}

		/**
		 * Rows are recycled, so every view state (avatar, nickname, time, text, labels, badge) is
		 * set on each call, including the empty-uid fallbacks, and nothing from the previous
		 * message remains.
		 */
		public void bind(MQTTChatMsg msg) {
			message = msg;
			if(msg.uid != null && msg.uid.length() > 0){
				// getUserIcon is called twice here, once to test for null and once to get the
				// bitmap.
				if(getUserIcon(msg.uid) != null){
					avatarView.setImageBitmap(getUserIcon(msg.uid));
				}else {
					avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));
				}
			}else {
				avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));
			}
			
			if(msg.uid != null && msg.uid.length() > 0){
				User user = getUserInfo(msg.uid);
				if(user != null && user.nickname != null && user.nickname.length() > 0){
					nicknameView.setText(user.nickname);
				}else {
					nicknameView.setText(msg.uid);
				}
			}else {
				nicknameView.setText("");
			}
			// msg.time is taken as seconds; for example 90 becomes 90000 ms before formatting.
			timeView.setText(formatTime(msg.time * 1000L));
			if (msg.content != null && msg.content.length() > 0) {
				SmileyParser parser = new SmileyParser(getContext());
				// A new SmileyParser is built for each bind; null or empty content clears the text
				// instead of leaving a recycled row's old text.
				contentView.setText(parser.replace4List(msg.content));
			}else {
				contentView.setText("");
			}

			// Messages of type 1 get no report action; every other type shows it.
			if (msg.type == 1) {
				reportView.setVisibility(View.GONE);
			} else {
				reportView.setVisibility(View.VISIBLE);
			}
			
			// The mute action needs both a non-empty uid and a true showBlock answer; an empty uid
			// hides it without asking the subclass.
			if(!TextUtils.isEmpty(msg.uid)){
				if(showBlock(msg.uid)){
					muteView.setVisibility(View.VISIBLE);
				}else {
					muteView.setVisibility(View.GONE);
				}
			}else {
				muteView.setVisibility(View.GONE);
			}
			
			
			if(!TextUtils.isEmpty(msg.uid)){
				if(isBlock(msg.uid)){
					blockIcon.setVisibility(View.VISIBLE);
				}else {
					blockIcon.setVisibility(View.GONE);
				}
			}else {
				blockIcon.setVisibility(View.GONE);
			}
		}

		/**
		 * The last row has no divider and gets 45 px of bottom padding instead of 25, so the list
		 * ends with clear space.
		 */
		public void setDividerVisible(boolean visible) {
			if (!visible) {
				contentView.setPadding(0, 0, 0, Utils.getRealPixel2(45));
				dividerView.setVisibility(View.GONE);
			} else {
				contentView.setPadding(0, 0, 0, Utils.getRealPixel2(25));
				dividerView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			// Report opens a ReportPage for the user's uid as a popup; mute sends a block request
			// for blockGroupId and that uid, whose reply goes to blockResponseListener. Both
			// ignore taps when the row has no uid.
			if (v == reportView) {
				if (message != null && message.uid != null && message.uid.length() > 0) {
					ReportPage reportPage = new ReportPage(getContext());
					reportPage.setReportParams("user", message.uid);
					Main.getInstance().popupPage(reportPage);
				}
			} else if (v == muteView) {
				if (message != null && !TextUtils.isEmpty(message.uid)) {
					RequestUtils.groupBlockOperate(blockGroupId, message.uid, true,blockResponseListener);
				}
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// An empty list yields a count of 0, which leaves the list blank while the status tip
			// shows.
			return (messages != null && messages.size() > 0) ? messages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when its class is exactly MessageItemView; any other
			// view is replaced by a new row.
			if (convertView == null || convertView.getClass() != MessageItemView.class) {
				convertView = new MessageItemView(getContext());
			}

			MessageItemView messageItemView = ((MessageItemView) convertView);
			// Only the last position hides its divider; all others show it, which resets any row
			// recycled from the end of the list.
			if (position == this.getCount() - 1) {
				messageItemView.setDividerVisible(false);
			} else {
				messageItemView.setDividerVisible(true);
			}

			// Rows follow the order of messages, index 0 at the top.
			messageItemView.bind(messages.get(position));
			return convertView;
		}
	}

}
