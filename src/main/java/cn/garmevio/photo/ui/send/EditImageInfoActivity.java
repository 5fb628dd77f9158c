/*
 * Shows the photos passed in the "selected_photos" extra as a full-screen pager. On each photo the
 * user can edit the summary text, mark the photo as cover or delete it, and the edited list is
 * then handed back. onCreate reads the list and the start index from the launch intent, counts the
 * photos and builds the views. PageListener then keeps currentPosition, the "n/count" title, the
 * cover button and the summary bar in step with the page on screen. Every edit changes the
 * ImageRecord objects in the photos list, which the adapter shares, so notifyDataSetChanged
 * rebuilds the pages from the same data. finishWithResult marks a cover if none is set and returns
 * the list with RESULT_OK.
 */
package cn.garmevio.photo.ui.send;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.send.history.ImageRecord;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.FileUtils;
import cn.garmevio.photo.util.PocoUtils;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.view.HackyViewPager;
import cn.garmevio.photo.view.OverlayPopup;
import cn.garmevio.photo.view.photodraweeview.DraweeItemView;
import cn.garmevio.photo.view.photodraweeview.OnPhotoTapListener;
import cn.garmevio.photo.view.photodraweeview.OnViewTapListener;
import cn.garmevio.photo.view.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑大图页面， 简介编辑、封面设置、删除图片
 */
public class EditImageInfoActivity extends BaseActivity implements View.OnClickListener, OnPhotoTapListener, OnViewTapListener {

	/**
	 * Set to this in onCreate and used as the Context for the delete dialog, the popup inflater
	 * and the toast.
	 */
	private Context context;


	/**
	 * Title bar; whether it is visible decides if a tap hides the bars or shows them.
	 */
	private RelativeLayout topBar;

	/**
	 * 标题栏标题 ： TextView
	 */
	private TextView titleText;
	/**
	 * 标题栏左按钮 ：(返回) ImageButton
	 */
	private ImageButton leftButton;
	/**
	 * 标题栏右按钮 ： (删除) ImageView
	 */
	private ImageView deleteButton;


	/**
	 * Holds the current photo's summary; it is hidden when the summary is deleted or the bars are
	 * hidden.
	 */
	private RelativeLayout summaryBar;
	/**
	 * 删除简介ImageView
	 */
	private ImageView summaryDeleteButton;
	/**
	 * 简介内容 TextView
	 */
	private TextView summaryText;

	/**
	 * Holds the edit-summary and cover buttons; its visibility is toggled together with the top
	 * bar.
	 */
	private RelativeLayout bottomBar;

	/**
	 * 编辑简介按钮 TextView
	 */
	private TextView editSummaryButton;

	/**
	 * 设置封面按钮 TextView
	 */
	private TextView coverButton;


	/**
	 * ViewPager 显示大图
	 */
	private HackyViewPager viewPager;

	/**
	 * Built over the same photos list instance, so edits to photos appear once
	 * notifyDataSetChanged runs.
	 */
	private PhotoPagerAdapter pagerAdapter;
	/**
	 * Index into photos of the page on screen; the summary edit, summary delete, cover toggle and
	 * delete all act on this index.
	 */
	private int currentPosition;
	/**
	 * Cached launch intent; loadIntentData only calls getIntent while this is still null.
	 */
	private Intent launchIntent;

	/**
	 * Created on the first summary edit and then reused; summaryInput and wordCounter belong to
	 * its view, so they stay null until it exists.
	 */
	private OverlayPopup summaryPopup;
	private EditText summaryInput;
	/**
	 * Shows "length / 130" for the summary input.
	 */
	private TextView wordCounter;
	/**
	 * 图片数量
	 */
	private int photoCount;
	/**
	 * loadIntentData replaces this with the list from the intent, or with a new empty list when
	 * the extra is missing.
	 */
	private ArrayList<ImageRecord> photos = new ArrayList<ImageRecord>();

	/**
	 * Syncs the title, cover state and summary with the selected page and suppresses the
	 * over-scroll glow.
	 */
	public class PageListener implements ViewPager.OnPageChangeListener {


