/*
 * Builds a scrolling personal learning page entirely in code: a header with a background image and
 * an avatar, a one-line summary, a two-by-two grid of statistics, and a timeline list of recent
 * meetings. The constructor builds every view and then issues two requests, one for the learning
 * state and one for the joined-meeting list. Their listeners write the results into those views. A
 * StatusTips overlay shows loading or failure and hides the scroll view while it is visible, and
 * its retry issues both requests again. A title bar floats above the scroll view, and its
 * background alpha follows the scroll offset.
 */
package com.gardenix.lib.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.NumberHighlightTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.LearnStateBean;
import com.gardenix.lib.request.bean.MeetingListInfo;
import com.gardenix.lib.request.bean.MettingInfoData;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;
import com.gardenix.lib.utils.PLog;

import java.util.List;

/**
 * Every child view is created in initViews and kept in a field, so later callbacks such as
 * setPageInfo and setInfo can update the views in place instead of rebuilding them.
 */
public class PersonLearningPage extends BasePage {
	private RoundedImageView avatarImage;
	private RelativeLayout avatarLayout;
	private ImageView avatarBackground;

	private RelativeLayout headerLayout;
	private ImageView backgroundImage;
	private RelativeLayout statsLayout, statsRowOne, statsRowTwo;
	private StatItemView learnHoursStat, learnTeachersStat;
	private StatItemView listenMeetingsStat, buyPrivateStat;
	private View divider;
	private ScrollView scrollView;
	private LinearLayout topLayout, contentLayout, listLayout;
	private RelativeLayout titleBar;
	private ImageButton backButton, moreButton;

	private NumberHighlightTextView descriptionText;
	private StatusTips statusTips;

	private LinearLayout meetingList;

	/**
	 * A single downloader serves both the avatar in setPageInfo and every meeting cover in
	 * MeetingItemView.bindData.
	 */
	private DnImg imageDownloader = new DnImg();

	/**
	 * The cast requires the page to be built with an Activity context; any other Context type
	 * throws ClassCastException on the first tap.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Comparing against backButton lets this listener be attached to other views without
            // triggering a back navigation for them.
            if (view == backButton) {
            	((Activity) getContext()).onBackPressed();
            }
        }
    };

	public PersonLearningPage(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * The scroll content is built first, then the title bar, and the status overlay last. A later
	 * child is drawn over earlier ones, so the bar covers the top of the content and the tips
	 * cover both. Requests are issued only at the end, because their listeners write into views
	 * that must already exist.
	 */
	private void initViews(Context context) {
		// ----------- main ------------
		setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The theme colour is read once here and captured by the scroll callback, so a theme
		// change after construction does not reach the title bar.
		int bgColor = DynamicTheme.getTheme().getColor("mineLearningTopBarBg", 0xFFFDBDD0);
		scrollView = new ScrollView(context) {
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// The fade distance is recomputed on every scroll event instead of being cached.
				int maxDistance = Utils.getRealPixel2(200);
				if (maxDistance > 0 ) {
					int y = scrollView.getScrollY();
					// Overscroll can report a negative offset, which is clamped so the alpha never
					// goes below zero.
					if (y < 0) {
						y = 0;
					}
					// Linear fade: if the distance comes out as 400 px, a scroll of 200 gives
					// 200*255/400 = 127, and a scroll of 400 or more is capped at 255 (fully
					// opaque).
					int alpha = (y * 255) / maxDistance;
					if (alpha > 255) {
						alpha = 255;
					}
					
					// titleBar is assigned later in initViews than this callback is defined, so
					// the guard covers any scroll event that arrives before that assignment.
					if (titleBar != null) {
						// A new drawable is created on each event, so each alpha value is applied
						// to its own drawable.
						GradientDrawable gd = new GradientDrawable();
						gd.setColor(bgColor);
						gd.setAlpha(alpha);
						titleBar.setBackground(gd);
					}
				}
			}
		};
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setOverScrollMode(SCROLL_AXIS_VERTICAL);
		addView(scrollView, scrollParams);


		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// ScrollView hosts only one direct child, so everything scrollable goes inside
		// contentLayout: topLayout first, then listLayout.
		scrollView.addView(contentLayout, contentLayoutParams);

		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(topLayout, topLayoutParams);

