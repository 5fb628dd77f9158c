/*
 * Builds a popup page for editing the user's avatar, nickname and introduction, and sends the
 * edits to the server. The caller passes loaded data through setInfo, which fills the fields,
 * records the current icon URL and starts loading the avatar. Tapping the avatar opens an image
 * upload helper whose returned URL replaces iconUrl. The save button calls saveInfo and is enabled
 * only while the nickname has non-blank text; saveListener then shows a toast and, on success,
 * closes the page and hands the updated data to the RefreshListener. onBack intercepts the back
 * key to offer saving when hasUnsavedChanges reports edits.
 */
package com.gardenix.lib.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardenix.lib.ctrls.AlertPage;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import android.widget.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.edit.ImageUploadHelper;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.UserCenterData;
import com.gardenix.lib.theme.DynamicTheme;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class PersonalEditPage extends BasePage {

    /**
     * Called after a successful save with the object passed to setInfo, whose nickname and
     * introduce have been overwritten in place with the field text.
     */
    public interface RefreshListener {
        void refresh(UserCenterData userInfo);
    }

    private TopBar topBar;
    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private ScrollView scrollView;
    private LinearLayout scrollContent;
    private RelativeLayout headerLayout;

    private RoundedImageView avatarView; // 头像
    private ImageView uploadIcon;
    private TextView changeHeaderHint;

    private InfoEditRow nicknameItem;
    private InfoEditRow introduceItem;

    private TextView saveButton;

    private ProgressDialog progressDialog;

    /**
     * Null until setInfo runs; it serves as the baseline for hasUnsavedChanges, and
     * pickHeaderImage does nothing while it is null.
     */
    private UserCenterData userInfo;
    private DnImg imageLoader = new DnImg();
    /**
     * The icon URL sent with every save. It starts empty, setInfo copies user_icon into it, and an
     * upload replaces it with the first returned photo URL.
     */
    private String iconUrl = "";
    private RefreshListener refreshListener;
    private ImageUploadHelper uploadHelper;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already usable
     * here. InfoEditRow uses this value as the title's left margin and the counter's right margin.
     */
    int pageMargin = Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_page_margin));
    /**
     * Drives the remaining-character counter and the initial length filter of each InfoEditRow.
     */
    int introMaxLength = 50;

    public PersonalEditPage(Context context) {
        super(context);

        // The whole view tree is built here, so every view field is non-null before setInfo or any
        // listener can touch it.
        buildLayout(context);
    }

    @SuppressLint("ClickableViewAccessibility") 
	private void buildLayout(Context context){
    	// The tree is a top bar holding the title and back button, with a scroll view below it.
    	// That scroll view holds a vertical LinearLayout with one RelativeLayout, which stacks the
    	// avatar, badge, hint, both rows and the save button through BELOW rules.
    	setBackgroundColor(0xfff7f7f9);
    	{
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	topBar = new TopBar(context);
        	// The id is required because contentLayout is positioned with a BELOW rule against it.
        	topBar.setId(Utils.generateViewId());
        	addView(topBar, params);
        	
        	{	
        		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            	params2.addRule(RelativeLayout.CENTER_VERTICAL);
        		titleView = new TextView(context);
        		titleView.setText("个人资料编辑");
        		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        		titleView.setTextColor(getResources().getColor(R.color.dw_page_title_color));
        		topBar.addView(titleView, params2);
        	}
        	
        	{	
        		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	params2.addRule(RelativeLayout.CENTER_VERTICAL);
        		backButton = new ImageButton(context);
        		backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        		// backButton, avatarView and saveButton share one listener, which tells them apart
        		// by object identity.
        		backButton.setOnClickListener(clickListener);
        		topBar.addView(backButton, params2);

        	}
    	}
    	

    	{
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		params.addRule(RelativeLayout.BELOW, topBar.getId());
    		contentLayout = new RelativeLayout(context);
    		addView(contentLayout, params);
    		
    		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		{
    			scrollView = new ScrollView(context);
        		scrollView.setVerticalScrollBarEnabled(false);
        		scrollView.setFadingEdgeLength(0);
    			contentLayout.addView(scrollView, params2);
    			
    			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    			{
    				scrollContent = new LinearLayout(context);
    				scrollContent.setOrientation(LinearLayout.VERTICAL);
    				scrollView.addView(scrollContent, params3);

    				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    				params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
    				{
    					headerLayout = new RelativeLayout(context);
    					headerLayout.setId(Utils.generateViewId());
    					scrollContent.addView(headerLayout, params4);

    					RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(160), Utils.getRealPixel2(160));
    					params5.topMargin = Utils.getRealPixel2(76);
    					params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
    					{
    						avatarView = new RoundedImageView(context);
    						// The badge is aligned to the avatar through this id, so the id must
    						// be set before params6 is built.
    						avatarView.setId(Utils.generateViewId());
    						avatarView.setOval(true);
    						avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    						avatarView.setOnClickListener(clickListener);
    						avatarView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.dw_defaultpic));
    						headerLayout.addView(avatarView, params5);

    						RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(44), Utils.getRealPixel2(44));
    						// The badge sits at the avatar's bottom-right corner. The negative
    						// right margin pushes it 6 scaled pixels past the avatar's edge, and
    						// the bottom margin lifts it 6 scaled pixels above the avatar's
    						// bottom.
    						params6.addRule(RelativeLayout.ALIGN_BOTTOM,avatarView.getId());
    						params6.addRule(RelativeLayout.ALIGN_RIGHT,avatarView.getId());
    						params6.rightMargin = -Utils.getRealPixel2(6);
    						params6.bottomMargin = Utils.getRealPixel2(6);
    						{
    							uploadIcon = new ImageView(context);
    							uploadIcon.setId(Utils.generateViewId());
    							uploadIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    							uploadIcon.setBackgroundResource(R.drawable.dw_personedit_upload_headicon);
    							headerLayout.addView(uploadIcon, params6);
    						}

    						RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    						// The hint is placed below the badge, not the avatar. Since the badge
    						// ends 6 scaled pixels above the avatar's bottom, the hint's top lands
    						// 23 − 6 = 17 scaled pixels below the avatar.
    						params7.addRule(RelativeLayout.BELOW,uploadIcon.getId());
    						params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
    						params7.topMargin = Utils.getRealPixel2(23);
    						{
    							changeHeaderHint = new TextView(context);
    							changeHeaderHint.setId(Utils.generateViewId());
    							changeHeaderHint.setText("修改头像封面");
    							changeHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    							changeHeaderHint.setTextColor(0xff333333);
    							changeHeaderHint.setGravity(Gravity.CENTER_HORIZONTAL);
    							headerLayout.addView(changeHeaderHint, params7);
    						}

    						RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
    						params8.addRule(RelativeLayout.BELOW,changeHeaderHint.getId());
    						params8.topMargin = Utils.getRealPixel2(50);
    						{
    							nicknameItem = new InfoEditRow(context);
    							nicknameItem.setId(Utils.generateViewId());
    							nicknameItem.setTitle("昵称");
    							// This replaces the 50-character filter that initViews installed,
    							// so nicknames stop at 15 characters.
    							nicknameItem.setMaxLength(15);
    							nicknameItem.setSingleLine(true);
    							nicknameItem.setDividerVisible(true);
    							nicknameItem.setHint("请输入昵称");
    							// The watcher toggles the save button, so it must be attached
    							// before setInfo writes the nickname.
    							nicknameItem.editText.addTextChangedListener(nicknameWatcher);
    							headerLayout.addView(nicknameItem, params8);
    						}

    						RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(190));
    						params9.addRule(RelativeLayout.BELOW,nicknameItem.getId());
    						{
    							introduceItem = new InfoEditRow(context);
    							introduceItem.setId(Utils.generateViewId());
    							introduceItem.setTitle("简介");
    							introduceItem.setMaxLength(50);
    							introduceItem.setSingleLine(false);
    							introduceItem.setDividerVisible(false);
    							introduceItem.setHint("请输入50个字以内的个人描述");
    							introduceItem.setCountVisibility(View.VISIBLE);
    							// The counter starts at the full 50. introWatcher lowers it as the
    							// user types.
    							introduceItem.setCountText(introMaxLength+"");
    							introduceItem.editText.addTextChangedListener(introWatcher);
    							headerLayout.addView(introduceItem, params9);
    						}

    						GradientDrawable drawableNormal = new GradientDrawable();
    						drawableNormal.setColor(DynamicTheme.getTheme().getColor("generalColor", 0xFFFEBF27));
    						// A corner radius of the whole screen width is far more than half the
    						// button's 90-pixel height, so both ends come out fully rounded.
    						drawableNormal.setCornerRadius(Utils.getScreenW());
    						GradientDrawable drawablePressed = new GradientDrawable();
    						drawablePressed.setColor(DynamicTheme.getTheme().getColor("generalPressColor", 0xFFFED268));
    						drawablePressed.setCornerRadius(Utils.getScreenW());
    						GradientDrawable drawableDisabled = new GradientDrawable();
    						drawableDisabled.setColor(DynamicTheme.getTheme().getColor("generalDisabledColor", 0xFFCCCCCC));
    						drawableDisabled.setCornerRadius(Utils.getScreenW());
    						
    						RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
    						params10.setMargins(Utils.getRealPixel2(80),Utils.getRealPixel2(50),Utils.getRealPixel2(80),0);
    						params10.addRule(RelativeLayout.BELOW,introduceItem.getId());
    						{
    							saveButton = new TextView(getContext());
    							saveButton.setText("完成");
    							saveButton.setTextColor(0xffFFFFFF);
    							saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    							saveButton.setGravity(Gravity.CENTER);
    							saveButton.setBackgroundDrawable(Utils.newSelector(context, drawableNormal, drawablePressed, drawableNormal, drawableDisabled));
    							// The button starts disabled, and only nicknameWatcher enables it.
    							// EditText.setText fires text watchers, so setInfo with a
    							// non-empty nickname enables it.
    							saveButton.setEnabled(false);
    							saveButton.setOnClickListener(clickListener);
    							headerLayout.addView(saveButton,params10);

    						}
    					}
    				}

    			}
    		}
    	}
    }

    /**
     * The dialog is created once and reused. The message is applied only on creation, so later
     * calls show whatever text the first call set.
     */
    private void showProgress(String text){
    	if(progressDialog == null){
    		progressDialog = new ProgressDialog(getContext());
    		if(text != null)
    			progressDialog.setMessage(text);
    	}
    	
    	progressDialog.show();
    }

    /**
     * A labelled input row. The title sits at the left with the EditText to its right, and an
     * optional counter sits at bottom-right with an optional divider along the bottom; tapping the
     * row focuses its editor.
     */
    private class InfoEditRow extends RelativeLayout{

    	private EditText editText;
    	private View divider;
    	private RelativeLayout container;
    	private TextView titleText;
    	private TextView countText;
    	/**
    	 * Only setMaxLength updates this value. The filter that initViews installs uses
    	 * introMaxLength instead.
    	 */
    	private int maxLength = 50;

    	public InfoEditRow(Context context) {
    		super(context);

    		initViews(context);
    	}

    	private void initViews(Context context){
    		setBackgroundColor(0xffffffff);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		container = new RelativeLayout(context);
    		container.setId(Utils.generateViewId());
    		container.setBackgroundColor(0xffffffff);

    		addView(container, params);
    		{
    			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params1.setMargins(pageMargin,Utils.getRealPixel2(28),0,0);
    			titleText = new TextView(context);
    			titleText.setId(Utils.generateViewId());
    			titleText.setIncludeFontPadding(false);
    			titleText.setTextSize(15);
    			titleText.setTextColor(0xff666666);
    			container.addView(titleText, params1);

    			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			params2.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
    			params2.topMargin = Utils.getRealPixel2(10);
    			editText = new EditText(context);
    			editText.setId(Utils.generateViewId());
    			editText.setBackgroundResource(0);
    			editText.setTextColor(0xff333333);
    			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    			editText.setGravity(Gravity.TOP | Gravity.LEFT);
    			editText.setHintTextColor(0xffaaaaaa);
    			editText.setFocusable(true);                
    			editText.setCursorVisible(true);
    			// setMaxLength overwrites this filter, because setFilters replaces the whole
    			// array.
    			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(introMaxLength)});
    			container.addView(editText, params2);           

    			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params3.setMargins(0,Utils.getRealPixel2(20),pageMargin,Utils.getRealPixel2(15));
    			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    			params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    			countText = new TextView(context);
    			countText.setId(Utils.generateViewId());
    			countText.setIncludeFontPadding(false);
    			countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    			countText.setTextColor(0xffcccccc);
    			container.addView(countText, params3);

    			// The counter stays hidden unless setCountVisibility shows it; only the
    			// introduction row calls that.
    			countText.setVisibility(View.GONE);

    			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
    			params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    			divider = new View(context);
    			divider.setVisibility(View.GONE);
    			divider.setBackgroundColor(getResources().getColor(R.color.dw_framework_line_color));
    			container.addView(divider, params4);
    			
    			container.setOnClickListener(new OnClickListener() {

    				@Override
    				public void onClick(View arg0) {
    					// Focus is requested first so the keyboard toggle targets this editor.
    					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
    					// shown.
    					editText.requestFocus();
    					InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    				}
    			});
    		}
    	}

    	public int getMaxLength() {
    		return maxLength;
    	}

    	/**
    	 * The new single-element array drops every earlier filter, including the one set in
    	 * initViews.
    	 */
    	public void setMaxLength(int maxLength) {
    		this.maxLength = maxLength;
    		
    		InputFilter[] FilterArray = new InputFilter[1];
    		FilterArray[0] = new InputFilter.LengthFilter(this.maxLength);
    		editText.setFilters(FilterArray);
    	}
    	
    	public void setText(String text){
    		editText.setText(text);
    	}
    	
    	public void setDividerVisible(boolean isvisible){
    		if(isvisible){
    			divider.setVisibility(View.VISIBLE);
    		}else{
    			divider.setVisibility(View.GONE);
    		}
    	}
    	public String getText(){
    		return editText.getText().toString();
    	}
    	public void setCountVisibility(int visibility){
    		countText.setVisibility(visibility);
		}
    	public void setHint(String hint){
    		editText.setHint(hint);
    	}
    	public void setSingleLine(boolean isSingleLine){
    		// Passing false does nothing, so the editor keeps its default multi-line input, or
    		// single-line if set earlier.
    		if(isSingleLine){
    			editText.setSingleLine();
    		}
    	}
    	public void setTitle(String title){
    		titleText.setText(title);
    	}
    	
    	public void setCountText(String text){
    		countText.setText(text);
    	}
    }
    

    /**
     * Only the network path acts on a response. onCacheCallback routes to the one-argument
     * handleResult, which is empty, so cached results are ignored. onClose unregisters this
     * listener.
     */
    private OnResponseListener<Common> saveListener = new OnResponseListener<Common>(){

    	@Override
    	public void onRequestStateChange(RequestContoller.RequestState arg0) {}

		public void handleResult(Common info) {}

		public void handleResult(Common info, String errorType, int errorCode) {
			dismissProgress();
			
			// A save counts as successful only when result equals "1". The server's message is
			// shown when present, otherwise the built-in success text.
			if(info != null && info.result != null && info.result.equals("1")){
				String text =  info.message;
				
				if(text == null)
					text = "保存成功";
				
				Toast.makeText(getContext(), text, 0).show();

				// The page is closed first, and then the field text is copied into userInfo. As a
				// result the refresh listener sees the saved values on the caller's own object.
				Main.getInstance().closePopupPage(PersonalEditPage.this);
				userInfo.nickname = nicknameItem.getText();
				userInfo.introduce = introduceItem.getText();
				
				if(refreshListener != null)
		    		refreshListener.refresh(userInfo);
			}else{
				// A null response or any result other than "1" shows the server message or the
				// built-in failure text. The page stays open, so the user can press save again.
				String text = null;
				if(info != null)
					text = info.message;
				
				if(text == null)
					text = "保存失败";
				
				Toast.makeText(getContext(), text, 0).show();
			}
		}

		@Override
		public void onCacheCallback(Common info) {
			
			handleResult(info);
		}

		@Override
		public void onResponse(Common info, String errorType, int errorCode) {
			handleResult(info, errorType, errorCode);
		}};
			
    private TextWatcher nicknameWatcher = new TextWatcher() {

    	@Override
    	public void onTextChanged(CharSequence s, int start, int before,
    			int count) {
    		String temp = s.toString();

    		// Blank input is checked after trimming, so a nickname of only spaces, such as "   ",
    		// disables saving. The introduction gets no such check.
    		if(temp.trim().length() == 0){
    			if(saveButton != null){
    				saveButton.setEnabled(false);
    			}
    		}else{
    			if(saveButton != null){
    				saveButton.setEnabled(true);
    			}
    		}	
    	}

    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {}

    	@Override
    	public void afterTextChanged(Editable s) {}
    };

    private TextWatcher introWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
        		int count) {
            if(introduceItem != null){
            	// The counter shows the remaining length: for 12 typed characters it reads 50 − 12
            	// = 38. The 50-character length filter keeps the value from going below 0.
            	introduceItem.countText.setText(introMaxLength-s.toString().length()+"");
            }
        }
        
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {}

    	@Override
    	public void afterTextChanged(Editable s) {}
    };
    
    private OnClickListener clickListener = new OnClickListener() {
    	
    	@Override
    	public void onClick(View v) {
    		// The back button goes through the activity's own back handling instead of closing the
    		// page directly.
    		if(v == backButton){
    			((Activity) getContext()).onBackPressed();
    		}
    		if (v == saveButton) {
    			// No blank check is needed here, because the button is enabled only while
    			// nicknameWatcher sees non-blank text.
    			saveInfo(nicknameItem.getText(),introduceItem.getText());
    		}
    		if (v == avatarView){
    			pickHeaderImage(getContext());
    		}
    	}
    };

    /**
     * Counts as changed when the nickname or introduction differs from the loaded values, or when
     * iconUrl no longer matches the loaded icon. A null loaded nickname or introduction counts as
     * changed, because the field text is never null. Before setInfo has run, nothing counts as
     * changed.
     */
    private boolean hasUnsavedChanges(){
    	if(userInfo != null && (!nicknameItem.getText().equals(userInfo.nickname) || !introduceItem.getText().equals(userInfo.introduce) || !TextUtils.equals(userInfo.user_icon, iconUrl)))
    		return true;
    	else
    		return false;
    }

    /**
     * "Don't save" closes the dialog and then the page, discarding the edits. "Save" closes the
     * dialog, rejects a blank nickname with a toast while leaving the page open, and otherwise
     * saves.
     */
    private void showUnsavedDialog(){
    	final AlertPage alert = new AlertPage(getContext());
    	alert.setText("", "你还未保存资料的编辑，\n是否要保存本次修改？");
    	alert.setNegativeButton("不保存", new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			Main.getInstance().closePopupPage(alert);
    			Main.getInstance().closePopupPage( PersonalEditPage.this);
    		}
    	});
    	alert.setPositiveButton("保存", new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// The dialog is closed before validating, so the toast or the progress dialog
    			// appears over the edit page itself.
    			Main.getInstance().closePopupPage(alert);

    			//昵称不能为空
    			if(nicknameItem.editText.getText().toString().trim().length() == 0){
    				Toast.makeText(getContext(), "请输入呢称", 0).show();	
    				return;
    			}
    			saveInfo(nicknameItem.getText(),introduceItem.getText());
    		}
    	});
    	Main.getInstance().popupPage(alert);
    }

    /**
     * The current iconUrl is sent along with the two texts, so an unchanged avatar resends the
     * loaded URL. saveListener handles the reply and dismisses the progress dialog.
     */
    private void saveInfo(String nickname, String intro) {
    	showProgress("正在保存...");
    	RequestUtils.editMineInfo(nickname, intro, iconUrl, null, saveListener);
    }

    private void pickHeaderImage(final Context context) {
    	// Without data from setInfo there is nothing to compare against, so tapping the avatar is
    	// ignored.
    	if (userInfo !=null) {
    		//切换头像
    		uploadHelper = new ImageUploadHelper(context);
			// 返回贴图列表
			uploadHelper.setOnBitmapReturnListener(new ImageUploadHelper.OnBitmapReturnListener() {
				@Override
				public void onReturn(ArrayList<Bitmap> bitmaps,String[] photoUrls, String[] urls) {
					// Only the first entries are used. photoUrls[0] becomes the URL to save, while
					// urls[0] is decoded from a local file to preview the avatar at once.
					if (urls != null && urls.length > 0 && photoUrls != null) {
						iconUrl = photoUrls[0];
						Bitmap bitmap = BitmapFactory.decodeFile(urls[0]);
						setHeaderIcon(bitmap);
					}
				}
			});
			
			Main.getInstance().popupPage(uploadHelper);
			// Asks for a 160 × 160 scaled-pixel image, matching the avatar view's size.
			uploadHelper.modifyHeader(Utils.getRealPixel2(160), Utils.getRealPixel2(160), "https://media.example/supe/icon.cgi", "https://media.example/supe/icon.cgi");
		}
    	
    }

    /**
     * Both checks make this a no-op when no dialog was ever created or it is already hidden.
     */
    private void dismissProgress(){
    	if(progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    	}
    }

    private void setHeaderIcon(Bitmap bmp) {
    	avatarView.setImageBitmap(bmp);
    }

    @Override
    public boolean onBack() {
    	// Returning true after showing the dialog keeps the page open until the user chooses.
    	// Without edits, BasePage decides.
    	boolean handled = false;
    	if(hasUnsavedChanges()){
    		handled = true;

    		showUnsavedDialog();
    	}else{
    		handled = super.onBack();
    	}
    	return handled;
    }

    @Override
    public void onClose() {
    	// Pending avatar downloads are stopped, the keyboard is hidden and saveListener is
    	// unregistered before the base class finishes closing.
    	imageLoader.stopAll();
    	Utils.hideInput((Activity)getContext());
    	RequestUtils.removeOnResponseListener(saveListener);
    	super.onClose();
    }

    public void setInfo(UserCenterData info) {
    	// This object becomes the baseline for change detection and the object the save updates,
    	// so the caller's instance is shared rather than copied.
    	userInfo = info;

    	iconUrl = userInfo.user_icon;
    	
    	// Null or empty values are skipped, so the fields keep their current text. Writing a
    	// nickname fires nicknameWatcher and enables the save button.
    	if(info.nickname != null && !info.nickname.isEmpty())
    		nicknameItem.setText(info.nickname);
    	
    	if(info.introduce != null && !info.introduce.isEmpty())
    		introduceItem.setText(info.introduce);

    	// The avatar is requested at 160 scaled pixels. Both a cache hit and a finished download
    	// replace the default picture set in buildLayout.
    	imageLoader.dnImg(info.user_icon, Utils.getRealPixel2(160), new DnImg.OnDnImgCacheListener() {	

    		@Override
    		public void onProgress(String arg0, int arg1, int arg2) {}

    		@Override
    		public void onFinish(String arg0, String arg1, Bitmap bmp) {
    			avatarView.setImageBitmap(bmp);
    		}

    		@Override
    		public void onCache(String arg0, String arg1, Bitmap bmp) {
    			avatarView.setImageBitmap(bmp);
    		}
    	});
    }

    public void setRefreshListener(RefreshListener l) {
    	refreshListener = l;
    }

}
