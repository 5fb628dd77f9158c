/*
 * Pages through a list of image paths or addresses in a ViewPager that reuses three page views,
 * with an "n/total" badge in the corner. Each page starts its own load through submitLoad. A
 * single worker thread downloads remote images and decodes them with the key given to setImages.
 * The result returns on the UI thread, where a page shows it only if it still wants that address.
 * Detaching stops the worker and flags unfinished pages, so that reattaching, which
 * re-instantiates every page, loads them again. Tapping a page opens a full-screen browser at the
 * current position.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenix.lib.ctrls.LoadingBar;
import com.gardenix.lib.edit.ImageBrowserNoTitle;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.utils.dn.DnReq;
import com.gardenix.lib.xiake.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePlayerView extends FrameLayout {
	private ImageAdapter adapter = null;
	private ViewPager pager = null;
	private TextView indexText = null;
	private DnImg downloader = new DnImg();
	private String key;
	
	/**
	 * Pages are taken by position modulo three; with the pager's default of one page kept on each
	 * side of the current one, three views cover every live position.
	 */
	private ImageItemView[] itemViews = new ImageItemView[3];
	private ArrayList<String> images = new ArrayList<String>();
	
	private Handler handler = new Handler();
	
	/**
	 * Created lazily by submitLoad and dropped by shutdownExecutor, so a fresh pool starts after
	 * each detach.
	 */
	private ExecutorService executor = null;
	
	/**
	 * shutdownNow interrupts the running load and discards queued ones, whose listeners then never
	 * fire, so their loading bars stay visible; onDetachedFromWindow relies on that to find pages
	 * to reload.
	 */
	private void shutdownExecutor() {
		if (executor != null) {
			executor.shutdownNow();
			executor.shutdown();
			executor = null;
		}
	}
	
	/**
	 * Position is zero-based, so page 0 of 3 reads "1/3"; with one image or none the badge is
	 * hidden.
	 */
	private void updateIndicator(int position) {
		if (images.size() > 1) {
			indexText.setVisibility(VISIBLE);
			indexText.setText((position + 1) + "/" + images.size());
		} else {
			indexText.setVisibility(GONE);
		}
	}
	
	private void initViews(Context context) {
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = new ImageItemView(context);
			itemViews[i].setTag(i);
		}
		
		adapter = new ImageAdapter();
		
		LayoutParams lp;
		
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pager = new ViewPager(context);
		pager.setAdapter(adapter);
		addView(pager, lp);
		
		// 当viewPager发生切换时, 回调此方法
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lp.rightMargin = Utils.getRealPixel2(30);
		lp.bottomMargin = Utils.getRealPixel2(30);
		indexText = new TextView(context);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0x70000000);
		drawable.setCornerRadius(Utils.getRealPixel2(50));
		indexText.setGravity(Gravity.CENTER);
		indexText.setTextColor(0xFFFFFFFF);
		indexText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		indexText.setBackgroundDrawable(drawable);
		indexText.setPadding(Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20), 0);
		addView(indexText, lp);
	}

	public ImagePlayerView(Context context) {
		super(context);
		initViews(context);
	}
	
	public ImagePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public ImagePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	
	public int getCurSel() {
		return pager.getCurrentItem();
	}
	
	/**
	 * A null list keeps the current images but still refreshes the pages and returns to the first
	 * one; the key is left as it was.
	 */
	public void setImages(ArrayList<String> imgs) {
		if (imgs != null) {
			images.clear();
			images.addAll(imgs);
		}
		
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0);
		updateIndicator(0);
	}
	
	public void setImages(String[] imgs, String key) {
		// The key is replaced even when imgs is null.
		this.key = key;
		// store all images
		if (imgs != null){
			images.clear();
			for (String str : imgs) {
				images.add(str);
			}
		}
			
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0);
		updateIndicator(0);
	}
	
	private void submitLoad(String url, ImageLoadListener listener) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1); // 一次只能加载一张图片
		}
		executor.submit(new LoadTask(url, listener));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Because getItemPosition returns POSITION_NONE, this re-instantiates every page; a page
		// whose currentUrl was cleared on detach loads again, while the others keep their bitmap.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		shutdownExecutor();
		// Pages whose load was stopped load again when the view is attached again.
		for (ImageItemView v : itemViews) {
			if (v.loadingBar.getVisibility() == VISIBLE) {
				v.currentUrl = null;
			}
		}
	}
	
	/**
	 * Runs on the worker thread and returns null when any step fails, which onResult then shows as
	 * an empty image. Addresses starting with "http" are downloaded synchronously, with progress
	 * posted to the UI thread; anything else is decoded as a local path without the key.
	 */
	private Bitmap loadBitmap(String url, ImageLoadListener listener) {
		Bitmap bmp = null;
		
		if (url.startsWith("http")) {
			String file = downloader.dnFileNoThread(url, new DnReq.OnDnListener() {
				public void onProgress(String url, final int offset, final int length) {
					final ImageLoadListener listener2 = listener;
					final String progressUrl = url;
					post(new Runnable() {
						public void run() {
							listener2.onProgress(progressUrl, offset, length);
						}
					});
				}
				
				public void onFinish(String url, String retFile) {
				}
			});
			
			if (file != null) {
				String cacheDir = getContext().getCacheDir().getAbsolutePath();
				String ext = ".jpg";
				int index = file.lastIndexOf('.');
				if (index != -1) {
					ext = file.substring(index);
				}
				// A unique temp name in the cache dir, built from the current milliseconds plus a
				// random 0 to 9999, keeping the downloaded file's extension or ".jpg".
				String newFile = cacheDir + "/" + new Date().getTime() + (int) (Math.random() * 10000) + ext;
				
				// The temp copy is deleted as soon as it has been decoded; RGB_565 keeps two bytes
				// per pixel.
				String finalFile = Utils.decodeFETFile(file, key, newFile);
				if (finalFile != null) {			
					bmp = Utils.decodeFile(finalFile, Utils.getScreenH(), Bitmap.Config.RGB_565);
					new File(finalFile).delete();
				}
			}
		} else {
			bmp = Utils.decodeFile(url, Utils.getScreenH(), Bitmap.Config.RGB_565);
		}
		
		return bmp;
	}
	
	private class LoadTask implements Runnable {
		private ImageLoadListener listener;
		private String url;
		
		public LoadTask(String url, ImageLoadListener listener) {
			this.listener = listener;
			this.url = url;
		}
		
		public void run() {
			final Bitmap bmp = loadBitmap(url, listener);
			
			// handler belongs to the thread that built the view, so for a view built on the UI
			// thread the listener runs there.
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onResult(url, bmp);
					}
				}
			});
		}
	}
	
	/**
	 * onResult arrives through handler and onProgress through View.post, so both run on the UI
	 * thread.
	 */
	interface ImageLoadListener {
		public void onResult(String url, Bitmap bmp);
		public void onProgress(String url, int offset, int total);
	}
	
	// Inner classes ////////////////////////////////////////////////////////////////////////////

	private class ImageAdapter extends PagerAdapter {
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// destroyItem does nothing, so pages stay attached. A reused page that is still in the
			// pager is detached first, because addView throws for a view that still has a
			// parent.
			ImageItemView view = itemViews[position % itemViews.length];
			ViewPager vp = (ViewPager) container;
			if (view.getParent() == vp) { 
				// 当被滑动控件子节点存在时, 删除冗余项
				(vp).removeView(view);
		    }
			
			if (images.size() > 0) {
				view.load(images.get(position % images.size()), key);
			}
			
			(vp).addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged re-instantiate every page instead of
			// keeping the existing ones.
			return POSITION_NONE;
		}

		public Parcelable saveState() {
			// Returning null means the pager restores no page state.
			return null;
		}

		public void startUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public void finishUpdate(View container) {}
	};
	
	
	/**
	 * One page: a black frame with a centered loading bar under a full-size image view; while the
	 * image is cleared the bar shows through. currentUrl holds the address this page wants, so
	 * results for older addresses are ignored.
	 */
	private class ImageItemView extends FrameLayout {
		private ImageView imageView;
		private LoadingBar loadingBar;
		private String currentUrl;
		
		public ImageItemView(Context context) {
			super(context);
			
			LayoutParams lp ;
			
			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			loadingBar = new LoadingBar(context);
			addView(loadingBar, lp);
			loadingBar.setVisibility(GONE);
			
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(imageView, lp);
			
			setBackgroundColor(0xFF000000);
			
			setOnClickListener(itemClickListener);
		}
		
		/**
		 * A repeat call with the same string object does nothing, so re-instantiating a page does
		 * not reload it; onDetachedFromWindow clears currentUrl to force the next load.
		 */
		public void load(final String url, final String key) {
			// 当地址相同时, 不做处理
			if (currentUrl == url) {
				return;
			} else {
				currentUrl = url;
			}
			
			imageView.setImageBitmap(null);
			System.out.println(getTag() + ":" + url);
			
			loadingBar.setVisibility(VISIBLE);
			loadingBar.setProgress(0);
			
			submitLoad(url, new ImageLoadListener() {
				public void onResult(String url, Bitmap bmp) {			
					if (url != null && url.equals(currentUrl)) {
						imageView.setImageBitmap(bmp);
					}
					
					loadingBar.setVisibility(GONE);
				}

				public void onProgress(String url, int offset, int length) {
					// Percent of the download: 512 of 2048 bytes gives 25.
					loadingBar.setProgress(offset * 100 / length);
				}
			});
		}
	}
	
	/**
	 * Declared last but assigned before initViews runs, since field initializers run right after
	 * the superclass constructor, so the page views built there get a non-null listener. Opens the
	 * browser with a copy of the list, the current index and the key.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageBrowserNoTitle page = new ImageBrowserNoTitle(getContext());
			String piccache= Utils.getSdcardPath()+"/DoWhatLib/local/pageimgcache";
			page.setDownloadDir(piccache);
			page.setKey(key);
			page.setImages(images.toArray(new String[images.size()]), getCurSel());
			Main.getInstance().popupPage(page);
		}
	};
}
