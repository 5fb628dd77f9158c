package com.gardenix.lib.msgs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.common.mqttchat.MQTTChatMsg;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.lib.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupPage extends BasePage {
	private final static int DEFAULT_MODE = 1;
	private final static int ALT_MODE = 2;
	
	private Handler uiHandler;
	private PullToRefreshLayout refreshLayout;
	private ChatAdapter chatAdapter;
	private List<MQTTChatMsg> msgList;
	private List<MQTTChatMsg> allMsgs;
	private boolean isAtBottom;
	private FileLoader fileLoader;
	private SpeexPlayer speexPlayer;
	private ListView msgListView;
	private StatusTips statusTips;
	private GroupChatInputLayout inputLayout;
	private Bitmap defaultAvatar;
	private BarrageChatLayout barrageLayout;
	private CountdownView2 countdownLayout;
	private RecordVoiceTips recordTips;
	private RelativeLayout bottomContainer;
	private MemberPanel contentHandler;
	private RelativeLayout replyLayout, floatBar;
	private RelativeLayout backToPlayLayout;
	private RelativeLayout headerLayout;
	private MessageProgressBar progressBar;
	private TopBar topBar;
	private ImageButton backButton;
	private ImageView scrollTopBtn, bottomButton, avatarView;
	private TextView noticeText, emptyText, titleView;
	private boolean frozen;
	private String groupId2;
	private String visType;
	private PollTask refreshTask2;
	private Runnable refreshTask;
	private HashMap<String, User> memberMap;
	private HashMap<String, User> adminMap;
	private volatile int unreadCount;
	private int lastSeenCount;	        // 可见的消息数量
	private int firstVisibleIndex;          // 第一条可视内容的位置
	private int totalCount;			    // 当前消息总数
	
	private ConcurrentHashMap<String, MQTTChatMsg> msgMap;
	
	private MQTTChatMsg playingMsg;
	private boolean autoPlayPending;
	
	private Event.OnEventListener eventListener;
	boolean pageFlag;
	private OnResponseListener<GroupListData.GroupData> groupDataListener;
	private PullToRefreshLayout.OnRefreshListener refreshListener;
	private GroupChooseMoreList.OnItemChooseListener itemChooseListener;
	private GroupChatInputLayout.OnRecordLayoutListener recordLayoutListener;
	private GroupChatInputLayout.OnInputOperatListener inputOperatListener;
	private View.OnClickListener clickListener;
	private FileLoader.LoadSoundFinishListener soundLoadListener;
	boolean extraFlag;
	
	/**
	 * Serves two roles: an instance built with a message and time wraps one entry for sorting, and
	 * the no-argument instance is the comparator over those wrappers. Anything that is not a
	 * wrapper compares as equal.
	 */
	private class MsgTimeComparator implements Comparator<Object> {
		private MQTTChatMsg msg;
		private long time;
		public MsgTimeComparator(MQTTChatMsg msg, long time) {
			this.msg = msg;
			this.time = time;
		}
		
		public MsgTimeComparator() {}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			int result = 0;
			if (lhs instanceof MsgTimeComparator && rhs instanceof MsgTimeComparator) {
				// Ascending by time. For example, times 5000 and 3000 give 2000, so the 5000 entry
				// sorts after the 3000 one.
				result = (int) (((MsgTimeComparator)lhs).time - ((MsgTimeComparator)rhs).time);
			}
			return result;
		}
		
	}
	
	/**
	 * Returns the time of the first message with a positive msgSeq, or the last one when fromEnd
	 * is set. If none has one, it uses the first or last message's time. Returns 0 for a null or
	 * empty list.
	 */
	private long getMsgTimeBySeq(List<MQTTChatMsg> msgList, boolean fromEnd){
		long time = 0;
		if(msgList != null && msgList.size() > 0){
			if(fromEnd){
				for(int i = msgList.size()-1; i >= 0; i--){
					if(msgList.get(i).msgSeq > 0){
						time = msgList.get(i).time;
						break;
					}
				}
			} else {
				for(MQTTChatMsg msg : msgList){
					if(msg.msgSeq > 0){
						time = msg.time;
						break;
					}
				}
			}
			
			// A time of 0 here means no message with a positive msgSeq was found, or the one found
			// carried time 0. Either way the plain end element is used.
			if(time == 0){
				time = fromEnd ? msgList.get(msgList.size()-1).time : msgList.get(0).time;
			}
		}
		return time;
	}
	
	/**
	 * Sorts the given list in place and returns the same instance; null in gives null out.
	 * Collections.sort is stable, so messages with equal time keep their existing relative order.
	 */
	private List<MQTTChatMsg> sortMsgListByTime(List<MQTTChatMsg> msgs) {
		if (msgs == null) {
			return null;
		}
		
		List<Object> tempList = new ArrayList<Object>();
		for (MQTTChatMsg msg : msgs) {
			tempList.add(new MsgTimeComparator(msg, msg.time));
		}
		
		Collections.sort(tempList, new MsgTimeComparator());
		
		// The list is cleared only after every message is held by a wrapper in tempList, then
		// refilled in sorted order.
		msgs.clear();
		for (Object o : tempList) {
			msgs.add(((MsgTimeComparator) o).msg);
		}
		return msgs;
	}
	
	/**
	 * Plays the voice message that follows playingMsg, using the order MQTTChatMsg's comparator
	 * gives over msgMap's values. autoPlayPending is cleared first and set back to true only when
	 * there is no next message.
	 */
	private void playNextVoice() {
		autoPlayPending = false;
		if (playingMsg == null || msgMap == null || msgMap.size() <= 0) {
			return;
		}
		
		// Copies the concurrent map's values into a local list, so the sort and index lookups work
		// on a fixed set of messages.
		List<MQTTChatMsg> list = new ArrayList<MQTTChatMsg>(msgMap.values());
		Collections.sort(list, new MQTTChatMsg());
		
		int position = -1;
		// contains and indexOf rely on equals. The else branch falls back to matching by id when
		// no equal instance is in the list.
		if (list.contains(playingMsg)) {
			position = list.indexOf(playingMsg) + 1;
			// 仅看管理员时，跳过非管理员的消息
			if (GroupChatInputLayout.VIS_TYPE_ADMIN.equals(visType)) {
				// In admin-only view, moves forward to the first message whose sender passes
				// isCurrentUser, or to a type 1 message while the login user passes isCurrentUser.
				// If none matches, position ends at list.size(), which the check below treats as
				// "no next message".
				for (; position != -1 && list.size() > position; position++) {
					MQTTChatMsg msg = list.get(position);
					boolean found = msg != null && (isCurrentUser(msg.uid) || msg.type == 1 && isCurrentUser(Configure.getLoginUid()));
					if (found) {
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id.equals(playingMsg.id)) {
					position = i + 1;
					break;
				}
			}
		}
		
		// No next message: stop playback, hide the reply bar and leave autoPlayPending set.
		if (position == -1 || list.size() <= position) {
			autoPlayPending = true;
			speexPlayer.stop();
			updateReplyBar(false);
			return;
		}
		boolean isplay = playSound(list.get(position));
		// When playSound declines, no row is switched into its playing state.
		if (!isplay) {		// 如果语音未播放
			return;
		}
		
		// Only rows currently attached to the ListView are scanned. The one whose sound path
		// matches the file speexPlayer now holds is told to show playback; rows scrolled off
		// screen are not touched.
		int count = msgListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = msgListView.getChildAt(i);
			if (!(view instanceof ChatAdapter.SoundAction) || !(view instanceof ChatAdapter.BaseAction)) {
				continue;
			}
			MQTTChatMsg msg = ((ChatAdapter.BaseAction) view).getItemInfo();
			ChatAdapter.SoundAction soundAction = (ChatAdapter.SoundAction) msgListView.getChildAt(i);
			if (!TextUtils.isEmpty(msg.sound) && msg.sound.equals(speexPlayer.getSpxFile())) {
				soundAction.play();
				break;
			}
		}
		
	}
	
	/**
	 * The scroll is posted so it runs after pending layout. The index is clamped to 0..totalCount,
	 * where totalCount is the last count onScroll reported.
	 */
	private void scrollToPosition(final int position) {
		if (refreshTask2 != null) {
			refreshTask2.resetFirst();
		}
		msgListView.post(new Runnable() {
			@Override
			public void run() {
				int p = position;
				if (position < 0) {
					p = 0;
				} else if (position > totalCount) {
					p = totalCount;
				}
				msgListView.smoothScrollToPosition(p, p);
			}
		});
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initViews(Context context) {
		fileLoader = new FileLoader();
		speexPlayer = new SpeexPlayer();
		// refreshTask, like the listener fields passed below, is read at this moment. Each must
		// already be assigned before initViews runs, or null is registered.
		speexPlayer.addPlayCompleteCallback(refreshTask);
		fileLoader.setOnLoadSoundFinishListener(soundLoadListener);
		this.setBackgroundColor(0xfffafafa);
		defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.dw_chat_user_icon);
		// vs title
		RelativeLayout.LayoutParams topBarLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
		topBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new TopBar(context);
		topBar.setId(Utils.generateViewId());
		addView(topBar, topBarLp);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(getContext());
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setMaxWidth(Utils.getRealPixel2(300));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		topBar.addView(titleView, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        backButton.setOnClickListener(clickListener);
        topBar.addView(backButton, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout rightContainer = new RelativeLayout(context);
		topBar.addView(rightContainer, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(50), Utils.getRealPixel2(50));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = Utils.getRealPixel2(15);
		progressBar = new MessageProgressBar(context);
		progressBar.setProgerssAnimation(R.drawable.dw_progressbar_anim_dark);
		progressBar.setVisibility(View.GONE);
		progressBar.setId(Utils.generateViewId());
		rightContainer.addView(progressBar, lp);
		
		// vs input layout

		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomContainer = new RelativeLayout(context);
		bottomContainer.setId(Utils.generateViewId());
		addView(bottomContainer, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		replyLayout = new RelativeLayout(context);
		replyLayout.setId(Utils.generateViewId());
		replyLayout.setVisibility(View.GONE);
		replyLayout.setBackgroundColor(0xfff3f6ff);
		replyLayout.setPadding(Utils.getRealPixel2(25), Utils.getRealPixel2(20), Utils.getRealPixel2(24), Utils.getRealPixel2(20));
		bottomContainer.addView(replyLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		avatarView = new ImageView(context);
		avatarView.setId(Utils.generateViewId());
		avatarView.setOnClickListener(clickListener);
		avatarView.setBackground(Utils.newSelector(context, R.drawable.dw_chat_reply_cancel_normal, R.drawable.dw_chat_reply_cancel_hover));
		replyLayout.addView(avatarView, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, avatarView.getId());
		lp.rightMargin = Utils.getRealPixel2(37);
		noticeText = new TextView(context);
		noticeText.setMaxLines(1);
		noticeText.setOnClickListener(clickListener);
		noticeText.setTextColor(0xff6e97fe);
		noticeText.setEllipsize(android.text.TextUtils.TruncateAt.END);
		noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		replyLayout.addView(noticeText, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, replyLayout.getId());
		inputLayout = new GroupChatInputLayout(context);
		inputLayout.setId(R.id.chat_input_layout);
		inputLayout.setOnItemChooseListener(itemChooseListener);
		inputLayout.setOnInputOperatListener(inputOperatListener);
		inputLayout.setOnRecordListener(recordLayoutListener);
		bottomContainer.addView(inputLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		countdownLayout = new CountdownView2(getContext());
		countdownLayout.setVisibility(View.GONE);
		countdownLayout.setId(Utils.generateViewId());
		addView(countdownLayout, lp);
		
		// vs list view
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, countdownLayout.getId());
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		refreshLayout = new PullToRefreshLayout(context);
		refreshLayout.setRefreshMode(2);
		refreshLayout.setHeadStyle(new LoadingTemplate(context));
		refreshLayout.setFootStyle(new LoadingTemplate(context));
		refreshLayout.setOnRefreshListener(refreshListener);
		addView(refreshLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		msgListView = new ListView(context);
		// chatAdapter must be created before this call for the list to show anything.
		msgListView.setAdapter(chatAdapter);
		msgListView.setDividerHeight(0);
		msgListView.setFadingEdgeLength(0);
		msgListView.setVerticalScrollBarEnabled(false);
		ColorDrawable drawable = new ColorDrawable();
		drawable.setAlpha(0);
		msgListView.setSelector(drawable);
		msgListView.setCacheColorHint(0);
		refreshLayout.addView(msgListView, lp);
		
		// Returning false leaves the event to the ListView so scrolling still works. Only on
		// finger-up is the keyboard hidden, through Utils when frozen and through the input layout
		// otherwise.
		msgListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()) {
					if (frozen) {
						Utils.hideInput((Activity) getContext());
					} else {
						inputLayout.hideInput();
					}
				}
				return false;
			}
		});
		
		msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	firstVisibleIndex = firstVisibleItem;
            	totalCount = totalItemCount;
            	lastSeenCount = visibleItemCount;
            	// True when the last visible row is within one row of the end. For example, first
            	// 10, visible 8, total 19 gives 19 >= 19.
            	isAtBottom = firstVisibleItem + visibleItemCount + 1 >= totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    updateReplyBar(true);
                    // 可见区域下方的消息数少于未读数时
                    if (totalCount - firstVisibleIndex - lastSeenCount < unreadCount) {
                    	updateUnreadTip(false);
                    }
                } else if (SCROLL_STATE_TOUCH_SCROLL == scrollState && floatBar != null) {
                	// When a drag starts, the float bar is shown if hidden. If it is already
                	// visible, the poll task's first-state is reset instead.
                	if (msgList != null && floatBar.getVisibility() == View.GONE) {
                		updateFloatBar(true);
                	} else if (floatBar.getVisibility() == View.VISIBLE && refreshTask2 != null) {
                		refreshTask2.resetFirst();
                	}
                }
            }
        });
		// init content handler
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = Utils.getRealPixel2(30);
		lp.rightMargin = Utils.getRealPixel2(24);
		contentHandler = new MemberPanel(context);
		contentHandler.setVisibility(View.GONE);
		addView(contentHandler, lp);
		
		// init unread tip
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(70));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.topMargin = Utils.getRealPixel2(24);
		headerLayout = new RelativeLayout(context);
		headerLayout.setVisibility(View.GONE);
		headerLayout.setOnClickListener(clickListener);
		headerLayout.setBackgroundResource(R.drawable.dw_group_move_to_unread_bg);
		addView(headerLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(18), Utils.getRealPixel2(18));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = Utils.getRealPixel2(5);
		ImageView icon = new ImageView(context);
		icon.setId(Utils.generateViewId());
		icon.setImageResource(R.drawable.dw_group_move_to_unread);
		headerLayout.addView(icon, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils.getRealPixel2(11);
		lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		emptyText = new TextView(context);
		emptyText.setTextColor(0xfffead20);
		emptyText.setSingleLine();
		headerLayout.addView(emptyText, lp);
		
		// init back to play layout
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(82));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		lp.bottomMargin = Utils.getRealPixel2(20);
		backToPlayLayout = new RelativeLayout(context);
		backToPlayLayout.setVisibility(View.GONE);
		backToPlayLayout.setOnClickListener(clickListener);
		backToPlayLayout.setBackgroundResource(R.drawable.dw_group_move_to_live);
		addView(backToPlayLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(24), Utils.getRealPixel2(24));  // 回到播放位置 icon
		lp.leftMargin = Utils.getRealPixel2(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView backToPlay = new ImageView(context);
		backToPlay.setId(Utils.generateViewId());
		backToPlay.setImageResource(R.drawable.dw_group_move_icon);
		backToPlayLayout.addView(backToPlay, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils.getRealPixel2(11);
		lp.addRule(RelativeLayout.RIGHT_OF, backToPlay.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tmpt = new TextView(context);
		tmpt.setText("回到播放位置");
		tmpt.setTextColor(0xfffead20);
		tmpt.setSingleLine();
		backToPlayLayout.addView(tmpt, lp);
		
		// init scroll top or bottom layout
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(96), Utils.getRealPixel2(230));
		lp.topMargin = Utils.getRealPixel2(180);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.rightMargin = Utils.getRealPixel2(16);
		floatBar = new RelativeLayout(context);
		floatBar.setVisibility(View.GONE);
		floatBar.setBackgroundResource(R.drawable.dw_chat_scroll_top_btm_bg);
		addView(floatBar, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel2(26);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollTopBtn = new ImageView(context);
		scrollTopBtn.setBackgroundDrawable(Utils.newSelector(context
				, R.drawable.dw_chat_scroll_top_normal, R.drawable.dw_chat_scroll_top_hover));
		scrollTopBtn.setOnClickListener(clickListener);
		floatBar.addView(scrollTopBtn, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Utils.getRealPixel2(26);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomButton = new ImageView(context);
		bottomButton.setBackgroundDrawable(Utils.newSelector(context
				, R.drawable.dw_chat_scroll_btm_normal, R.drawable.dw_chat_scroll_btm_hover));
		bottomButton.setOnClickListener(clickListener);
		floatBar.addView(bottomButton, lp);
		
		// init tips
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusTips = new StatusTips(context);
		statusTips.setVisibility(View.GONE);
		addView(statusTips, lp);
		
		lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(380), LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, topBar.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		barrageLayout = new BarrageChatLayout(context) {
			
			@Override
			protected boolean canShowBlock(String userId) {
				String myId = Configure.getLoginUid();
				// adminMap holds the users silenced through updateSilencedUser. The block option
				// is offered only for a user not already silenced, not for the viewer themself,
				// and only when the viewer passes isManager or isAdmin.
				boolean silenced = adminMap.containsKey(userId);
				return !TextUtils.isEmpty(myId) && !TextUtils.isEmpty(groupId2)
						&& (isManager(myId) || isAdmin(myId)) && !myId.equals(userId) && !silenced;
			}
			
			@Override
			protected boolean isBlocked(String userId) {
				return TextUtils.isEmpty(userId) ? false : adminMap.containsKey(userId);
			}
			
			@Override
			public Bitmap getUserIcon(String uid) {
				return ChatGroupPage.this.getUserAvatar(uid);
			}
			
			@Override
			public User getUserInfo(String uid) {
				return ChatGroupPage.this.getUserInfo(uid);
			}
			
			@Override
			public boolean isAdmin(String uid) {
				return ChatGroupPage.this.isCurrentUser(uid);
			}
			
			@Override
			public boolean isManager(String uid) {
				return ChatGroupPage.this.isManager2(uid);
			}
			
			@Override
			public void onScrolldispatchTouchEvent(MotionEvent ev) {
				// Touches on the barrage overlay are fed into the list's intercept handling, so
				// the list underneath still follows the gesture.
				msgListView.onInterceptTouchEvent(ev);
			}
		};
		barrageLayout.setVisibility(View.GONE);
		addView(barrageLayout, lp);
		
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
			
			@Override
			public void onRetry() {
				RequestUtils.getGroupData(groupId2, groupDataListener);
			}
		});
		statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			
			@Override
			public void onVisibleChanged(boolean visible) {
				// The status tips and the list plus input area are shown one at a time, never
				// together.
				refreshLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
				inputLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});
		
		// init record tips
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		recordTips = new RecordVoiceTips(context);
		// Setting any click listener, even null, makes the view clickable. Taps on the visible
		// record overlay are therefore consumed and do not reach the list below it.
		recordTips.setOnClickListener(null);
		addView(recordTips, lp);
		recordTips.setVisibility(View.GONE);
		// The global event listener and the wake lock are taken only after every view exists, so
		// callbacks find the views built.
		Event.addListener(eventListener);
		acquireWakeLock();
	}

	/**
	 * 处理禁言状态或解禁状态的用户
	 */
	private void updateSilencedUser(MQTTChatMsg msg) {
		// Only silence-announcement messages are handled here. typeId names the affected user and
		// must be non-empty.
		if (msg == null || TextUtils.isEmpty(msg.groupState) || !GroupListData.GroupData.SILENCE_STATUS_ANNOUNCE.equals(msg.groupState)) {
			return;
		}
		
		if (TextUtils.isEmpty(msg.typeId)) {
			return;
		}
		
		// 有用户被禁言
		if (msg.typeDes != null && msg.typeDes.equals("add")) {
			// A repeated "add" keeps the existing entry. A user missing from memberMap is stored
			// as a User with only user_id set, so lookups by id still succeed.
			if (!adminMap.containsKey(msg.typeId)) {
				User user = memberMap.get(msg.typeId);
				if (user == null) {
					user = new User();
					user.user_id = msg.typeId;
				}
				adminMap.put(msg.typeId, user);
			}
		} else if (msg.typeDes != null && msg.typeDes.equals("remove")) {
			// 解除用户被禁言状态
			if (adminMap.containsKey(msg.typeId)) {
				adminMap.remove(msg.typeId);
			}
		}
		
		// Rows are redrawn so silence markers follow adminMap. This also runs when typeDes is
		// neither "add" nor "remove".
		chatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Work is posted to uiHandler, so the lists and adapter change only on that handler's thread,
	 * whatever thread calls this. addTimeTipMsgId runs before the message is added to msgList and
	 * allMsgs. A type 2 message is also passed to cacheSoundMsg, and scrolling to the bottom, when
	 * asked, uses a delay of 50.
	 */
	private void addMsgToList(final MQTTChatMsg msg, final boolean scroll) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				addTimeTipMsgId(msg);
				msgList.add(msg);
				allMsgs.add(msg);
				chatAdapter.notifyDataSetChanged();
				if (msg.type == 2) {
					cacheSoundMsg(msg);
				}
				if (scroll) {
					scrollToBottom(50);
				}
			}
		});
	}
}
