/*
 * Cache management page: a top bar with a back button and title, above five CardItem rows. Each
 * row shows the size of one cache type that StorageMgr reports by number: 2 for downloaded files,
 * 3 video, 4 chat images, 1 page and 100 other. On creation it registers computeCallback with
 * StorageMgr, puts a placeholder in every row and asks StorageMgr to compute. Tapping a row asks
 * for confirmation, then clearCache empties that type on a background thread behind a progress
 * dialog. onClose removes the callback again.
 */
package com.gardenix.lib.setting;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.AlertDialog;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.ProgressDialog;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.StorageMgr;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/*
*缓存管理页面
*/
public class StorageMgrPage extends BasePage {

	private ImageButton backButton;

	/**
	 * Each row stands for one cache type number passed to StorageMgr; computeCallback and
	 * clickListener both hold this mapping, so they must stay in step.
	 */
	private CardItem pageCacheItem;
	private CardItem videoCacheItem;
	private CardItem chatCacheItem;
	private CardItem downloadedItem;
	private CardItem otherCacheItem;
	/**
	 * Holds the dialog of the most recent clear; an older clear dismisses only its own dialog.
	 */
	private ProgressDialog progressDialog;

	public StorageMgrPage(Context context) {
		super(context);
		init(context);
	}

	public StorageMgrPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public StorageMgrPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Registered in init and removed in onClose; each run overwrites all five rows with their
	 * formatted sizes, replacing the computing placeholder.
	 */
	private Runnable computeCallback = new Runnable() {

		@Override
		public void run() {
			downloadedItem.setMessage(formatSize(StorageMgr.getInstance().getCacheSize(2)));
			videoCacheItem.setMessage(formatSize(StorageMgr.getInstance().getCacheSize(3)));
			chatCacheItem.setMessage(formatSize(StorageMgr.getInstance().getCacheSize(4)));
			pageCacheItem.setMessage(formatSize(StorageMgr.getInstance().getCacheSize(1)));
			otherCacheItem.setMessage(formatSize(StorageMgr.getInstance().getCacheSize(100)));
		}
	};
	/**
	 * One listener serves the back button and all five rows, telling them apart by reference. The
	 * downloaded row builds its own dialog because its warning text differs, while the other rows
	 * go through showClearDialog. Both the back button and clearCache cast the context to
	 * Activity, so the page needs an Activity context.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				((Activity)getContext()).onBackPressed();
			} else if (v == downloadedItem) {
				AlertDialog dlg = new AlertDialog(StorageMgrPage.this.getContext());
				dlg.setText("确定清除已下载文件？已下载的音频、视频、文件都会被清空哦", "");
				dlg.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						clearCache(2);
						// The row shows 0K as soon as the clear starts, before the background
						// thread has finished.
						downloadedItem.setMessage("0K");
					}
				});
				dlg.setNegativeButton("取消", null);
				dlg.show();
			} else if (v == videoCacheItem) {
				showClearDialog(3, "视频缓存", videoCacheItem);
			} else if (v == pageCacheItem) {
				showClearDialog(1, "页面缓存", pageCacheItem);
			} else if (v == chatCacheItem) {
				showClearDialog(4, "聊天缓存", chatCacheItem);
			} else if (v == otherCacheItem) {
				showClearDialog(100, "其它缓存", otherCacheItem);
			}
		}
	};

	private void init(Context context) {
		this.setBackgroundColor(0xfff7f7f9);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundColor(getResources().getColor(R.color.dw_top_bar_color));
		relativeLayout.setId(Utils.generateViewId());
		addView(relativeLayout, params);

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
		backButton.setOnClickListener(clickListener);
		relativeLayout.addView(backButton, btnParams);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView titleTextView = new TextView(context);
		titleTextView.setText("清理缓存");
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.dw_page_title_text_size));
		titleTextView.setTextColor(getResources().getColor(R.color.dw_page_title_color));
		relativeLayout.addView(titleTextView, titleParams);

		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayoutParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
		LinearLayout mainlayout = new LinearLayout(getContext());
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		addView(mainlayout, mainLayoutParams);

		// Rows are grouped by topMargin gaps: downloaded alone, video with chat, and page with
		// other. The last row of each group hides its divider, so no line sits just above a gap.
		LinearLayout.LayoutParams itemParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		itemParams1.topMargin = Utils.getRealPixel2(20);
		downloadedItem = new CardItem(getContext());
		downloadedItem.setTitle("已下载文件");
		downloadedItem.setBtmLinesVisable(View.GONE);
		downloadedItem.setOnClickListener(clickListener);
		mainlayout.addView(downloadedItem, itemParams1);
		
		LinearLayout.LayoutParams itemParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		itemParams2.topMargin = Utils.getRealPixel2(20);
		videoCacheItem = new CardItem(getContext());
		videoCacheItem.setTitle("视频缓存");
		videoCacheItem.setOnClickListener(clickListener);
		mainlayout.addView(videoCacheItem, itemParams2);
		
		LinearLayout.LayoutParams itemParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		chatCacheItem = new CardItem(getContext());
		chatCacheItem.setTitle("聊天图片缓存");
		chatCacheItem.setOnClickListener(clickListener);
		chatCacheItem.setBtmLinesVisable(GONE);
		mainlayout.addView(chatCacheItem, itemParams3);
		
		LinearLayout.LayoutParams itemParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		itemParams4.topMargin = Utils.getRealPixel2(20);
		pageCacheItem = new CardItem(getContext());
		pageCacheItem.setTitle("页面缓存");
		pageCacheItem.setOnClickListener(clickListener);
		mainlayout.addView(pageCacheItem, itemParams4);
		
		LinearLayout.LayoutParams itemParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		otherCacheItem = new CardItem(getContext());
		otherCacheItem.setTitle("其它缓存");
		otherCacheItem.setBtmLinesVisable(GONE);
		otherCacheItem.setOnClickListener(clickListener);
		mainlayout.addView(otherCacheItem, itemParams5);

		// A one-pixel shadow line under the top bar, added after the list so it is drawn over it.
		RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineViewParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
		View lineView = new View(context);
		lineView.setBackgroundColor(0x26000000);
		addView(lineView, lineViewParams);

		StorageMgr.getInstance().addComputeCallback(computeCallback);
		// Runs only after all rows exist, because it writes placeholders into all five of them.
		refreshCacheSizes();
	}

	private String formatSize(long size) {
		return StorageMgr.getInstance().formatFileSize(size);
	}

	/**
	 * Puts a computing placeholder in each row, then asks StorageMgr to compute; the rows keep the
	 * placeholder until computeCallback runs.
	 */
	private void refreshCacheSizes() {
		downloadedItem.setMessage("正在计算...");
		videoCacheItem.setMessage("正在计算...");
		chatCacheItem.setMessage("正在计算...");
		pageCacheItem.setMessage("正在计算...");
		otherCacheItem.setMessage("正在计算...");
		StorageMgr.getInstance().computeSize();
	}

