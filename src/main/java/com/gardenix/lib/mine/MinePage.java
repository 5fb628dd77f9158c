/*
 * Builds the signed-in user's profile page. It has a themed header with a back button, avatar,
 * nickname, ID and intro, and below it a scrollable column with a two-part stats row and entry
 * rows for wallet, attended sharing sessions, lecturer application and customer service. onStart
 * resets the scroll and calls loadData, whose listener passes cached and network UserCenterData
 * into setInfo. setInfo fills the views, copies any server-supplied links into the shared web URL
 * configuration and saves it. One click listener, shared by the header and every row, debounces
 * taps and opens pages or links, preferring URLs carried by the last loaded userInfo.
 */
package com.gardenix.lib.mine;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.ElasticScrollView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.UserCenterData;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.SharedPrefsUtils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.ConfigInfo;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

/**
 * Children are placed with relative rules: the header at the top, the scroll view BELOW it, and
 * the status tips centred over both.
 */
public class MinePage extends BasePage {
	private MineHeaderView headerView;
	private ElasticScrollView scrollView;
	private MineStatsView statsView;
	private MineItemView walletItem;
	private MineItemView meetingItem;
	private MineItemView teacherItem;
	private MineItemView customerServiceItem;
	/**
	 * Downloads the avatar in setInfo; its loads are stopped in onClose.
	 */
	private DnImg imageLoader;
	/**
	 * Last data passed to setInfo, null until the first load succeeds. Being non-null suppresses
	 * the loading and failure tips and supplies the per-user links used by the click handler.
	 */
	private UserCenterData userInfo;
	private StatusTips statusTips;
	/**
	 * Registered at the end of initViews and removed in onClose, so the global Event registry
	 * drops this page once it closes.
	 */
	private Event.OnEventListener eventListener;