		//create Title Bar
		int titleBarHeight = Utils.getRealPixel2(100);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
		titleBar = new RelativeLayout(context);
		// The literal has a zero alpha byte, so the bar starts fully transparent until the first
		// scroll event replaces its background.
		titleBar.setBackgroundColor(0xFDBDD0);
		// The bar is added to the page itself, not to the scroll content, so it stays fixed while
		// the content scrolls underneath it.
		addView(titleBar, titleLayoutParams);

		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(context);
		backButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal, R.drawable.dw_resourcedetail_back_press);
		backButton.setOnClickListener(backClickListener);
		titleBar.addView(backButton, backButtonParams);


		//create meeting list
		RelativeLayout.LayoutParams listLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listLayout = new LinearLayout(context);
		listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(listLayout, listLayoutParam);

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// meetingList receives one MeetingItemView per item in setInfo and starts out empty.
		meetingList = new LinearLayout(context);
		meetingList.setOrientation(LinearLayout.VERTICAL);
		listLayout.addView(meetingList, listParams);

		// ----------- header ------------
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayout = new RelativeLayout(context);
		// A generated id lets layout rules refer to the header.
		headerLayout.setId(Utils.generateViewId());
		headerLayout.setBackgroundColor(Color.WHITE);
		topLayout.addView(headerLayout, headerParams);

		RelativeLayout.LayoutParams backgroundImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(334));
		backgroundImage = new ImageView(context);
		// The theme may supply its own header image, and the packaged drawable is used when it
		// does not.
		backgroundImage.setBackground(new BitmapDrawable(DynamicTheme.getTheme().getImage(getResources(), "dw_mine_learning", R.drawable.dw_mine_learning_jane)));
		headerLayout.addView(backgroundImage, backgroundImageParams);

		RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		avatarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The avatar group sits at the bottom centre of the header, over the background image.
		avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		avatarLayout = new RelativeLayout(context);
		headerLayout.addView(avatarLayout, avatarLayoutParams);

		// The white disc is 130 units across with a corner radius of 65, exactly half its size, so
		// it draws as a circle.
		RelativeLayout.LayoutParams avatarBackgroundParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(130), Utils.getRealPixel2(130));
		avatarBackgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		avatarBackground = new ImageView(context);
		avatarBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GradientDrawable circleDrawable = new GradientDrawable();
		circleDrawable.setColor(Color.WHITE);
		circleDrawable.setCornerRadius(Utils.getRealPixel2(65));
		avatarBackground.setImageDrawable(circleDrawable);
		avatarLayout.addView(avatarBackground, avatarBackgroundParams);

		// The 120-unit avatar is centred on the 130-unit disc, leaving a white ring (130 - 120) /
		// 2 = 5 units wide around the photo.
		RelativeLayout.LayoutParams avatarImageParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(120), Utils.getRealPixel2(120));
		avatarImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		avatarImage = new RoundedImageView(context);
		avatarImage.setOval(true);
		// A packaged head icon is shown until setPageInfo downloads the user's own avatar, and it
		// stays if there is no icon or the download fails.
		avatarImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_head_icon));
		avatarLayout.addView(avatarImage, avatarImageParams);

		RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		descriptionParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
		// The summary text stays empty until setPageInfo receives a description with all three
		// parts present.
		descriptionText = new NumberHighlightTextView(context);
		descriptionText.setPadding(0, Utils.getRealPixel2(23), 0, 0);
        descriptionText.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionText.setTextSize(14);
        descriptionText.setTextColor(0xFFaaaaaa);
        descriptionText.setHighlightTextColor(0xFF333333);
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        descriptionText.setHightLightBold(true);
        // The summary is kept on one line and truncated with an ellipsis at the end when it is too
        // long.
        descriptionText.setSingleLine();
		topLayout.addView(descriptionText, descriptionParams);


		//create statistics
		RelativeLayout.LayoutParams statsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statsLayout = new RelativeLayout(context);
		statsLayout.setPadding(0, Utils.getRealPixel2(30), 0, Utils.getRealPixel2(20));
		topLayout.addView(statsLayout, statsParams);

		RelativeLayout.LayoutParams statsRowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statsRowOne = new RelativeLayout(context);
		statsRowOne.setId(Utils.generateViewId());
		statsLayout.addView(statsRowOne, statsRowParams);

		// Each row is split into two cells of half the screen width, one scaled unit wider on the
		// left and narrower on the right. With a 1080 px screen the cells get 540 + d and 540 - d,
		// which together fill the row.
		RelativeLayout.LayoutParams learnHoursParams = new RelativeLayout.LayoutParams(Utils.getScreenW() / 2 + Utils.getRealPixel2(1), Utils.getRealPixel2(200));
		learnHoursParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		learnHoursStat = new StatItemView(context);
		learnHoursStat.setId(Utils.generateViewId());
		// These zero values and labels are placeholders, which setPageInfo overwrites from
		// state_info entries 0 to 3.
		learnHoursStat.setValue("0小时");
		learnHoursStat.setLabel("累计学习");
		learnHoursStat.setDividerColor(0xFFF2F2F2);
		learnHoursStat.setDividerVisibility(View.VISIBLE);
		learnHoursStat.setBottomLineVisibility(View.VISIBLE);
		// The margin is given in design units; setBottomLineMargin scales it.
		learnHoursStat.setBottomLineMargin(46);
		statsRowOne.addView(learnHoursStat, learnHoursParams);

		RelativeLayout.LayoutParams learnTeacherParams = new RelativeLayout.LayoutParams(Utils.getScreenW() / 2 - Utils.getRealPixel2(1), Utils.getRealPixel2(200));
		learnTeacherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The right cell is both pinned to the parent's right edge and placed to the right of the
		// left cell.
		learnTeacherParams.addRule(RelativeLayout.RIGHT_OF, learnHoursStat.getId());
		learnTeachersStat = new StatItemView(context);
		learnTeachersStat.setId(Utils.generateViewId());
		learnTeachersStat.setValue("0位");
		learnTeachersStat.setLabel("结识了讲师");
		learnTeachersStat.setDividerColor(0xFFF2F2F2);
		// Only the left column shows its vertical divider, which yields a single line between the
		// two columns.
		learnTeachersStat.setDividerVisibility(View.GONE);
		learnTeachersStat.setBottomLineVisibility(View.VISIBLE);
		learnTeachersStat.setBottomLineMargin(74);
		statsRowOne.addView(learnTeachersStat, learnTeacherParams);


		statsRowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statsRowParams.addRule(RelativeLayout.BELOW, statsRowOne.getId());
		statsRowTwo = new RelativeLayout(context);
		statsRowTwo.setId(Utils.generateViewId());
		statsLayout.addView(statsRowTwo, statsRowParams);

		RelativeLayout.LayoutParams listenMeetingsParams = new RelativeLayout.LayoutParams(Utils.getScreenW() / 2 + Utils.getRealPixel2(1), Utils.getRealPixel2(200));
		listenMeetingsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		listenMeetingsStat = new StatItemView(context);
		listenMeetingsStat.setId(Utils.generateViewId());
		listenMeetingsStat.setValue("0场");
		listenMeetingsStat.setLabel("听过分享会");
		listenMeetingsStat.setDividerColor(0xFFF2F2F2);
		listenMeetingsStat.setDividerVisibility(View.VISIBLE);
		// Only the top row shows bottom lines, which yields one separator between the two rows.
		listenMeetingsStat.setBottomLineVisibility(View.GONE);
		statsRowTwo.addView(listenMeetingsStat, listenMeetingsParams);

		RelativeLayout.LayoutParams buyPrivateParams = new RelativeLayout.LayoutParams(Utils.getScreenW() / 2 - Utils.getRealPixel2(1), Utils.getRealPixel2(200));
		buyPrivateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buyPrivateParams.addRule(RelativeLayout.RIGHT_OF, listenMeetingsStat.getId());
		buyPrivateStat = new StatItemView(context);
		buyPrivateStat.setId(Utils.generateViewId());
		buyPrivateStat.setValue("0次");
		buyPrivateStat.setLabel("购买私货");
		buyPrivateStat.setDividerColor(0xFFF2F2F2);
		buyPrivateStat.setDividerVisibility(View.GONE);
		buyPrivateStat.setBottomLineVisibility(View.GONE);
		statsRowTwo.addView(buyPrivateStat, buyPrivateParams);

		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(20));
		divider = new View(context);
		// A 20-unit band in the app background colour separates the stats from the meeting list
		// below.
		divider.setBackgroundColor(getResources().getColor(R.color.dw_app_bg_color));
		topLayout.addView(divider, dividerParams);

		// ----------- center tips ------------
		RelativeLayout.LayoutParams statusTipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statusTipsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusTips = new StatusTips(context);
		// Retry issues both requests again with the same arguments as the initial load.
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
			@Override
			public void onRetry() {
				getLearningInfo();
				getShareMeettingData(null, 0, 3);
			}
		});
		statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			@Override
			public void onVisibleChanged(boolean isVisible) {
				// The scroll view is hidden whenever the tips are shown, so loading and failure
				// states replace the page content instead of overlaying it.
				scrollView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
			}
		});
		// Loading is shown before the requests are issued, so the user sees the loading state
		// rather than the placeholder values.
		statusTips.showLoading();
		addView(statusTips, statusTipsParams);

		getLearningInfo();
		getShareMeettingData(null, 0, 3);
	}

	private LearnStateBean learnState;
	/**
	 * Copies the server learning state into the header and stat views. Fields that are null or
	 * missing leave the current view content untouched, so a partial response keeps the
	 * placeholders.
	 */
	private void setPageInfo(LearnStateBean learnState) {
		this.learnState = learnState;

		//设置头像
		PLog.out("devtag", "学习页3 :" + learnState.user_icon);
		if (learnState.user_icon != null) {
			// The avatar is requested at its own scaled size of 120; the image is set only when a
			// non-null bitmap arrives.
			imageDownloader.dnImg(learnState.user_icon, Utils.getRealPixel2(120), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int state, int progress) {
				}

				@Override
				public void onFinish(String url, String pathString, Bitmap bitmap) {
					if (bitmap != null) {
						avatarImage.setImageBitmap(bitmap);
					}
				}
			});
		}

		if (learnState.description != null) {
			// This log concatenates the three parts even if some are null. The text itself is set
			// below only when all three exist.
			PLog.out("devtag", "学习页4 :" + learnState.description.first + learnState.description.second + learnState.description.third);
		}
		//设置头部文字
		if (learnState.description != null && learnState.description.first != null && learnState.description.second != null && learnState.description.third != null) {
			descriptionText.setText(learnState.description.first + learnState.description.second + learnState.description.third);
		}

		//设置四宫格
		if (learnState.state_info != null && learnState.state_info.size() > 0) {
			if (learnState.state_info.get(0) != null) {
				// A title is applied only when its value is also present. An entry with a title
				// but a null value therefore changes neither the label nor the value.
				if (learnState.state_info.get(0).title != null && learnState.state_info.get(0).value != null) {
					learnHoursStat.setLabel(learnState.state_info.get(0).title);
				}
				if (learnState.state_info.get(0).value != null) learnHoursStat.setValue(learnState.state_info.get(0).value);
			}

			if (learnState.state_info.size() > 1 && learnState.state_info.get(1) != null) {
				if (learnState.state_info.get(1).title != null && learnState.state_info.get(1).value != null) {
					learnTeachersStat.setLabel(learnState.state_info.get(1).title);
				}
				if (learnState.state_info.get(1).value != null) learnTeachersStat.setValue(learnState.state_info.get(1).value);
			}

			if (learnState.state_info.size() > 2 && learnState.state_info.get(2) != null) {
				if (learnState.state_info.get(2).title != null && learnState.state_info.get(2).value != null) {
					listenMeetingsStat.setLabel(learnState.state_info.get(2).title);
				}
				if (learnState.state_info.get(2).value != null) listenMeetingsStat.setValue(learnState.state_info.get(2).value);
			}

			if (learnState.state_info.size() > 3 && learnState.state_info.get(3) != null) {
				if (learnState.state_info.get(3).title != null && learnState.state_info.get(3).value != null) {
					buyPrivateStat.setLabel(learnState.state_info.get(3).title);
				}
				if (learnState.state_info.get(3).value != null) buyPrivateStat.setValue(learnState.state_info.get(3).value);
			}
		}

	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initViews issues the first request.
	 */
	private OnResponseListener<LearnStateBean> learnStateListener = new OnResponseListener<LearnStateBean>() {
		@Override
		public void onCacheCallback(LearnStateBean result) {
			// handleCache is empty, so cached results are dropped and the page shows data only
			// from onResponse.
			handleCache(result);
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			// Every state except FINISH shows loading, so the overlay appears again on each new
			// request, including a retry.
			if (state != RequestContoller.RequestState.FINISH) {
				statusTips.showLoading();
			}
		}

		@Override
		public void onResponse(LearnStateBean result, String error, int errorType) {
			handleResponse(result, error, errorType);
		}

		public void handleCache(LearnStateBean result) {
		}

		public void handleResponse(LearnStateBean result, String error, int errorType) {
			// The tips are cleared first; a null result then puts the failure state back up, which
			// brings back the retry path.
			statusTips.hide();
			if (result != null) {
				setPageInfo(result);
			} else {
				statusTips.showAccessFail();
			}
		}
	};

	/**
	 * Public so it can be called again to refresh the learning state; the result arrives through
	 * learnStateListener.
	 */
	public void getLearningInfo() {
		RequestUtils.getLearnigState(null, learnStateListener);
	}

	/**
	 * Unlike learnStateListener, this listener never touches statusTips, so a failed meeting
	 * request leaves the page looking loaded.
	 */
	private OnResponseListener<MeetingListInfo> meetingListListener = new OnResponseListener<MeetingListInfo>() {

		@Override
		public void onCacheCallback(MeetingListInfo result) {
			handleCache(result);
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {

		}

		@Override
		public void onResponse(MeetingListInfo result, String error, int errorType) {
			handleResponse(result, error, errorType);
		}

		public void handleCache(MeetingListInfo result) {
		}

		public void handleResponse(MeetingListInfo result, String error, int errorType) {

			// A null or empty result changes nothing, and any items already shown stay in place.
			if (result != null && result.list != null && result.list.size() > 0) {
				meetingList.setVisibility(View.VISIBLE);
				setInfo(result.list);
			}
		}
	};


	/**
	 * The initial load and the retry both call this with a null type, a count of 0 and a page size
	 * of 3. The empty string is passed through unchanged.
	 */
	public void getShareMeettingData(String type ,int count, int page_size) {
		RequestUtils.getJoinMeetingList(type, count, page_size, "", meetingListListener);
	}

	/**
	 * Rebuilds the timeline list from items. items and each entry must be non-null, because
	 * bindData reads fields from every entry.
	 */
	public void setInfo(final List<MettingInfoData> items) {
		// Old rows are removed first, so a repeated response replaces the list instead of
		// appending to it.
		if (meetingList.getChildCount() > 0) {
			meetingList.removeAllViews();
		}

		for (int i = 0; i < items.size(); i++) {
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			MeetingItemView itemView = new MeetingItemView(getContext());
			meetingList.addView(itemView, itemParams);

			// Only the first row shows the heading and the highlighted dot. For three items, row 0
			// gets the heading and rows 1 and 2 do not.
			if (i == 0) {
				itemView.setTitleVisibility(VISIBLE);
				itemView.setFirstItem(true);
			} else {
				itemView.setTitleVisibility(GONE);
				itemView.setFirstItem(false);
			}

			// The last row is made taller (174 instead of 164), so for three items the heights are
			// 164, 164 and 174.
			if (i == items.size() - 1) {
				itemView.setLastItem(true);
			} else {
				itemView.setLastItem(false);
			}

			// This runs after setLastItem, so for a single item the compact height of 124
			// overrides the 174 set just above.
			if (items.size() == 1) {
				itemView.setCompactHeight();
			}

			// The index is copied into a final local because the click listener needs it after the
			// loop has moved on.
			final int position = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (items.get(position) != null && items.get(position).url !=  null) {
						Main.getInstance().openLink(items.get(position).url);
					}
				}
			});
			// Data is bound after the flags, and the cover download completes later through the
			// shared downloader.
			itemView.bindData(items.get(i));
		}

	}

	/**
	 * One row of the meeting timeline: an optional heading, then a fixed-height row with a dot and
	 * a vertical line on the left, and a card with a cover, title, price and date.
	 */
	private class MeetingItemView extends RelativeLayout {
		private RelativeLayout timelineLayout, cardLayout, itemLayout, infoLayout;
		private View timelineLine;
		private ImageView timelineDot, coverImage;
		private TextView titleText, priceText, dateText, titleView, priceUnitText;

		public MeetingItemView(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			// ----------- main ------------
			setBackgroundColor(Color.WHITE);

			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleView = new TextView(context);
			titleView.setId(Utils.generateViewId());
			titleView.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(33), 0, Utils.getRealPixel2(43));
			titleView.setTextSize(15);
			titleView.setTextColor(0xFF333333);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setVisibility(View.GONE);
			titleView.setText("最近学习");
			// Setting any click listener, even null, makes the heading clickable in Android, so
			// taps on it are consumed and do not trigger the row's click handler.
			titleView.setOnClickListener(null);
			addView(titleView, titleParams);

			// 164 is the default row height; setLastItem and setCompactHeight change it
			// afterwards.
			RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(164));
			itemLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
			itemLayout = new RelativeLayout(context);
			addView(itemLayout, itemLayoutParams);

			// ----------- timeline ------------
			RelativeLayout.LayoutParams timelineLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			timelineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			timelineLayout = new RelativeLayout(context);
			timelineLayout.setId(Utils.generateViewId());
			itemLayout.addView(timelineLayout, timelineLayoutParams);

			RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			timelineDot = new ImageView(context);
			timelineDot.setId(Utils.generateViewId());
			timelineLayout.addView(timelineDot, dotParams);

			// The 1-unit line starts below the dot and fills the rest of the timeline column's
			// height.
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(1), ViewGroup.LayoutParams.MATCH_PARENT);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineParams.addRule(RelativeLayout.BELOW, timelineDot.getId());
			timelineLine = new View(context);
			timelineLine.setBackgroundColor(0xFFEBEBEB);
			timelineLayout.addView(timelineLine, lineParams);

			//create cardLayout
			RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The card fills the space to the right of the timeline, with a 22-unit gap.
			cardLayoutParams.addRule(RelativeLayout.RIGHT_OF, timelineLayout.getId());
			cardLayoutParams.leftMargin = Utils.getRealPixel2(22);
			cardLayout = new RelativeLayout(context);
			itemLayout.addView(cardLayout, cardLayoutParams);

			//create image
			RelativeLayout.LayoutParams coverImageParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(220), Utils.getRealPixel2(124));
			coverImage = new ImageView(context);
			coverImage.setId(Utils.generateViewId());
			coverImage.setBackgroundColor(0xFFaaaaaa);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cardLayout.addView(coverImage, coverImageParams);

			//create item textinfo
			RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(128));
			infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
			infoLayoutParams.leftMargin = Utils.getRealPixel2(20);
			infoLayoutParams.rightMargin = Utils.getRealPixel2(45);
			infoLayout = new RelativeLayout(context);
			cardLayout.addView(infoLayout, infoLayoutParams);

			RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A negative top margin pulls the title slightly upward.
			nameTextParams.topMargin = - Utils.getRealPixel2(5);
			titleText = new TextView(context);
			titleText.setId(Utils.generateViewId());
			titleText.setTextColor(0xFF333333);
			titleText.setTextSize(14);
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setSingleLine();
			infoLayout.addView(titleText, nameTextParams);

			RelativeLayout.LayoutParams priceUnitTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			priceUnitTextParams.addRule(RelativeLayout.BELOW, titleText.getId());
			priceUnitText = new TextView(context);
			priceUnitText.setPadding( 0, Utils.getRealPixel2(7), 0, 0);
			priceUnitText.setId(Utils.generateViewId());
			priceUnitText.setTextColor(0xFFFF9920);
			priceUnitText.setTextSize(10);
			priceUnitText.setEllipsize(TextUtils.TruncateAt.END);
			priceUnitText.setSingleLine();
			priceUnitText.setText("¥ ");
			// The currency prefix is created hidden, so only priceText shows the price.
			priceUnitText.setVisibility(View.GONE);
			infoLayout.addView(priceUnitText, priceUnitTextParams);

			RelativeLayout.LayoutParams priceTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			priceTextParams.addRule(RelativeLayout.BELOW, titleText.getId());
			priceTextParams.addRule(RelativeLayout.RIGHT_OF, priceUnitText.getId());
			priceTextParams.addRule(RelativeLayout.ALIGN_BASELINE, priceUnitText.getId());
			priceText = new TextView(context);
			priceText.setPadding( 0, Utils.getRealPixel2(7), 0, 0);
			priceText.setId(Utils.generateViewId());
			priceText.setTextColor(DynamicTheme.getTheme().getColor("mineLearningPriceTextColor", 0xFFFF9920));
			priceText.setTextSize(13);
			priceText.setEllipsize(TextUtils.TruncateAt.END);
			priceText.setSingleLine();
			infoLayout.addView(priceText, priceTextParams);

			RelativeLayout.LayoutParams dateTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The date is pinned to the bottom of the 128-unit info block, away from the title at
			// the top.
			dateTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dateText = new TextView(context);
			dateText.setId(Utils.generateViewId());
			dateText.setTextColor(0xFFaaaaaa);
			dateText.setTextSize(12);
			dateText.setEllipsize(TextUtils.TruncateAt.END);
			dateText.setSingleLine();
			infoLayout.addView(dateText, dateTextParams);
		}

		/**
		 * Sets the row to 124 units, the cover's height; setInfo calls it only when there is a
		 * single item.
		 */
		public void setCompactHeight() {
			RelativeLayout.LayoutParams params = (LayoutParams) itemLayout.getLayoutParams();
			params.height = Utils.getRealPixel2(124);
			itemLayout.setLayoutParams(params);
		}

		public void setTitleVisibility(int visibility) {
			titleView.setVisibility(visibility);
		}

		/**
		 * Fills the row from one meeting. Null fields leave their views empty because each row is
		 * freshly built, and the date is shown with a fixed prefix.
		 */
		public void bindData(MettingInfoData item) {
			if (item.image != null) {
				// The cover is requested at its own scaled width of 220; the image is set only
				// when a non-null bitmap arrives.
				imageDownloader.dnImg(item.image, Utils.getRealPixel2(220), new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int state, int progress) {
					}

					@Override
					public void onFinish(String url, String pathString, Bitmap bitmap) {
						if (bitmap != null) {
							coverImage.setImageBitmap(bitmap);
						}
					}
				});
			}

			if (item.description != null) {
				titleText.setText(item.description);
			}

			if (item.price_str != null) {
				priceText.setText(item.price_str);
			}

            if (item.start_time != null) {
            	dateText.setText("购买时间：" + item.start_time);
            }

		}

		/**
		 * Picks the dot drawable and the left offset. The first row's timeline sits at 39 units, 3
		 * units further left than the 42 used for the other rows.
		 */
		public void setFirstItem(boolean isFirst) {
			if (isFirst) {
				timelineDot.setBackgroundResource(R.drawable.dw_new_step);

				RelativeLayout.LayoutParams params = (LayoutParams) timelineLayout.getLayoutParams();
				params.leftMargin = Utils.getRealPixel2(39);
				timelineLayout.setLayoutParams(params);
			} else {
				timelineDot.setBackgroundResource(R.drawable.dw_before_step);

				RelativeLayout.LayoutParams params = (LayoutParams) timelineLayout.getLayoutParams();
				params.leftMargin = Utils.getRealPixel2(42);
				timelineLayout.setLayoutParams(params);
			}
		}

		/**
		 * The last row gets 10 extra units of height (174 against 164); all other rows are reset
		 * to the default.
		 */
		public void setLastItem(boolean isLast) {
			if (isLast) {
				RelativeLayout.LayoutParams params = (LayoutParams) itemLayout.getLayoutParams();
				params.height = Utils.getRealPixel2(174);
				itemLayout.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = (LayoutParams) itemLayout.getLayoutParams();
				params.height = Utils.getRealPixel2(164);
				itemLayout.setLayoutParams(params);
			}
		}
	}

	/**
	 * One statistics cell: a bold value above a grey label, centred, with an optional vertical
	 * divider on its right edge and an optional line along its bottom.
	 */
	private class StatItemView extends RelativeLayout {
		private RelativeLayout contentLayout;
		private TextView valueText, labelText;
		private View dividerLine, bottomLine;

		public StatItemView(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentLayout = new RelativeLayout(context);
			addView(contentLayout, contentLayoutParams);

			RelativeLayout.LayoutParams valueTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			valueTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			valueText = new TextView(context);
			valueText.setId(Utils.generateViewId());
			valueText.setTextColor(0xFF333333);
			// The value size is in dp while the label uses setTextSize's default sp, so only the
			// label follows the user's font-scale setting.
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			valueText.setSingleLine();
			valueText.setEllipsize(TextUtils.TruncateAt.END);
			valueText.setTypeface(Typeface.DEFAULT_BOLD);
			contentLayout.addView(valueText, valueTextParams);

			RelativeLayout.LayoutParams labelTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			labelTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			labelTextParams.addRule(RelativeLayout.BELOW, valueText.getId());
			labelTextParams.topMargin = Utils.getRealPixel2(7);
			labelText = new TextView(context);
			labelText.setTextColor(0xFFaaaaaa);
			labelText.setTextSize(12);
			labelText.setSingleLine();
			labelText.setEllipsize(TextUtils.TruncateAt.END);
			contentLayout.addView(labelText, labelTextParams);

			// The 60-unit divider is centred vertically on the cell's right edge, so between two
			// adjacent cells it reads as a column separator.
			RelativeLayout.LayoutParams dividerLineParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(1), Utils.getRealPixel2(60));
			dividerLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dividerLineParams.addRule(RelativeLayout.CENTER_VERTICAL);
			dividerLine = new View(context);
			addView(dividerLine, dividerLineParams);

			// The bottom line has a fixed width of 240 units and starts at the left margin set by
			// setBottomLineMargin.
			RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(240), Utils.getRealPixel2(1));
			bottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomLine = new View(context);
			addView(bottomLine, bottomLineParams);
		}

		public void setDividerVisibility(int visibility) {
			dividerLine.setVisibility(visibility);
		}

		public void setValue(String value) {
			valueText.setText(value);
		}

		public void setBottomLineVisibility(int visibility) {
			bottomLine.setVisibility(visibility);
		}

		public void setLabel(String label) {
			labelText.setText(label);
		}

		/**
		 * The argument is in design units and is scaled here, so callers pass raw values such as
		 * 46 or 74.
		 */
		public void setBottomLineMargin(int margin) {
			RelativeLayout.LayoutParams params = (LayoutParams) bottomLine.getLayoutParams();
			params.leftMargin = Utils.getRealPixel2(margin);
			bottomLine.setLayoutParams(params);
		}

		/**
		 * Both lines get this colour and have none before this call, so a cell that never calls it
		 * shows no visible lines.
		 */
		public void setDividerColor(int color) {
			dividerLine.setBackgroundColor(color);
			bottomLine.setBackgroundColor(color);
		}
	}
}