	private void clearCache(final int cacheType){
		// Any dialog still showing from an earlier clear is dismissed before the new one replaces
		// it in the field.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		final ProgressDialog dialog = new ProgressDialog(getContext());
		progressDialog = dialog;
		progressDialog.setMessage("清理中...");
		progressDialog.show();
		// The clear runs off the UI thread, and the dismissal is posted back with runOnUiThread
		// because Android views and dialogs must be touched on the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StorageMgr.getInstance().clearCache(cacheType);
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// The field is cleared only if it still holds this clear's dialog. For
						// example, if clear A is still running when clear B starts, A finishing
						// dismisses A's dialog but leaves progressDialog pointing at B's.
						if (progressDialog == dialog) {
							progressDialog = null;
						}
					}
				});
			}
		});
		thread.start();
	}
	private void showClearDialog(final int cacheType, String name, final CardItem item) {

		AlertDialog dlg = new AlertDialog(getContext());
		// The prompt is built from the row name. Confirming starts clearCache and sets the row to
		// 0K at once, without waiting for the clear to finish.
		dlg.setText("确定要清理\"" + name + "\"吗？", "");
		dlg.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearCache(cacheType);
				item.setMessage("0K");
			}
		});
		dlg.setNegativeButton("取消", null);
		dlg.show();
	}

	@Override
	public void onClose() {
		// Unregisters the callback added in init, so StorageMgr no longer updates the rows of a
		// closed page.
		StorageMgr.getInstance().removeComputeCallback(computeCallback);
		super.onClose();
	}

}
