/*
 * Drop-down popup showing a four-column grid of sort labels that arrive as JSON from an asset
 * cache. The constructor builds the window and grid and registers itself as the cache's callback;
 * the label list starts empty and onLoaded later fills it and refreshes the adapter. Tapping a
 * label reports its position to the SortItemClickListener, records it as selected, dismisses the
 * popup and redraws the grid. Showing and dismissing swap the up and down arrow drawables on the
 * button passed to setAnchorButton.
 */
package cn.garmevio.photo.ui.discover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.AssetJsonCache;
import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DrawableUtil;
import cn.garmevio.photo.util.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSortPopup extends PopupWindow implements AssetJsonCache.ResultCallback {

	private Context context;
	/**
	 * The adapter holds this same list instance, so onLoaded must append to it rather than assign
	 * a new list, or the grid would keep showing the old one.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	private LabelAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first label is drawn as selected before any tap.
	 */
	private int selectedIndex;
	private GridView gridView;

	private LinearLayout contentLayout;
	private SortItemClickListener itemClickListener;
	private RadioButton anchorButton;

	private AssetJsonCache labelLoader;


	public DiscoverSortPopup(Context context, SortItemClickListener itemClickListener) {
		super(context);

		this.context = context;
		inflater = LayoutInflater.from(this.context);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.poco_discover_sort_grid_layout, null);
		contentLayout.setLayoutParams(params);
		labelLoader = new AssetJsonCache(this.context, "discover_label", "DISCOVER", "discoverlabel.json");
		// Loaded results come back through onLoaded below.
		labelLoader.setResultCallback(this);

		setContentView(contentLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		// An empty ColorDrawable background, together with setOutsideTouchable, lets touches
		// outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);

		gridView = (GridView) contentLayout.findViewById(R.id.poco_discover_sort_grid);

		adapter = new LabelAdapter(this.context, labels);
		gridView.setFocusable(true);
		gridView.setAdapter(adapter);
		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		// Returning true only for move events consumes drags so the grid does not scroll, while
		// taps still reach the label views.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.ACTION_MOVE == event.getAction();
			}
		});

		this.itemClickListener = itemClickListener;
		gridView.requestFocus();
	}

	/**
	 * The position must be below the number of loaded labels, or the ArrayList lookup throws
	 * IndexOutOfBoundsException.
	 */
	public String getLabel(int position) {
		return labels != null ? labels.get(position) : null;
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		DrawableUtil.setRightDrawable(anchorButton, context.getResources(), R.drawable.poco_discover_title_right_up);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The arrow goes back to the down drawable only when the window reports it is no longer
		// showing.
		if (isDismissed()) {
			DrawableUtil.setRightDrawable(anchorButton, context.getResources(), R.drawable.poco_discover_title_right_down);
		}
	}

	public boolean isDismissed() {
		return !isShowing();
	}

	public void setAnchorButton(RadioButton anchorButton) {
		this.anchorButton = anchorButton;
	}

	public interface SortItemClickListener {
		public void onSortItemClick(View view, int position);
	}

	public interface PopupAttachListener {
		public void onPopupAttached(DiscoverSortPopup popup);
	}

	/**
	 * Uses neither this instance's state nor its grid; it only hands the given popup to the
	 * listener.
	 */
	public void bindPopup(DiscoverSortPopup popup, PopupAttachListener listener) {
		listener.onPopupAttached(popup);
	}

	class LabelAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> labels;
		/**
		 * A quarter of the screen width, so four cells fill a row; getView makes each cell half as
		 * tall as it is wide.
		 */
		private int itemWidth;

		public LabelAdapter(Context context, ArrayList<String> labels) {
			this.context = context;
			itemWidth = ScreenUtils.getScreenWidth(this.context)/4;
			this.labels = labels;
		}

		@Override
		public int getCount() {
			// Example: 6 labels gives 6 / 4 = 1, then (1 + 1) * 4 = 8 cells, the last two blank; 0
			// or 8 labels are returned unchanged.
			int item_size = 0;
			if (null == labels) {
				item_size = 0;
			} else {
				item_size = labels.size();
			}
			// Pad the grid up to full rows of four
			if (item_size == 0 || item_size % 4 == 0) {
				return item_size;
			} else {
				item_size = item_size / 4;
				return (item_size + 1) * 4;
			}
		}

		@Override
		public Object getItem(int position) {
			return labels != null ? labels.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.discover_sort_menu_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth/2));
				holder = new ViewHolder();
				holder.tagView = (TextView) convertView.findViewById(R.id.tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Padding cells past the last label become disabled white blanks with no click
			// handling.
			if ((position + 1) > labels.size()) {
				holder.tagView.setEnabled(false);
				holder.tagView.setBackgroundColor(Color.WHITE);
			}

			// A recycled view may have been a blank cell, so real labels re-enable it and restore
			// the background before setting text and listener.
			if (labels != null && labels.size() > 0 && (position + 1) <= labels.size()) {
				holder.tagView.setEnabled(true);
				holder.tagView.setBackgroundResource(R.drawable.color_white_to_gray_333333);
				holder.tagView.setText(labels.get(position));
				holder.tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is told first, then the selection is stored and the grid
						// redrawn so the highlight has moved the next time the popup is shown.
						itemClickListener.onSortItemClick(v, position);
						selectedIndex = position;
						dismiss();
						adapter.notifyDataSetChanged();
					}
				});
				if (selectedIndex == position) {
					holder.tagView.setSelected(true);
				} else {
					holder.tagView.setSelected(false);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tagView;
		}
	}

	@Override
	public void onLoaded(JSONObject jobj) {
		try {
			if (jobj != null) {
				int code =jobj.getInt("code");
				if (code == 200) {
					ArrayList<String> labels = new ArrayList<>();
					JSONArray jArr = jobj.getJSONArray("data");
					int size = jArr.length();
					for (int i = 0; i < size; i++) {
						labels.add(jArr.getString(i));
					}
					this.labels.addAll(labels);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
