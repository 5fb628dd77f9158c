/*
 * Abstract view holding a full-size ListView of photo groups. load runs the subclass's
 * loadGroupsProc and builds one cover thumbnail per group on a new thread. It then swaps groups
 * and covers in together on the main thread, so the adapter always sees both from the same load. A
 * tap on a row hands the group at that position to the click listener.
 */
package com.gardenix.lib.common.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A list of photo groups (folders): the first photo, the name and the count. Subclasses say
 * where the groups come from; load reads them on a worker thread.
 */
public abstract class GroupItemView extends RelativeLayout {

	public static class GroupInfo {
		/**
		 * May be a full path; rows show only its last part.
		 */
		public String name;
		public ArrayList<ImageStore.ImageInfo> imgs = new ArrayList<ImageStore.ImageInfo>();
	}

	public interface OnItemClickListener {
		void onItemClick(GroupInfo info);
	}

	private ListView listView;
	/**
	 * Read and replaced only on the main thread; the worker builds a separate list.
	 */
	private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	private OnItemClickListener itemClickListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private GroupAdapter adapter = new GroupAdapter();

	public GroupItemView(Context context) {
		super(context);
		init(context);
	}

	public GroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					// ListView positions match groups one to one, since the adapter has no
					// headers.
					itemClickListener.onItemClick(groups.get(position));
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Runs on a worker thread. A null return is shown as an empty list.
	 */
	public abstract ArrayList<GroupInfo> loadGroupsProc();

	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<GroupInfo> list = loadGroupsProc();
				// Cover thumbnails are also decoded off the main thread, at the same indexes as
				// the list.
				final Bitmap[] covers = new Bitmap[list == null ? 0 : list.size()];
				for (int i = 0; i < covers.length; i++) {
					// A group with no images keeps a null cover, and its row shows the default
					// drawable.
					if (list.get(i).imgs.size() > 0) {
						covers[i] = ImageStore.getThumbnail(getContext(), list.get(i).imgs.get(0));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// groups and covers change in the same main-thread step, followed by one
						// notify, so no row is drawn with a mismatched cover.
						groups.clear();
						if (list != null) {
							groups.addAll(list);
						}
						adapter.covers = covers;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	private class GroupAdapter extends BaseAdapter {
		/**
		 * Parallel to groups by index.
		 */
		Bitmap[] covers = new Bitmap[0];

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is built on every call; convertView is not reused.
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(Utils.getRealPixel2(20), Utils.getRealPixel2(10), Utils.getRealPixel2(20), Utils.getRealPixel2(10));
			ImageView cover = new ImageView(getContext());
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The bounds check covers a null cover, and covers shorter than groups.
			if (position < covers.length && covers[position] != null) {
				cover.setImageBitmap(covers[position]);
			} else {
				cover.setImageResource(R.drawable.dw_default_image_bg);
			}
			row.addView(cover, new LinearLayout.LayoutParams(Utils.getRealPixel2(120), Utils.getRealPixel2(120)));
			GroupInfo info = groups.get(position);
			TextView name = new TextView(getContext());
			// The name "/sdcard/DCIM/Camera" with 12 images reads "Camera (12)".
			name.setText((info.name == null ? "" : new File(info.name).getName()) + " (" + info.imgs.size() + ")");
			name.setTextColor(0xff333333);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Utils.getRealPixel2(24);
			row.addView(name, lp);
			return row;
		}
	}
}