		/**
		 * Only the glow reset in onPageScrolled reads these, and it runs only when both are
		 * non-null.
		 */
		private EdgeEffectCompat leftEdge;
		private EdgeEffectCompat rightEdge;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// When both edges are set, finishing them and shrinking them to 0x0 on every scroll
			// step keeps the edge glow from drawing.
			if (null != leftEdge && null != rightEdge) {
				leftEdge.finish();
				rightEdge.finish();
				leftEdge.setSize(0, 0);
				rightEdge.setSize(0, 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentIndex(position);
			currentPosition = position;

			// Clears text typed for the previous photo so the popup does not carry it over to this
			// one.
			if (summaryInput != null) {
				summaryInput.setText("");

			}
			// The title is 1-based: page index 2 of 5 photos shows "3/5".
			titleText.setText((position + 1) + "/" + photoCount);
			boolean isCover = photos.get(position).isCover();
			coverButton.setSelected(isCover);
			updateSummaryView();

			// getChildAt takes an index among the pager's attached child views, so the zoom reset
			// only runs when a child exists at that index and contains the drawee.
			View child = viewPager.getChildAt(position);
			if (child != null) {
				PhotoDraweeView imageView = (PhotoDraweeView) child.findViewById(R.id.item_photopager_drawee);
				if (imageView != null) {
					imageView.setScale(1.0f);
				}

			}
		}
	}

	public class PhotoPagerAdapter extends PagerAdapter {

		private List<ImageRecord> photos;

		/**
		 * Set from PocoUtils.isLowEndDevice; when true, a page may load from the file named by
		 * getRemoteKey instead of the local path.
		 */
		private boolean preferLocal = false;

