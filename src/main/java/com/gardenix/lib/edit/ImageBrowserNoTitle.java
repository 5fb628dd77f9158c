/*
 * Shows a full-screen image viewer page with a page counter, a back button, a loading panel and a
 * button that swaps a preview for its original image. initViews builds every child view and wires
 * ImageViewer's load and switch callbacks. setImages hands images to the viewer and calls
 * updatePage, which onSwitch also calls each time the shown image changes. currentInfo is shared
 * state: onSwitch and setImages write it, and updatePage and the original-image button read it. A
 * background size lookup posts its result through handler and updates the button only if the same
 * image is still shown.
 */
package com.gardenix.lib.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.common.photopicker.ImageStore;
import com.gardenix.lib.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.lib.common.photopicker.ImageViewer;
import com.gardenix.lib.common.photopicker.ImageViewer.OnLoadListener;
import com.gardenix.lib.common.photopicker.ImageViewer.OnSwitchListener;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage {
	
	private ImageViewer imageViewer;
	private TextView pageText;
	private ImageButton backButton;
	public static interface BtnEventListener {
		public void onShare(String image);
		public void onBeautify(String image); 
	}
	/**
	 * Set by setImages; above 1 the page counter is shown.
	 */
	private int imageCount = 0;
	private LinearLayout pageLayout;
	private RelativeLayout topBar;
	private TextView originButton;
	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	private GradientDrawable originBtnBackground;
	private DnImg dnImg = new DnImg();
	/**
	 * Bound to the looper of the thread that constructs the page; the size lookup posts its view
	 * updates through it.
	 */
	private Handler handler = new Handler();
	private ImageStore.ImageInfo currentInfo;
	
	/**
	 * Builds a size suffix for the original-image button, in parentheses with a leading space. For
	 * example, 2048 gives " (2K)" and 1572864 gives " (1.5M)". 1024 or less gives an empty string
	 * because neither branch matches.
	 */
	private String formatFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat(".##");
		StringBuilder s = new StringBuilder();
		long K = 1024;
		long KK2 = 1024 * 1024;
		if (fileSize > K && fileSize < KK2) {
			// Integer division drops the fraction, so 1536 bytes shows as 1K.
			long t = fileSize / K;
			s.append(" (").append(t).append("K)");
		} else if (fileSize >= KK2) {
			double t = fileSize / (double) KK2;
			// An exact multiple of a megabyte appends the raw double, so 1048576 gives " (1.0M)".
			if (fileSize % KK2 == 0){
				s.append(" (").append(t).append("M)");
			}
			else{
				s.append(" (").append(df.format(t)).append("M)");
				
				String ret = s.toString();
				//需要判断非空
				if (ret != null && ret.endsWith(".0M)")) {
					return ret.replace(".0", "");
				}
            }
		}
		return s.toString();
	}
	
	private View.OnClickListener originClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Points the current info at its original URL and refreshes the viewer so it loads
			// that image; the button hides because the original is now shown.
			if (v == originButton) {
				// show the original image in place of the preview
				if (currentInfo != null && !TextUtils.isEmpty(currentInfo.original) && currentInfo.original.startsWith("http")) {
					currentInfo.image = currentInfo.original;
					imageViewer.refresh();
					originButton.setVisibility(View.GONE);
				}
			}
		}
	};

	private String getCachePath(String urlString) {
		String download = Utils.getSdcardPath() + "/DoWhatLib/" + "local/DoWhatLib";
		File cacheDir = new File(download);
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		String imgName = "";
		if(urlString != null){
			imgName = urlString.substring(urlString.lastIndexOf("/"));
			if(imgName.contains("?")){
				imgName = imgName.substring(0, imgName.lastIndexOf("?"));
			}
		}
		return  download + "/"+ imgName;
	}
	
	
	/**
	 * Updates the page counter and the original-image button for index sel. With 5 images and sel
	 * 1 the counter reads 2/5; with one image it is hidden. pageLayout is hidden in both branches.
	 */
	private void updatePage(int sel) {
		if(imageCount > 1){
			pageLayout.setVisibility(View.GONE);
			pageText.setVisibility(View.VISIBLE);
			pageText.setText((sel + 1) + "/" + imageCount);
		}
		else{
			pageLayout.setVisibility(View.GONE);
			pageText.setVisibility(View.GONE);
		}
		
		if (currentInfo != null) {
			if (TextUtils.isEmpty(currentInfo.original)) {
				originButton.setVisibility(View.GONE);
			}else{
				if (currentInfo.original.startsWith("http")) {
					// An original already in the viewer's cache is shown directly, so no button is
					// needed.
					if (imageViewer.isCached(currentInfo.original)) {
						currentInfo.image = currentInfo.original;
						originButton.setVisibility(View.GONE);
					}else{
						// A size known from an earlier lookup is reused without a network request.
						if (currentInfo.fileSize > 0) {
							originButton.setText("查看原图" + formatFileSize(currentInfo.fileSize));
							originButton.setVisibility(View.VISIBLE);
						}else{
							// The info is captured so that a late reply can be checked against
							// whichever image is current when it arrives.
							final ImageStore.ImageInfo reqInfo = currentInfo;
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										URL url = new URL(reqInfo.original);
										HttpURLConnection conn = (HttpURLConnection) url.openConnection();
										// No body is read. The connection only fetches the
										// Content-Length header, which is -1 when the server omits
										// it, and then nothing is posted.
										conn.setDoInput(false);
										conn.connect();
										final int contentLength = conn.getContentLength();
										conn.disconnect();
										if (contentLength > 0) {
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													// A reply for an image the user has since left only
													// records the size, so it does not overwrite the
													// button for the current image.
													if (reqInfo == currentInfo) {
														originButton.setText("查看原图" + formatFileSize(contentLength));
														originButton.setVisibility(View.VISIBLE);
													}
													// Storing the size lets a later visit to this image
													// skip the request.
													reqInfo.fileSize = contentLength;
												}
											});
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
				}
				else{
					originButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void initViews(Context context) {
		RelativeLayout.LayoutParams layoutParams = null;
		// Children are added in drawing order: the viewer first, then the top bar, page layout and
		// loading panel, and last the original button, so each later one draws above the image.
		setBackgroundColor(0xff111111);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageViewer = new ImageViewer(context);
		addView(imageViewer, layoutParams);
		imageViewer.showNoMoreTips(false);
		// Tapping the image acts like the back key.
		imageViewer.setOnClickListener(backClickListener);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(getResources().getInteger(R.integer.dw_topbar_height)));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(0x44000000);
		addView(topBar, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.dw_resourcedetail_back_normal, R.drawable.dw_resourcedetail_back_press);
		topBar.addView(backButton, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.bottomMargin = Utils.getRealPixel2(30);
		pageText = new TextView(context);
		pageText.setText("");
		pageText.setTextColor(0xffffffff);
		pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		topBar.addView(pageText, layoutParams);

		/*-******预览图片上底部菜单*********/
				
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin = Utils.getRealPixel2(30);
		// updatePage keeps this hidden.
		pageLayout = new LinearLayout(context);
		addView(pageLayout, layoutParams);
		
		/*-******loading*********/
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout = new LinearLayout(context);
		addView(loadingLayout, layoutParams);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
		loadingProgress = new ProgressBar(context);
		loadingLayout.addView(loadingProgress, layoutParams1);
		
		layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
		loadingText = new TextView(context);
		loadingText.setTextColor(0xffff0052);
		loadingText.setTextSize(12);
		loadingLayout.addView(loadingText, layoutParams1);
		loadingText.setVisibility(View.GONE);
		
		imageViewer.setLoadListener(new OnLoadListener() {
			
			@Override
			public void onStart(ImageInfo info) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.VISIBLE);
				
				// The download text appears only when info.image is not an existing local file; a
				// null info hides it.
				if (info != null && !new File(info.image).exists()) {
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText("图片下载中...");
				}else{
					loadingText.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onProgress(int read, int total) {
				String progress = "";
				// Above 1 KB both figures become whole kilobytes by integer division, so 5120 of
				// 20480 bytes reads 5KB/20KB.
				if (total > 1024) {
					progress = read / 1024 + "KB/" + total / 1024 + "KB";
				}else{
					progress = read + "B/" + total + "B";
				}
				
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText("图片下载中..." + progress);
			}
			
			@Override
			public void onEnd(ImageInfo info, boolean success) {
				// On failure the spinner goes but the panel stays, with a download-failed message
				// for http images and an image-deleted message for local ones; success hides the
				// whole panel.
				if (info != null && !success) {
					loadingProgress.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					if (info.image.startsWith("http")) {
						loadingText.setText("图片下载失败！");
					}
					else{
						loadingText.setText("图片已删除！");
					}
				}
				else{
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
		imageViewer.setSwitchListener(new OnSwitchListener() {
			
			@Override
			public void onSwitch(ImageInfo info, int sel) {
				// currentInfo is set before updatePage because updatePage reads it.
				currentInfo = info;
				updatePage(sel);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)getContext()).onBackPressed();
			}
		});
		
		originBtnBackground = new GradientDrawable();
		// Integer.MAX_VALUE is 0x7FFFFFFF, which as ARGB is a half-transparent white stroke.
		originBtnBackground.setStroke(Utils.getRealPixel2(2), Integer.MAX_VALUE);
		originBtnBackground.setColor(0x7F333333);
		originBtnBackground.setCornerRadius(Utils.getRealPixel2(10));
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(60));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = Utils.getRealPixel2(40);
		originButton = new TextView(context);
		originButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		originButton.setTextColor(0xffffffff);
		originButton.setPadding(Utils.getRealPixel2(22), 0, Utils.getRealPixel2(22), 0);
		originButton.setGravity(Gravity.CENTER);
		originButton.setText("查看原图 ");
		originButton.setBackground(originBtnBackground);
		originButton.setOnClickListener(originClickListener);
		originButton.setVisibility(View.GONE);
		addView(originButton, layoutParams);
	}
	

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity)getContext()).onBackPressed();
		}
	};
	
	
	public ImageBrowserNoTitle(Context context) {
		super(context);

		initViews(context);
	}

	public ImageBrowserNoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public ImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
	}

	public void setImages(ImageStore.ImageInfo[] infos, int sel) {
		this.imageCount = infos.length;
		imageViewer.setImages(infos);
		imageViewer.setSel(sel);
		
		// With a single image, that image becomes current whatever sel is. Otherwise infos[sel] is
		// used when sel is in range, and if not, currentInfo is left unchanged.
		if (infos != null) {
			if (infos.length == 1 && infos[0] != null) {
				currentInfo = infos[0];
			}else if (sel < infos.length && infos[sel] != null) {
				currentInfo = infos[sel];
			}
		}
		
		// Runs after currentInfo is chosen, since updatePage reads it.
		updatePage(sel);
	}

	/**
	 * This overload does not set currentInfo itself.
	 */
	public void setImages(String[] images, int sel) {
		this.imageCount = images.length;
		imageViewer.setImages(images);
		imageViewer.setSel(sel);
		updatePage(sel);
	}

	public int getCurSel() {
		return imageViewer.getCurSel();
	}

	public Bitmap getCurBitmap() {
		return imageViewer.getCurBitmap();
	}

	public void setCurBitmap(Bitmap bmp) {
		imageViewer.setCurBitmap(bmp);
	}

	public interface OnSendClickListener {
		public void OnSendClick();
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public ArrayList<ImageInfo> getImages() {
		return imageViewer.getImages();
	}

	@Override
	public void onClose() {
		// Clears the viewer and stops dnImg's downloads when the page closes.
		super.onClose();
		imageViewer.clear();
		if(dnImg != null) {
			dnImg.stopAll();
		}
	}

	public void setKey(final String key) {
		imageViewer.setKey(key);
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public int getImagesSize() {
		return imageViewer.getImages().size();
	}

	public void setDownloadDir(String dir) {
		imageViewer.setUrlImageCachePath(dir);
	}

	public void showTitle(boolean isShow) {
		// Shows or hides the whole top bar, including the back button and the page counter.
		topBar.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
}
