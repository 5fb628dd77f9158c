/*
 * Builds a report screen in code: a top bar with back button, title and submit text, then a
 * scrolling form with a tip line, a list of reasons and a description box, covered by a status tip
 * while loading or failed. setReportParams stores the report type and target id and requests the
 * reason list. reasonListener turns the response into ReportItem rows through showReasons. A tap
 * on a row marks it as the only selected reason, and submit either sends the report through
 * RequestUtils.report, tracked by reportListener, or hands it to an OnReportClickListener. A
 * successful send toasts the server message and closes the page.
 */
package com.gardenix.lib.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.ReportReasonData;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ReportPage extends BasePage {
	/**
	 * Report type strings for setReportParams; the same value is used to fetch the reasons and is
	 * sent with the report. Only REPORT_TYPE_TRADE changes the page's title and tip text.
	 */
	public static final String REPORT_TYPE_BOUNTY = "requirement";
	public static final String REPORT_TYPE_RESOURCE = "opus";
	public static final String REPORT_TYPE_TRADE = "trade";
	public static final String REPORT_TYPE_TRENDS = "feed";
	public static final String REPORT_TYPE_USER = "user";
	
	private TopBar topBar;
	private ImageButton backButton;
	private TextView titleText;
	private TextView submitText;
	
	/**
	 * Both stay null until setReportParams is called, and submitReport sends them as they are.
	 */
	private String reportType;
	private String targetId;

	/**
	 * When set, submitReport hands the chosen reason and description to this listener instead of
	 * sending the report request itself, so reportListener and its progress dialog are not used.
	 */
	private OnReportClickListener reportClickListener;


	private ScrollView scrollView;
	private RelativeLayout contentLayout;
	private LinearLayout listLayout;
	private TextView tipText;
	private LinearLayout reasonContainer;
	private EditText descEdit;
	
	private StatusTips statusTips;
	
	/**
	 * One listener is shared by the back button, the submit text and every reason row; they are
	 * told apart by identity first and then by type.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				((Activity)getContext()).onBackPressed();
			} else if (v == submitText) {
				submitReport();
			} else if (v instanceof ReportItem) {
				// Selection is single-choice: the list is cleared and every row unchecked before
				// the tapped row is checked, so selectedReasons holds at most one entry
				// afterwards.
				selectedReasons.clear();
				for (int i = 0; i < reasonContainer.getChildCount(); i++) {
					View itemView = reasonContainer.getChildAt(i);
					if (itemView instanceof ReportItem) {
						((ReportItem)itemView).setChecked(false);
					}
				}
				
				ReportItem reportItem = (ReportItem)v;
				reportItem.setChecked(true);
				selectedReasons.add(reportItem.getReason());
				
			}
		}
	};

	public ReportPage(Context context) {
		super(context);
		initViews(context);
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public boolean onBack() {
		// Closes a submit progress dialog that may still be showing; the method returns false in
		// every case.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		return false;
	}

	@Override
	public void onClose() {
		super.onClose();
		// Hides the soft keyboard that the description box may have opened.
		Utils.hideInput((Activity)getContext());
	}
	
	@Override
	public void onRestore() {
		
	}
	
	/**
	 * Handles the reason request started by setReportParams and by the retry button. Cached bodies
	 * go to the empty onLoaded, so only a network response changes the list.
	 */
	private OnResponseListener<ReportReasonData> reasonListener = new OnResponseListener<ReportReasonData>() {

		@Override
		public void onCacheCallback(ReportReasonData body) {
			onLoaded(body);
			
		}

		public void onLoaded(ReportReasonData body) {
			
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			// Any state other than FINISH shows the loading tip, and the visibility listener set
			// in initViews then hides the form.
			if (state != RequestContoller.RequestState.FINISH) {
				statusTips.showLoading();
			}
			
		}

		@Override
		public void onResponse(ReportReasonData result, String error, int statusCode) {
			onResult(result, error, statusCode);
		}

		public void onResult(ReportReasonData result, String error, int statusCode) {
			statusTips.hide();
			// A null result, whatever the error text or status code, shows the failure tip, whose
			// retry repeats the request.
			if (result != null) {
				showReasons(result.list);
			} else {
				statusTips.showAccessFail();
			}
			
		}
	};
	
	/**
	 * Tracks a report submission: a progress dialog shows while the request runs, created on first
	 * use and reused for later submits.
	 */
	private OnResponseListener<Common> reportListener = new OnResponseListener<Common>() {

		@Override
		public void onCacheCallback(Common body) {
			onLoaded(body);
			
		}

		public void onLoaded(Common body) {
			
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
			if (state != RequestContoller.RequestState.FINISH) {
				if(progressDialog == null)
					progressDialog = new ProgressDialog(getContext());
				progressDialog.show();
			}
		}

		@Override
		public void onResponse(Common result, String error, int statusCode) {
			onResult(result, error, statusCode);
		}

		public void onResult(Common result, String error, int statusCode) {
			// The dialog is dismissed before the result is checked, so it also closes on failure.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// A null result shows nothing. Otherwise the server message is toasted, and the page
			// closes only when DataResult.isSuccess accepts the result code.
			if (result != null) {
				Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
				if (DataResult.isSuccess(result.result)) {
					((Activity)getContext()).onBackPressed();
				}
			}
		}
		
	};
	
	public void setOnReportClickListener(OnReportClickListener listener) {
		reportClickListener = listener;
	}
	
	/**
	 * Shared by reportListener, which creates and shows it, and onBack, which dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Filled only by row taps in clickListener; submitReport uses just its first entry.
	 */
	private ArrayList<String> selectedReasons = new ArrayList<String>();
	
	/**
	 * With no reason chosen, a toast asks the user to pick one and nothing is sent. Otherwise the
	 * first selected reason and the description text go to reportClickListener if one is set. If
	 * not, they go to RequestUtils.report along with the stored target id and type.
	 */
	private void submitReport() {
		if (selectedReasons.size() < 1) {
			Toast.makeText(getContext(), "请选择举报原因", Toast.LENGTH_SHORT).show();
		} else {
			String reason = "";
			if (selectedReasons.size() > 0) {
				reason = selectedReasons.get(0);
			} else {
				reason = "其他原因";
			}
			
			if (reportClickListener == null) {
				RequestUtils.report(targetId, reportType, reason, descEdit.getText().toString(), reportListener);
			} else {
				reportClickListener.onReportClick(reason, descEdit.getText().toString());
			}
		}
		
	}

	/**
	 * Must be called after construction for the page to show any reasons: it stores the type and
	 * target id and starts the reason request. For the trade type the title and tip get their
	 * alternate texts first.
	 */
	public void setReportParams(String reportType, String targetId) {
		this.reportType = reportType;
		this.targetId= targetId;
		
		if (REPORT_TYPE_TRADE.equals(reportType)) {
			titleText.setText("投诉");
			tipText.setText("请选择投诉原因");
		}
		RequestUtils.getReportReason(reportType, reasonListener);
	}
	
	/**
	 * Builds the whole view tree in code. Sizes pass through Utils.getRealPixel2, and the top bar
	 * height comes from an integer resource. The description box sits outside the vertical list so
	 * it can be placed below it with a margin.
	 */
	private void initViews(Context context) {
		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getResources().getInteger(R.integer.dw_topbar_height)));
		topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new TopBar(context);
		// The generated id lets the scroll view be placed BELOW the top bar; listLayout and
		// descEdit get ids the same way.
		topBar.setId(Utils.generateViewId());
		addView(topBar, topBarLayoutParams);
		
		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton, backButtonLayoutParams);
		
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(getContext());
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleText.setSingleLine();
		titleText.setText("举报");
		topBar.addView(titleText, titleLayoutParams);
		
		RelativeLayout.LayoutParams submitTextParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(200), Utils.getRealPixel2(90));
		submitTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submitTextParams.rightMargin = Utils.getRealPixel2(28);
		submitText = new TextView(context);
		submitText.setGravity(Gravity.CENTER);
		submitText.setText("提交");
		// This gravity replaces the CENTER set a few lines above, so the text sits at the right
		// edge of its 200-wide box, 28 in from the bar's edge.
		submitText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Two colours for the submit text: the first is the normal state, the second the pressed
		// state.
		submitText.setTextColor(Utils.createColorStateList(0xFFFEAD20, 0xFFFFD690));
		submitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		submitText.setOnClickListener(clickListener);
		topBar.addView(submitText, submitTextParams);
		
		RelativeLayout.LayoutParams scrollViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollViewParam.addRule(RelativeLayout.BELOW, topBar.getId());
		scrollView = new ScrollView(context);
		scrollView.setFadingEdgeLength(0);
		addView(scrollView, scrollViewParam);
		
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout = new RelativeLayout(context);
		scrollView.addView(contentLayout, contentLayoutParams);
		
		RelativeLayout.LayoutParams listLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listLayout = new LinearLayout(context);
		listLayout.setId(Utils.generateViewId());
		listLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(listLayout, listLayoutParam);
		
		LinearLayout.LayoutParams tipTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
		tipText = new TextView(context);
		tipText.setText("请选择举报原因");
		tipText.setPadding(Utils.getRealPixel2(20), 0, 0, 0);
		tipText.setGravity(Gravity.CENTER_VERTICAL);
		tipText.setTextColor(0xFF777777);
		tipText.setBackgroundColor(0xFFF7F7F9);
		tipText.setTextSize(13);
		listLayout.addView(tipText, tipTextLayoutParams);
		
		LinearLayout.LayoutParams reasonContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reasonContainer = new LinearLayout(context);
		reasonContainer.setOrientation(LinearLayout.VERTICAL);
		listLayout.addView(reasonContainer, reasonContainerParams);
		
		RelativeLayout.LayoutParams descEditParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(300));
		descEditParam.topMargin = Utils.getRealPixel2(20);
		descEditParam.addRule(RelativeLayout.BELOW, listLayout.getId());
		descEdit = new EditText(context);
		descEdit.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(30));
		descEdit.setHint("补充说明");
		descEdit.setId(Utils.generateViewId());
		descEdit.setTextSize(14);
		descEdit.setHintTextColor(Color.rgb(0xAA, 0xAA, 0xAA));
		descEdit.setTextColor(Color.BLACK);
		descEdit.setGravity(Gravity.TOP);
		contentLayout.addView(descEdit, descEditParam);
		
		// Removes the default EditText background before giving it a plain white fill.
		descEdit.setBackgroundResource(0);
		descEdit.setBackgroundColor(0xFFFFFFFF);
		
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0xFFFEBF27);
		gd.setCornerRadius(Utils.getRealPixel2(45));
		
		GradientDrawable pressGd = new GradientDrawable();
		pressGd.setColor(0xFFFEB268);
		pressGd.setCornerRadius(Utils.getRealPixel2(45));
		
		
		RelativeLayout.LayoutParams statusTipsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusTipsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusTips = new StatusTips(context);
		addView(statusTips, statusTipsParams);
		
		// Retry repeats the reason request with whatever reportType is stored at that moment.
		statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {

			@Override
			public void onRetry() {
				RequestUtils.getReportReason(reportType, reasonListener);
			}
		});
		
		// Keeps the form and the status tip from showing together: the scroll view is gone
		// whenever the tip is visible and comes back when it hides.
		statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
			
			@Override
			public void onVisibleChanged(boolean visible) {
				scrollView.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	/**
	 * Rebuilds the rows from scratch on every load, and a null list leaves the container empty.
	 * Every row except the last shows a divider: with three reasons, rows 0 and 1 get one and row
	 * 2 does not.
	 */
	private void showReasons(List<String> reasons) {
		reasonContainer.removeAllViews();
		if (reasons != null) {
			for (int i = 0; i < reasons.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(86));
				ReportItem reportItem = new ReportItem(getContext());
				reportItem.setReason(reasons.get(i));
				reportItem.setDividerVisible(i != reasons.size() - 1);
				reportItem.setOnClickListener(clickListener);
				reasonContainer.addView(reportItem, params);
			}
		}
	}


	/**
	 * Lets a host take over submission; it receives the selected reason and the description text.
	 */
	public interface OnReportClickListener {
		public void onReportClick(String reason, String des);
	}
	
	/**
	 * One selectable reason row. Its checked state is kept only as the visibility of the check
	 * icon, which isChecked reads back.
	 */
	class ReportItem extends RelativeLayout{
		private TextView reasonText;
		private ImageButton checkButton;
		private View divider;
		
		public String reason;
		
		public ReportItem(Context context) {
			super(context);
			initView(context);
		}
		
		private void setCheckVisibility(int visibility) {
			checkButton.setVisibility(visibility);
			checkButton.invalidate();
		}
		
		private void initView(Context context) {
			// The background selector switches the row to the click colour while it is pressed.
			setBackgroundDrawable(Utils.newSelector(context, R.color.dw_white, R.color.dw_chat_item_cilck));
			
			RelativeLayout.LayoutParams reasonTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			reasonTextParams.leftMargin = Utils.getRealPixel2(30);
			reasonTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			reasonText = new TextView(context);
			reasonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			reasonText.setTextColor(0xFF333333);
			addView(reasonText, reasonTextParams);
			
			RelativeLayout.LayoutParams checkButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			checkButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			checkButtonParams.rightMargin = Utils.getRealPixel2(30);
			checkButton = new ImageButton(context);
			checkButton.setButtonImage(R.drawable.dw_chatpage_report_sel, R.drawable.dw_chatpage_report_sel);
			checkButton.setVisibility(View.GONE);
			addView(checkButton, checkButtonParams);
			
			// A one-pixel line along the row's bottom edge, inset on the left by the page margin
			// resource.
			RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			dividerParams.leftMargin = Utils.getRealPixel2(getResources().getInteger(R.integer.dw_page_margin));
			dividerParams.addRule(ALIGN_PARENT_BOTTOM);
			divider = new View(context);
			divider.setBackgroundColor(getResources().getColor(R.color.dw_framework_line_color));
			addView(divider, dividerParams);
			
			
		}
		
		public void setCheckImages(int normalId, int pressedId) {
			checkButton.setButtonImage(normalId, pressedId);
		}
		
		public void setReason(String reason) {
			reasonText.setText(reason);
			this.reason = reason;
		}
		
		public void setDividerVisible(boolean visibile) {
			divider.setVisibility(visibile ? View.VISIBLE : View.GONE);
		}
		
		public boolean isChecked() {
			return checkButton.getVisibility() == View.VISIBLE;
		}
		
		public String getReason() {
			return reason;
		}
		public void setChecked(boolean checked) {
			setCheckVisibility(checked ? View.VISIBLE : View.GONE);
		}
	}

}