		PhotoPagerAdapter(List<ImageRecord> photos) {
			super();
			this.photos = photos;
			preferLocal = PocoUtils.isLowEndDevice(EditImageInfoActivity.this);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@SuppressWarnings("deprecation")
		public View createPage(ViewGroup container, int position) {

			// Each time a page is built, its list index is written into the record's sort order,
			// so the order follows the list.
			photos.get(position).setSortOrder(position);

			ImageRecord photoEntity = photos.get(position);
			String url = null;
			if (photoEntity.getRemoteKey() != null && FileUtils.fileExists(photoEntity.getRemoteKey()) && preferLocal) {
				url = "file://" + photoEntity.getRemoteKey();
			} else {
				url = "file://" + photoEntity.getLocalPath();
			}
			DraweeItemView draweeView = new DraweeItemView(EditImageInfoActivity.this);
			draweeView.setUri(url);
			PhotoDraweeView photoDraweeView = draweeView.getPhotoView();
			// Both tap callbacks go to the activity, which toggles the bars.
			photoDraweeView.setOnPhotoTapListener(EditImageInfoActivity.this);
			photoDraweeView.setOnViewTapListener(EditImageInfoActivity.this);

			container.addView(draweeView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			return draweeView;
		}

		/**
		 * Resets the zoom to 1.0 each time the pager sets its primary page.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			PhotoDraweeView imageView = (PhotoDraweeView) ((View) object).findViewById(R.id.item_photopager_drawee);
			if (imageView != null) {
				imageView.setScale(1.0f);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all
			// pages, so cover, summary and delete changes show up on fresh views.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, because createPage returns the view it
			// added.
			return (view == object);
		}

	}

	/**
	 * 加载外部传入的数据
	 */
	private void loadIntentData() {
		if (launchIntent == null) {
			launchIntent = getIntent();
		}
		if (launchIntent != null) {
			// A missing extra gives an empty list, so photos is never null after this.
			photos = (ArrayList<ImageRecord>) launchIntent.getSerializableExtra("selected_photos") == null ? new ArrayList<ImageRecord>() : (ArrayList<ImageRecord>) launchIntent.getSerializableExtra("selected_photos");
			try {
				// Defaults to page 0 when the extra is absent or the read throws.
				currentPosition = launchIntent.getIntExtra("album_position", 0);
			} catch (Exception e) {
				currentPosition = 0;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		loadIntentData();

		// Total shown in the title; the delete handler updates it after removing a photo.
		photoCount = photos.size();

		initViews();
	}

	@Override
	public void onResume() {
		setPageName("release.EditImageInfomationActivity");
		super.onResume();
	}

	private void initViews() {
		setContentView(R.layout.poco_release_selected_image_edit_layout);
		topBar = (RelativeLayout) findViewById(R.id.poco_top_bar);
		titleText = (TextView) this.findViewById(R.id.title_tv);
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setImageResource(R.drawable.view_photo_back_selector);
		leftButton.setOnClickListener(this);

		deleteButton = (ImageView) findViewById(R.id.right_btn);
		deleteButton.setImageResource(R.drawable.poco_release_delect_selector);
		deleteButton.setOnClickListener(this);

		summaryBar = (RelativeLayout) findViewById(R.id.poco_edit_summary_bar);
		summaryDeleteButton = (ImageView) findViewById(R.id.poco_edit_summary_delect);
		summaryDeleteButton.setOnClickListener(this);
		summaryText = (TextView) findViewById(R.id.poco_summary_context);

		bottomBar = (RelativeLayout) findViewById(R.id.poco_bottom_bar);
		editSummaryButton = (TextView) findViewById(R.id.poco_edit_summary);
		editSummaryButton.setOnClickListener(this);
		coverButton = (TextView) findViewById(R.id.poco_setting_cover);
		coverButton.setOnClickListener(this);

		viewPager = (HackyViewPager) findViewById(R.id.poco_seleted_images_viewpager);

		pagerAdapter = new PhotoPagerAdapter(photos);

		viewPager.setAdapter(pagerAdapter);
		// The listener is attached before setCurrentItem, so a start index other than 0 fires
		// onPageSelected, which fills in the title, cover state and summary.
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setpagerCount(viewPager.getAdapter().getCount());
		viewPager.setCurrentItem(currentPosition);
		// On a new pager, selecting page 0 does not fire onPageSelected, so the title, summary and
		// cover state are set here by hand. This reads photos.get(0), so at least one photo is
		// required.
		if (currentPosition == 0) {
			titleText.setText("1/" + photoCount);
			updateSummaryView();
			boolean isCover = photos.get(currentPosition).isCover();
			if (isCover) {
				coverButton.setSelected(true);
			}
		}

	}

	/**
	 * 更新简介
	 */
	private void updateSummaryView() {
		// If the title is empty, one is made from the file name. For "/sdcard/DCIM/a.jpg", start
		// is 13 and end is 14, which gives "a". With no dot after the last slash, end moves to the
		// string length, so "/x/photo" gives "photo". The derived name is saved as the title.
		String content = photos.get(currentPosition).getTitle();
		// Both bars are shown first; the check below may hide the summary bar again.
		summaryBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(content)) {
			String localPath = photos.get(currentPosition).getLocalPath();
			int start = localPath.lastIndexOf("/") + 1;
			int end = localPath.lastIndexOf(".");
			if (end < start) {
				end = localPath.length();
			}
			content = localPath.substring(start, end);
			photos.get(currentPosition).setTitle(content);
		}
		// A title of exactly "null" hides the summary bar, and "name:null" shows the text "null".
		if (content.equals("null")) {
			summaryBar.setVisibility(View.GONE);
		} else if (content.equals("name:null")) {
			summaryText.setText("null");
		} else {
			summaryText.setText(content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finishWithResult();
			overridePendingTransition(0, R.anim.pop_right_out);
			break;
		case R.id.poco_edit_summary:
			showSummaryInput();
			break;
		// Clears the cover flag on every other photo, then toggles it on the current one, so at
		// most one photo is cover afterwards.
		case R.id.poco_setting_cover:
			int size = photos.size();
			for (int i = 0; i < size; i++) {
				if (i != currentPosition) {
					photos.get(i).setCover(false);
				}
			}
			boolean isCover = photos.get(currentPosition).isCover();
			if (isCover) {
				photos.get(currentPosition).setCover(false);
				coverButton.setSelected(false);
			} else {
				photos.get(currentPosition).setCover(true);

				coverButton.setSelected(true);
			}
			pagerAdapter.notifyDataSetChanged();
			break;
		// The cancel and confirm ids belong to the popup buttons wired in createSummaryView.
		case R.id.poco_edit_summary_cancel:
			saveSummary(false);
			break;
		case R.id.poco_edit_summary_sure:
			saveSummary(true);

			break;
		// The title is cleared to an empty string, so the next updateSummaryView derives the file
		// name again.
		case R.id.poco_edit_summary_delect:
			if (summaryBar != null && summaryBar.getVisibility() == View.VISIBLE) {
				summaryBar.setVisibility(View.GONE);
			}
			ImageRecord imageRecord = photos.get(currentPosition);
			imageRecord.setTitle("");
			photos.set(currentPosition, imageRecord);
			pagerAdapter.notifyDataSetChanged();
			break;
		case R.id.right_btn:
			// The photo is removed only in onConfirm; cancelling does nothing.
			DialogUtil.showConfirmDialog(context, "您确定要删除当前图片？", "确定", "取消", new DialogUtil.DialogActionListener() {

				@Override
				public void onConfirm(Dialog dialog) {
					if (photos.size() > 0) {
						// With more than one photo, the photo is removed, the count is updated and
						// the pages are rebuilt. With one photo, the list is emptied and returned
						// through finishWithResult.
						if (photos.size() != 1) {

							// With 5 photos and page index 1, the title becomes "2/4".
							titleText.setText((currentPosition + 1) + "/" + (photoCount - 1));
							boolean isCover = photos.get(currentPosition).isCover();
							// If the photo being deleted is the cover, photos.get(0) is marked as
							// cover before the removal.
							if (isCover) {
								photos.get(0).setCover(true);
								coverButton.setSelected(false);
							} else {
								if (currentPosition + 1 < photos.size()) {
									if (photos.get(currentPosition + 1).isCover()) {
										photos.get(currentPosition).setCover(true);
										coverButton.setSelected(true);

									}
								}
							}

							photos.remove(currentPosition);
							photoCount = photos.size();
							pagerAdapter.notifyDataSetChanged();
							updateSummaryView();

						} else {
							titleText.setText("0/" + photoCount);
							photos.remove(currentPosition);
							finishWithResult();
						}
					}
				}

				@Override
				public void onCancel(Dialog dialog) {

				}
			}).show();

			break;
		}
	}

	/**
	 * If no photo is cover and the list is not empty, the first photo becomes cover. The list is
	 * then returned under "selected_photos" with RESULT_OK; an empty list is returned without a
	 * cover.
	 */
	private void finishWithResult() {
		if (!hasSelectedCover() && photos.size() > 0) {
			photos.get(0).setCover(true);
		}
		Intent intent = new Intent(this, EditImageOrderActivity.class);
		intent.putExtra("selected_photos", photos);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.pop_right_out);
	}

	/**
	 * 判断当前是否已有图片被设为封面
	 */
	private boolean hasSelectedCover() {
		// Linear scan that stops at the first photo marked as cover.
		int size = photos.size();
		for (int i = 0; i < size; i++) {
			if (photos.get(i).isCover()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示图片简介编辑弹出框
	 */
	private void showSummaryInput() {

		if (summaryPopup == null) {
			summaryPopup = new OverlayPopup(createSummaryView(), this);
		}
		// The current summary becomes the hint, so the field opens empty but still shows the
		// existing text.
		summaryInput.setHint(summaryText.getText());
		// INPUT_METHOD_NEEDED together with ADJUST_RESIZE lets the keyboard open and resize the
		// popup rather than cover the input.
		summaryPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		summaryPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		summaryPopup.showAtLocation(viewPager, Gravity.TOP, 0, 0);
		((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 关闭输入框，确认时保存简介
	 */
	private void saveSummary(boolean isSure) {
		// Closes the popup first, then toggles the keyboard back, matching the toggle in
		// showSummaryInput.
		if (summaryPopup != null && summaryPopup.isShowing()) {
			summaryPopup.dismiss();
		}

		((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Only a confirmed, non-empty input replaces the title, updates the bar text and rebuilds
		// the pages; empty input and cancel only close the popup.
		if (isSure) {
			String content = summaryInput.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				ImageRecord imageRecord = photos.get(currentPosition);
				summaryText.setText(content);
				imageRecord.setTitle(content);
				photos.set(currentPosition, imageRecord);
				pagerAdapter.notifyDataSetChanged();
				summaryBar.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Builds the popup content once, wires its confirm and cancel buttons to onClick, and stores
	 * the input and counter fields that showSummaryInput, saveSummary and the watcher use.
	 */
	private View createSummaryView() {
		View view = LayoutInflater.from(context).inflate(R.layout.poco_edit_summary_layout, null);
		ImageView summarySure = (ImageView) view.findViewById(R.id.poco_edit_summary_sure);
		summarySure.setOnClickListener(this);
		ImageView summaryCancel = (ImageView) view.findViewById(R.id.poco_edit_summary_cancel);
		summaryCancel.setOnClickListener(this);
		summaryInput = (EditText) view.findViewById(R.id.poco_edit_summary_fram);
		wordCounter = (TextView) view.findViewById(R.id.poco_edit_word_counter);
		wordCounter.setText("0 / 130");
		summaryInput.addTextChangedListener(summaryWatcher);
		summaryInput.setFocusable(true);
		summaryInput.setFocusableInTouchMode(true);
		return view;
	}

	/**
	 * Updates the counter and caps the popup's summary at 130 characters.
	 */
	private TextWatcher summaryWatcher = new TextWatcher() {

		private CharSequence lastText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = s;
			wordCounter.setText(lastText.length() + " / 130");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Uses the text from the latest onTextChanged call.
			int length = lastText.length();

			// From 7 to 130 characters, the watcher only re-enables the field and refreshes the
			// counter; 6 or fewer do nothing more. Above 130, it shows a toast, cuts the text to
			// its first 130 characters and puts the caret back, clamped to the new length. For
			// example, text pasted to 135 characters with the caret at 135 ends at 130 with the
			// caret at 130. The setText call re-enters the watcher with 130 characters and takes
			// the first branch.
			if (length > 6 && length <= 130) {
				summaryInput.setEnabled(true);
				wordCounter.setText(lastText.length() + " / 130");
			} else {
				Editable editText = summaryInput.getText();
				if (length > 130) {
					Toast.makeText(context, "已经达到最大输入值", Toast.LENGTH_SHORT).show();
					int selEndIndex = Selection.getSelectionEnd(editText);
					String newStr = editText.toString().substring(0, 130);
					summaryInput.setText(newStr);
					editText = summaryInput.getText();
					Selection.setSelection(editText, selEndIndex > editText.length() ? editText.length() : selEndIndex);
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup; otherwise it returns the list through finishWithResult, so
		// the key never leaves without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (summaryPopup != null && summaryPopup.isShowing()) {
				summaryPopup.dismiss();
			} else {
				finishWithResult();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// The argument passed to setChromeHidden is whether the bars are currently shown, so a
		// tap toggles them.
		boolean status = topBar.getVisibility() == View.VISIBLE ? true : false;
		if (status) {
			setChromeHidden(true);
		} else {
			setChromeHidden(false);
		}

	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// Same toggle as onPhotoTap, for the view-tap callback.
		boolean status = topBar.getVisibility() == View.VISIBLE ? true : false;
		if (status) {
			setChromeHidden(true);
		} else {
			setChromeHidden(false);
		}

	}

	/**
	 * Hiding turns off all three bars. Showing brings back the top and bottom bars and lets
	 * updateSummaryView decide whether the summary bar is shown.
	 */
	private void setChromeHidden(boolean hidden) {
		if (hidden) {
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			summaryBar.setVisibility(View.GONE);

		} else {
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			updateSummaryView();
		}

	}

}
