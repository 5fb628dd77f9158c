/*
 * Page showing a four-column grid of ImageStore entries; the selection flag lives on each
 * ImageInfo. Thumbnails load one at a time on a single worker thread and go into a memory cache on
 * the main thread, after which the whole grid rebinds. Taps reach choose through the cell's
 * onClick. choose asks the pre-choose listener for a veto before flipping the flag and reporting
 * it. onClose stops the worker and empties the cache.
 */
package com.gardenix.lib.common.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A grid of photos to pick from. A tap on the photo asks for a preview first; a tap on its check
 * mark (or a refused preview) toggles the selection once the pre-choose listener lets it.
 * In single mode no check marks are shown.
 */
public class ImagePage extends BasePage {

	public interface OnImageSelectListener {
		void onSelected(ImageStore.ImageInfo[] info);
		boolean onSelectItemPreview(List<ImageStore.ImageInfo> list, ImageStore.ImageInfo info);
	}

	public interface OnPreChooseImageListener {
		boolean onPreChoose(ImageStore.ImageInfo[] info);
	}

	/**
	 * Single mode hides check marks, and photo taps toggle directly with no preview.
	 */
	private static final int MODE_SINGLE = 0;
	private static final int SORT_OLDEST_FIRST = 1;

	private int mode;
	private GridView gridView;
	private ImageAdapter adapter = new ImageAdapter();
	private ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
	private OnImageSelectListener selectListener;
	private OnPreChooseImageListener preChooseListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One worker thread, so thumbnails decode one after another in the order cells asked for them.
	 */
	private ExecutorService loader = Executors.newSingleThreadExecutor();
	/**
	 * LruCache counts entries here, since sizeOf is not overridden: at most 120 thumbnails.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(120);

	public ImagePage(Context context, int mode) {
		super(context);
		this.mode = mode;
		gridView = new GridView(context);
		gridView.setNumColumns(4);
		gridView.setHorizontalSpacing(Utils.getRealPixel2(4));
		gridView.setVerticalSpacing(Utils.getRealPixel2(4));
		gridView.setAdapter(adapter);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * sortType 1 shows the oldest first; otherwise the store's order (newest first) is kept.
	 */
	public void loadImages(ArrayList<ImageStore.ImageInfo> list, boolean append, int sortType) {
		if (!append) {
			images.clear();
		}
		int start = images.size();
		if (list != null) {
			images.addAll(list);
		}
		if (sortType == SORT_OLDEST_FIRST) {
			// Only the newly added part is reversed. With 10 images kept and 5 appended, indexes
			// 10 to 14 flip and the first 10 stay as they were.
			Collections.reverse(images.subList(start, images.size()));
		}
		adapter.notifyDataSetChanged();
	}

	public void reload(int mode) {
		this.mode = mode;
		adapter.notifyDataSetChanged();
	}

	public void setSelected(ImageStore.ImageInfo info, boolean selected) {
		if (info != null) {
			info.selected = selected;
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnImageSelectListener(OnImageSelectListener l) {
		selectListener = l;
	}

	public void setOnPreChooseImageListener(OnPreChooseImageListener l) {
		preChooseListener = l;
	}

	private void choose(ImageStore.ImageInfo info) {
		ImageStore.ImageInfo[] infos = new ImageStore.ImageInfo[]{info};
		// true from the listener vetoes the change, and no select callback follows.
		if (preChooseListener != null && preChooseListener.onPreChoose(infos)) {
			return;
		}
		info.selected = !info.selected;
		adapter.notifyDataSetChanged();
		if (selectListener != null) {
			selectListener.onSelected(infos);
		}
	}

	@Override
	public void onClose() {
		// Pending thumbnail loads are dropped; after this, bind can no longer queue work.
		loader.shutdownNow();
		thumbs.evictAll();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused when the grid offers one back.
			Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(getContext());
			cell.bind(images.get(position));
			return cell;
		}
	}

	private class Cell extends RelativeLayout implements View.OnClickListener {
		private ImageView photo;
		private ImageView mark;
		private ImageStore.ImageInfo info;

		public Cell(Context context) {
			super(context);
			// Screen width minus three column gaps of getRealPixel2(4), split into four columns.
			int size = (Utils.getScreenW() - Utils.getRealPixel2(12)) / 4;
			setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
			photo = new ImageView(context);
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photo.setOnClickListener(this);
			addView(photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mark = new ImageView(context);
			mark.setOnClickListener(this);
			mark.setPadding(Utils.getRealPixel2(8), Utils.getRealPixel2(8), Utils.getRealPixel2(8), Utils.getRealPixel2(8));
			LayoutParams lp = new LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(60));
			lp.addRule(ALIGN_PARENT_RIGHT);
			addView(mark, lp);
		}

		void bind(final ImageStore.ImageInfo info) {
			this.info = info;
			mark.setVisibility(mode == MODE_SINGLE ? GONE : VISIBLE);
			mark.setImageResource(info.selected ? R.drawable.dw_chatpage_image_selected : R.drawable.dw_chatpage_image_unselected);
			// Keyed by the image path.
			Bitmap bmp = thumbs.get(info.image);
			photo.setImageBitmap(bmp);
			if (bmp == null) {
				photo.setBackgroundResource(R.drawable.dw_default_image_bg);
				// Each bind without a cached thumbnail queues a load, so a cell rebound before the
				// load ends may queue the same image twice.
				loader.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap b = ImageStore.getThumbnail(getContext(), info);
						// A failed thumbnail is not cached, so the next bind tries again.
						if (b != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									thumbs.put(info.image, b);
									// The rebind finds the thumbnail in the cache and shows it.
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				});
			}
		}

		@Override
		public void onClick(View v) {
			// In multi mode a photo tap asks for a preview, and true consumes the tap. Otherwise,
			// and for any mark tap, the selection toggles.
			if (v == photo && mode != MODE_SINGLE && selectListener != null
					&& selectListener.onSelectItemPreview(images, info)) {
				return;
			}
			choose(info);
		}
	}
}