	private float elasticOffset;
	private ObjectAnimator expandAnimator;
	private ObjectAnimator collapseAnimator;
	/**
	 * Written only by playAnim: true once the collapse animation starts, false once the expand
	 * animation starts.
	 */
	private boolean isCollapsed;
	/**
	 * Shared by the back button, the header click area, the stats row and all four item rows; the
	 * branches below tell them apart by identity.
	 */
	private OnClickListener onItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The last accepted click time is kept in the view's own tag, so each view has its own
			// debounce window and a view that was never clicked counts as time 0.
			long lastClickTime = 0;
			Object obj = v.getTag(R.id.click_time);
			if (obj != null) {
				lastClickTime = (long) obj;
			}
			long currentTime = System.currentTimeMillis();
			// ignore repeated clicks within 600 ms
			if (currentTime - lastClickTime > 600) {
				v.setTag(R.id.click_time, currentTime);
			} else {
				return;
			}
			if (v == headerView.backButton) {
				Main.getInstance().onBack();
			} else if (v == headerView.clickArea) {
				// The edit page gets the current data, possibly null, and a refresh callback that
				// reloads this page's data after edits rather than using the object it is handed.
				PersonalEditPage page = new PersonalEditPage(getContext());
				page.setInfo(userInfo);
				Main.getInstance().popupPage(page, true);
				page.setRefreshListener(new PersonalEditPage.RefreshListener() {
					@Override
					public void refresh(UserCenterData userInfo) {
						loadData();
					}
				});
			} else if (v == walletItem) {
				// Link choice runs in order: the wallet URL from the loaded user data, then the
				// configured account-management URL, then a fixed fallback link. setInfo copies
				// wallet_url into that configuration, so the second step can still pick it up from
				// saved config.
				if (userInfo != null && userInfo.wallet_url != null && !userInfo.wallet_url.isEmpty()) {
					Main.getInstance().openLink(userInfo.wallet_url);
				} else if (!TextUtils.isEmpty(Configure.getWebUrls().accountManage)) {
					Main.getInstance().openLink(Configure.getWebUrls().accountManage);
				} else {
					Main.getInstance().openLink("http://share.example/pages/dw_mine_wallet/");
				}
			} else if (v == customerServiceItem) {
				// Same three-step order as the wallet: the per-user customer service link, then
				// the configured one, then a fixed fallback.
				if (userInfo != null && userInfo.customer_service != null && !userInfo.customer_service.isEmpty()) {
					Main.getInstance().openLink(userInfo.customer_service);
				} else if (!Configure.getWebUrls().customerService.isEmpty()) {
					Main.getInstance().openLink(Configure.getWebUrls().customerService);
				} else {
					Main.getInstance().openLink("http://share.example/pages/mine/lxkf.php");
				}
			} else if (v == teacherItem) {
				// Same three-step order for the lecturer application link. This row is only
				// visible when setInfo found the user is not a lecturer.
				if (userInfo != null && userInfo.lecturer_apply != null && !userInfo.lecturer_apply.isEmpty()) {
					Main.getInstance().openLink(userInfo.lecturer_apply);
				} else if (!Configure.getWebUrls().applyLecturer.isEmpty()) {
					Main.getInstance().openLink(Configure.getWebUrls().applyLecturer);
				} else {
					Main.getInstance().openLink("http://share.example/pages/mine/apply_share_meeting.php");
				}
			} else if (v == meetingItem) {
				// Opens the meeting list in its joined-meetings mode.
				MeetingListPage page = new MeetingListPage(getContext());
				page.setOrderPageType(MeetingListPage.PAGE_JOIN_MEETING);
				Main.getInstance().popupPage(page, true);
			} else if(v ==  statsView){
				PersonLearningPage page = new PersonLearningPage(getContext());
				Main.getInstance().popupPage(page,true);
			}
		}
	};

	/**
	 * Read from the "newUser" preference (default true) only when the user data carries an invite
	 * link; showInviteTip is cleared the first time that read finds a new user.
	 */
	private boolean isNewUser = true;
	private boolean showInviteTip = true;


	public MinePage(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Raw-typed listener, so onCacheCallback and onResponse cast their Object argument to
	 * UserCenterData before passing it to the typed handlers.
	 */
	private OnResponseListener<UserCenterData> userResponseListener = new OnResponseListener(){

		public void handleData(UserCenterData userCenterData) {
			// Cached data is shown only if it belongs to the currently logged-in uid. Cache left
			// by a different account, or a cache without user_id, shows the loading tip instead
			// and waits for the network result.
			if (userCenterData != null && userCenterData.user_id != null && userCenterData.user_id.equals(Configure.getLoginUid())) {
				statusTips.hide();
				setInfo(userCenterData);
			} else {
				statusTips.showLoading();
			}
		}

		public void handleResponse(UserCenterData userCenterData, String errorMessage, int responseCode) {
			// A non-null network result is always shown. It is not checked against the login uid,
			// unlike the cached copy.
			if (userCenterData != null) {
				statusTips.hide();
				setInfo(userCenterData);
			} else {
				// On failure, the error tip with retry appears only when nothing has been
				// displayed yet, so a failed refresh keeps the earlier content on screen.
				if (userInfo == null) {
					statusTips.showAccessFail();
				}
			}
		}

		@Override
		public void onCacheCallback(Object data) {
			handleData((UserCenterData)data);
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			// The loading tip is shown for any state change other than FINISH, and only while no
			// data has been displayed, so a reload does not cover existing content.
			if (userInfo != null || state == RequestContoller.RequestState.FINISH) {
				return;
			}

			statusTips.showLoading();
		}

		@Override
		public void onResponse(Object data, String errorMessage, int responseCode) {
			handleResponse((UserCenterData)data, errorMessage, responseCode);
		}
	};
	/**
	 * Called from onStart and after the edit page reports a refresh. The retry button issues the
	 * same request with the same listener.
	 */
	private void loadData() {
		RequestUtils.loadMineData(userResponseListener);
	}

	private void initViews(Context context) {
		setBackgroundColor(0xFFF7F7F9);

		imageLoader = new DnImg();
		headerView = new MineHeaderView(getContext());
		headerView.setId(Utils.generateViewId());
		LayoutParams headerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The header gets a generated id so the scroll view can be anchored BELOW it.
		addView(headerView, headerLp);

		scrollView = new ElasticScrollView(context);
		scrollView.setFadingEdgeLength(0);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		LayoutParams scrollViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollViewLp.addRule(BELOW, headerView.getId());
		addView(scrollView, scrollViewLp);
		// A vertical column holds every scrollable row, since the scroll view wraps this single
		// child.
		LinearLayout innerContainer = new LinearLayout(getContext());
		innerContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(innerContainer);

		statsView = new MineStatsView(getContext());
		statsView.setOnClickListener(onItemClickListener);
		LinearLayout.LayoutParams statsViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		innerContainer.addView(statsView, statsViewLp);

		walletItem = new MineItemView(getContext());
		walletItem.setTitle("我的钱包");
		walletItem.setIconBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_mine_wallet", R.drawable.dw_mine_wallet));
		walletItem.setOnClickListener(onItemClickListener);
		// Rows are 90 units tall with a 20-unit top margin, which leaves a gap of page background
		// between groups. All sizes go through Utils.getRealPixel2.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		itemLp.topMargin = Utils.getRealPixel2(20);
		innerContainer.addView(walletItem, itemLp);

		meetingItem = new MineItemView(getContext());
		// Theme image key first, with a bundled drawable as the default.
		meetingItem.setIconBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_mine_own", R.drawable.dw_mine_wallet));
		meetingItem.setTitle("参加的分享会");
		meetingItem.setOnClickListener(onItemClickListener);
		itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		itemLp.topMargin = Utils.getRealPixel2(20);
		innerContainer.addView(meetingItem, itemLp);

		teacherItem = new MineItemView(getContext());
		teacherItem.setIconBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_mine_beteacher", R.drawable.dw_mine_applymeeting));
		teacherItem.setTitle("申请成为讲师");
		// Hidden until setInfo decides from the lecturer flag. It has no top margin, so when shown
		// it sits directly under the meeting row.
		teacherItem.setVisibility(GONE);
		teacherItem.setOnClickListener(onItemClickListener);
		itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		innerContainer.addView(teacherItem, itemLp);

		customerServiceItem = new MineItemView(getContext());
		customerServiceItem.setIconBitmap(DynamicTheme.getTheme().getImage(getResources(), "dw_mine_consult", R.drawable.dw_mine_callservicer));
		customerServiceItem.setTitle("联系客服");
		customerServiceItem.setOnClickListener(onItemClickListener);
		itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		itemLp.topMargin = Utils.getRealPixel2(20);
		innerContainer.addView(customerServiceItem, itemLp);

		// Empty spacer below the last row to extend the scrollable length.
		View space = new View(getContext());
		innerContainer.addView(space, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(149)));


		// Centred over the page and hidden initially. It shows loading or access-failure states
		// with a retry button.
		LayoutParams stParamsRel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stParamsRel.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusTips = new StatusTips(context);
		statusTips.setVisibility(View.GONE);
		addView(statusTips, stParamsRel);
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
			@Override
			public void onRetry() {
				RequestUtils.loadMineData(userResponseListener);
			}
		});
		// While the tips are visible the scroll content is hidden, so the header stays but the
		// rows never show behind a loading or error state.
		statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			@Override
			public void onVisibleChanged(boolean visible) {
				scrollView.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});

		eventListener = new Event.OnEventListener() {
			@Override
			public void onEvent(EventId eventId, Object[] params) {
			}
		};
		Event.addListener(eventListener);
	}

	/**
	 * Passing true starts the expand animator and clears isCollapsed; false starts the collapse
	 * animator and sets it. Both animators must already exist.
	 */
	private void playAnim(boolean reverse) {
		if (reverse) {
			isCollapsed = false;

			expandAnimator.start();
		} else {
			isCollapsed = true;

			collapseAnimator.start();
		}
	}

	/**
	 * True only while either animator is running. It returns false outright when collapseAnimator
	 * has not been created.
	 */
	public boolean doAnim() {
		return collapseAnimator != null && (expandAnimator.isRunning() ||
				collapseAnimator.isRunning());
	}

	@Override
	public void onClose() {
		// Stops avatar downloads and unregisters both listeners before the base close, so late
		// callbacks do not reach a closed page.
		imageLoader.stopAll();

		RequestUtils.removeOnResponseListener(userResponseListener);
		Event.removeListener(eventListener);

		super.onClose();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start returns the list to the top and requests fresh data; cached data may arrive
		// first through onCacheCallback.
		scrollView.smoothScrollTo(0, 0);

		loadData();
	}


	/**
	 * Keeps the data for the click handler even when it is null; a null argument changes no view.
	 */
	public void setInfo(UserCenterData info) {
		userInfo = info;
		if (info != null) {
			headerView.nicknameView.setText(info.nickname);
			headerView.idView.setText("ID:" + info.user_id);
			// An empty intro shows a default placeholder line instead of a blank row.
			headerView.introView.setText(!TextUtils.isEmpty(info.introduce) ? info.introduce : "这家伙很懒，什么都没写~");

			// Needs at least two entries: index 0 feeds the learning half and index 1 the meeting
			// half. Titles replace the default labels only when non-empty, while values are always
			// copied.
			if (info.state_info != null && info.state_info.size() >= 2) {
				if (!TextUtils.isEmpty(info.state_info.get(0).title)) {
					statsView.learningLabel.setText(info.state_info.get(0).title);
				}
				if (!TextUtils.isEmpty(info.state_info.get(1).title)) {
					statsView.meetingLabel.setText(info.state_info.get(1).title);
				}
				statsView.learningValue.setText(info.state_info.get(0).value);
				statsView.meetingValue.setText(info.state_info.get(1).value);
			}

			// Lecturers hide the application row and store their is_lecturer value; everyone else
			// shows the row and stores "0".
			if (info.isLecturer()) {
				teacherItem.setVisibility(GONE);
				Configure.setLecturer(info.is_lecturer);
			} else {
				teacherItem.setVisibility(VISIBLE);
				Configure.setLecturer("0");
			}

			// Example: a lecturer with balance "12.50" sees "￥12.50"; a non-lecturer with coins 30
			// sees "30" followed by the coin suffix. The colour comes from the theme, with an
			// orange default.
			walletItem.setSubText(info.isLecturer() ? "￥" + info.balance : info.coins + "金币");
			walletItem.setSubTextColor(DynamicTheme.getTheme().getColor("mineWalletTextColor", 0xFFFF9920));

			// Each non-empty server link overwrites its slot in the shared web URL configuration,
			// so the click handler's second fallback step and other pages can find it. Empty links
			// leave the earlier value in place.
			if (!TextUtils.isEmpty(info.wallet_url)) {
				ConfigInfo.WebUrls webUrls = Configure.getWebUrls();
				webUrls.accountManage = info.wallet_url;
				Configure.setWebUrls(webUrls);
			}
			if (!TextUtils.isEmpty(info.recharge)) {
				ConfigInfo.WebUrls webUrls = Configure.getWebUrls();
				webUrls.recharge = info.recharge;
				Configure.setWebUrls(webUrls);
			}
			if (!TextUtils.isEmpty(info.lecturer_apply)) {
				ConfigInfo.WebUrls webUrls = Configure.getWebUrls();
				webUrls.applyLecturer = info.lecturer_apply;
				Configure.setWebUrls(webUrls);
			}
			if (!TextUtils.isEmpty(info.customer_service)) {
				ConfigInfo.WebUrls webUrls = Configure.getWebUrls();
				webUrls.customerService = info.customer_service;
				Configure.setWebUrls(webUrls);
			}
			if (!TextUtils.isEmpty(info.invite_newbie)) {
				ConfigInfo.WebUrls webUrls = Configure.getWebUrls();
				webUrls.inviteUser = info.invite_newbie;
				Configure.setWebUrls(webUrls);

				isNewUser = SharedPrefsUtils.getBooleanPreference(getContext(), "newUser", true);
				if (isNewUser && showInviteTip) {
					showInviteTip = false;
				}
			}

			// Persists the lecturer flag and any updated links in one write after all the changes
			// above.
			Configure.saveConfig(getContext());

			// Downloads at a fixed scaled size. Each callback compares its URL with the current
			// userInfo.user_icon and ignores results from an earlier setInfo, so a slow old
			// download cannot overwrite a newer avatar.
			if (info.user_icon != null) {
				imageLoader.dnImg(info.user_icon, Utils.getRealPixel2(160),
						new DnImg.OnDnImgCacheListener() {
							@Override
							public void onCache(String url, String key, Bitmap bitmap) {
								if (!url.equals(userInfo.user_icon)) {
									return;
								}
								if (bitmap == null) {
									// A missing bitmap falls back to the bundled default head
									// icon.
									headerView.avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));
								} else {
									headerView.avatarView.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onFinish(String url, String key, Bitmap bitmap) {
								if (!url.equals(userInfo.user_icon)) {
									return;
								}
								if (bitmap == null) {
									headerView.avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));
								} else {
									headerView.avatarView.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onProgress(String url, int progress, int total) {
								// While the download is in progress, the default head icon is
								// shown.
								headerView.avatarView.setImageResource(R.drawable.dw_head_icon);
							}
						});
			}
		}
	}

	/**
	 * Non-static so its back button and click area can share the page's onItemClickListener. It
	 * also exposes its text and avatar views for setInfo to fill.
	 */
	private class MineHeaderView extends RelativeLayout {
		private ImageView backButton;
		private RelativeLayout clickArea;
		private RoundedImageView avatarView;
		private TextView nicknameView;
		private ImageView entryArrowView;
		private TextView idView;
		private TextView introView;
		private LinearLayout textContainer;

		public MineHeaderView(Context context) {
			super(context);
			initViews();
		}

		private void initViews() {
			// Theme colour with a yellow default; the white text below is drawn on it.
			setBackgroundColor(DynamicTheme.getTheme().getColor("mineCenterBgColor", 0xFFFFE04E));

			backButton = new ImageView(getContext());
			backButton.setId(Utils.generateViewId());
			backButton.setBackground(Utils.newSelector(getContext(),
					R.drawable.dw_resourcedetail_back_normal,
					R.drawable.dw_resourcedetail_back_press));
			backButton.setOnClickListener(onItemClickListener);
			LayoutParams backButtonLp = new LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
			backButtonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButtonLp.topMargin = Utils.getRealPixel2(5);
			addView(backButton, backButtonLp);

			// The tappable strip under the back button that opens the profile editor. Its 191-unit
			// height contains the avatar, the text column and the arrow.
			clickArea = new RelativeLayout(getContext());
			clickArea.setOnClickListener(onItemClickListener);
			LayoutParams clickAreaLp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(191));
			clickAreaLp.addRule(BELOW, backButton.getId());
			addView(clickArea, clickAreaLp);

			avatarView = new RoundedImageView(getContext());
			avatarView.setId(Utils.generateViewId());
			avatarView.setOval(true);
			avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarView.setImageResource(R.drawable.dw_head_icon);
			RelativeLayout.LayoutParams avatarLp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(121), Utils.getRealPixel2(121));
			// The left margin uses the shared page-margin integer resource, matching the item
			// rows' icon inset.
			avatarLp.setMargins(Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), Utils.getRealPixel2(30), Utils.getRealPixel2(20), Utils.getRealPixel2(40));
			clickArea.addView(avatarView, avatarLp);

			entryArrowView = new ImageView(getContext());
			entryArrowView.setId(Utils.generateViewId());
			entryArrowView.setBackground(Utils.newSelector(getContext(),
					R.drawable.dw_mine_entryinfo_icon_normal,
					R.drawable.dw_mine_entryinfo_icon_press));
			LayoutParams arrowLp = new LayoutParams(Utils.getRealPixel2(18), Utils.getRealPixel2(30));
			arrowLp.setMargins(Utils.getRealPixel2(50), 0, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin)), 0);
			arrowLp.addRule(CENTER_VERTICAL);
			arrowLp.addRule(ALIGN_PARENT_RIGHT);
			clickArea.addView(entryArrowView, arrowLp);

			textContainer = new LinearLayout(getContext());
			textContainer.setOrientation(LinearLayout.VERTICAL);
			LayoutParams textContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The text column sits between the avatar and the arrow, so long nicknames and intros
			// end with an ellipsis before reaching the arrow.
			textContainerLp.addRule(RIGHT_OF, avatarView.getId());
			textContainerLp.addRule(LEFT_OF, entryArrowView.getId());
			textContainerLp.addRule(CENTER_VERTICAL);
			textContainerLp.leftMargin = Utils.getRealPixel2(5);
			clickArea.addView(textContainer, textContainerLp);

			nicknameView = new TextView(getContext());
			nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			nicknameView.setTextColor(Color.WHITE);
			nicknameView.setSingleLine();
			nicknameView.setEllipsize(TextUtils.TruncateAt.END);
			nicknameView.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams nicknameLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textContainer.addView(nicknameView, nicknameLp);

			idView = new TextView(getContext());
			idView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			idView.setTextColor(0xFFF5F5F5);
			idView.setSingleLine();
			idView.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams idLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textContainer.addView(idView, idLp);

			introView = new TextView(getContext());
			introView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			introView.setTextColor(0xFFF5F5F5);
			introView.setSingleLine();
			introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			LinearLayout.LayoutParams introLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			introLp.topMargin = Utils.getRealPixel2(8);
			textContainer.addView(introView, introLp);
		}
	}

	/**
	 * A reusable row laid out as icon, title, optional badge, optional sub text and a right arrow,
	 * with a pressed-state background.
	 */
	private static class MineItemView extends RelativeLayout {
		private ImageView iconView;
		private TextView titleView;
		private ImageView arrowView;
		private TextView subTextView;
		private View topLine;
		private View bottomLine;
		private ImageView badgeView;

		public MineItemView(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			// The selector switches between white and the click colour when the row is pressed.
			setBackground(Utils.newSelector(context, R.color.dw_white, R.color.dw_item_cilck));

			LayoutParams iconLp = new LayoutParams(Utils.getRealPixel2(40), Utils.getRealPixel2(40));
			iconLp.addRule(ALIGN_PARENT_LEFT);
			iconLp.addRule(CENTER_VERTICAL);
			iconLp.leftMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
			iconView = new ImageView(context);
			iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A fixed resource id is needed so the title can be placed RIGHT_OF the icon.
			iconView.setId(R.id.minepage_item_icon);
			addView(iconView, iconLp);

			LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLp.addRule(CENTER_VERTICAL);
			titleLp.addRule(RIGHT_OF, iconView.getId());
			titleLp.leftMargin = Utils.getRealPixel2(20);
			titleView = new TextView(context);
			titleView.setId(Utils.generateViewId());
			titleView.setTextColor(0xFF333333);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			addView(titleView, titleLp);

			LayoutParams arrowLp = new LayoutParams(Utils.getRealPixel2(12), Utils.getRealPixel2(20));
			arrowLp.addRule(CENTER_VERTICAL);
			arrowLp.addRule(ALIGN_PARENT_RIGHT);
			arrowLp.rightMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
			arrowView = new ImageView(context);
			arrowView.setId(Utils.generateViewId());
			arrowView.setBackgroundResource(R.drawable.dw_framework_arrows);
			addView(arrowView, arrowLp);

			subTextView = new TextView(getContext());
			subTextView.setTextColor(0xFFAAAAAA);
			subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			// Hidden until setSubText is called; the text is right-aligned against the arrow.
			subTextView.setVisibility(GONE);
			LayoutParams descLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			descLp.addRule(CENTER_VERTICAL);
			descLp.addRule(LEFT_OF, arrowView.getId());
			descLp.rightMargin = Utils.getRealPixel2(13);
			addView(subTextView, descLp);

			// Both divider lines are one pixel tall and hidden by default. Only the bottom line
			// has a setter to show it.
			LayoutParams topLineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			topLineLp.addRule(ALIGN_PARENT_TOP);
			topLine = new View(context);
			topLine.setBackgroundColor(getResources().getColor(R.color.dw_line_color));
			topLine.setVisibility(GONE);
			addView(topLine, topLineLp);

			LayoutParams bottomLineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			bottomLineLp.addRule(ALIGN_PARENT_BOTTOM);
			bottomLineLp.leftMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
			bottomLine = new View(context);
			bottomLine.setBackgroundColor(0xFFEEEEEE);
			bottomLine.setVisibility(GONE);
			addView(bottomLine, bottomLineLp);
		}

		/**
		 * Does nothing when addBadge was never called.
		 */
		public void hideBadge() {
			if (badgeView != null) {
				badgeView.setVisibility(GONE);
			}
		}

		public void setIconResource(int resId) {
			iconView.setImageResource(resId);
		}

		public void addBadge(int width, int height, int imgId) {
			// Each call adds a new badge view; hideBadge only reaches the most recently added one.
			badgeView = new ImageView(getContext());
			badgeView.setImageResource(imgId);
			LayoutParams badgeLp = new LayoutParams(width, height);
			badgeLp.addRule(RIGHT_OF, titleView.getId());
			badgeLp.leftMargin = Utils.getRealPixel2(14);
			badgeLp.topMargin = Utils.getRealPixel2(20);
			addView(badgeView, badgeLp);
		}

		public void setIconBitmap(Bitmap bm) {
			iconView.setImageBitmap(bm);
		}

		public void setSubText(String text) {
			subTextView.setText(text);
			subTextView.setVisibility(VISIBLE);
		}

		public void setBottomLineVisible(boolean visibility) {
			bottomLine.setVisibility(visibility ? VISIBLE : GONE);
		}

		public void setSubTextColor(int color) {
			subTextView.setTextColor(color);
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}
	}

	/**
	 * Two equal halves split by a thin divider. Learning appears on the left and sharing-session
	 * attendance on the right, each a bold value over a grey label.
	 */
	private static class MineStatsView extends LinearLayout {
		private TextView learningValue;
		private TextView meetingValue;
		private TextView learningLabel;
		private TextView meetingLabel;

		public MineStatsView(Context context) {
			super(context);
			initViews();
		}

		private void initViews() {
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			setBackground(Utils.newSelector(getContext(), R.color.dw_white, R.color.dw_item_cilck));

			LinearLayout leftContainer = new LinearLayout(getContext());
			leftContainer.setOrientation(VERTICAL);
			leftContainer.setGravity(Gravity.CENTER);
			leftContainer.setPadding(0, Utils.getRealPixel2(22), 0, Utils.getRealPixel2(26));
			// Each half is half the screen width, so the two centred columns span the full row.
			addView(leftContainer, new LinearLayout.LayoutParams(Utils.getScreenW()/2, LayoutParams.WRAP_CONTENT));

			learningValue = new TextView(getContext());
			learningValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			learningValue.setTextColor(0xFF333333);
			// Placeholder value of zero minutes, shown until setInfo copies state_info entry 0.
			learningValue.setText("0分钟");
			learningValue.getPaint().setFakeBoldText(true);
			LayoutParams learningValueLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftContainer.addView(learningValue, learningValueLp);

			learningLabel = new TextView(getContext());
			learningLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			learningLabel.setTextColor(0xFFAAAAAA);
			learningLabel.setText("累计学习");
			LayoutParams learningLabelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			learningLabelLp.topMargin = Utils.getRealPixel2(8);
			leftContainer.addView(learningLabel, learningLabelLp);

			View separator = new View(getContext());
			separator.setBackgroundColor(0xFFEBEBEB);
			// A 1-unit-wide, 56-unit-tall divider between the halves.
			addView(separator, new LinearLayout.LayoutParams(Utils.getRealPixel2(1), Utils.getRealPixel2(56)));

			LinearLayout rightContainer = new LinearLayout(getContext());
			rightContainer.setOrientation(VERTICAL);
			rightContainer.setGravity(Gravity.CENTER);
			rightContainer.setPadding(0, Utils.getRealPixel2(22), 0, Utils.getRealPixel2(26));
			addView(rightContainer, new LinearLayout.LayoutParams(Utils.getScreenW()/2, LayoutParams.WRAP_CONTENT));

			meetingValue = new TextView(getContext());
			meetingValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			meetingValue.setTextColor(0xFF333333);
			// Placeholder value of zero sessions, shown until setInfo copies state_info entry 1.
			meetingValue.setText("0场");
			meetingValue.getPaint().setFakeBoldText(true);
			LayoutParams meetingValueLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightContainer.addView(meetingValue, meetingValueLp);

			meetingLabel = new TextView(getContext());
			meetingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			meetingLabel.setTextColor(0xFFAAAAAA);
			meetingLabel.setText("参加分享会");
			LayoutParams meetingLabelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			meetingLabelLp.topMargin = Utils.getRealPixel2(8);
			rightContainer.addView(meetingLabel, meetingLabelLp);
		}
	}
}
