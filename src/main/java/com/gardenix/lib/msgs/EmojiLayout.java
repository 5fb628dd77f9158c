/*
 * Builds a paged emoji picker. Emojis read by SmileyParser are split into pages of 20, each shown
 * as a 7-column GridView whose last cell is a delete button, inside a ViewPager with dot
 * indicators below. Pages are created lazily: initPage makes the first one or two, and selecting
 * the last created page asks the main-thread handler to append the next one. The same handler
 * redraws the indicator dots after each settle. Taps go to an OnItemChooseListener either as a
 * chosen EmojiInfo or as a delete request.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiLayout extends RelativeLayout {
	private ViewPager viewPager;
	private EmojiPagerAdapter pagerAdapter;
	private RelativeLayout pagerContainer;
	/**
	 * Page GridViews in creation order; the pager adapter's positions are indexes into this list,
	 * and nothing ever removes a page from it.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Refers only to the most recently created page; each createPageView call overwrites it.
	 */
	private GridView gridView;
	private EmojiInfo[] emojiInfos;
	private RelativeLayout indicatorContainer;
	private int columnCount = 7;
	private int rowCount = 3;
	/**
	 * 3 rows × 7 columns is 21 cells, minus one cell kept for the delete button, which leaves 20
	 * emojis per page.
	 */
	private int pageSize = rowCount * columnCount - 1;
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Marker stored in the resName of the synthetic delete cell; the click handler and
	 * EmojiItemView recognise that cell by this name.
	 */
	private static final String DEL_EMOJI_RES_NAME = "delEmojiBtn";
	private static final int MSG_UPDATE_INDICATOR = 1;
	private static final int MSG_SCROLL_PAGE = 2;

	public interface OnItemChooseListener {
		public void onItemChoose(EmojiInfo item);
		public void onClickDel();
	}
	
	private OnItemChooseListener itemChooseListener;
	
	public EmojiLayout(Context context) {
		super(context);
		
		initViews(context);
	}
	
	private void createPageView(int page) {
		gridView = new GridView(getContext());
		EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), getPageEmojis(page));
		gridView.setAdapter(adapter);
		gridView.setNumColumns(columnCount);
		gridView.setVerticalSpacing(Utils.getRealPixel2(30));
		gridView.setGravity(Gravity.CENTER);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setSelector(R.drawable.dw_list_items_selecter);
		
		// Appending here is what makes the new page count in EmojiPagerAdapter.getCount; callers
		// still need notifyDataSetChanged.
		pageViews.add(gridView);
		
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	private void initViews(Context context) {
		setBackgroundColor(0xfffafafa);
		
		loadEmojis(context);
		
		LayoutParams pagerContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(380));
		pagerContainer = new RelativeLayout(context);
		addView(pagerContainer, pagerContainerParams);
		
		LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(254));
		pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pagerParams.topMargin = Utils.getRealPixel2(40);
		pagerAdapter = new EmojiPagerAdapter();
		viewPager = new ViewPager(getContext());
		viewPager.setId(Utils.generateViewId());
		viewPager.setAdapter(pagerAdapter);
		pagerContainer.addView(viewPager, pagerParams);
		viewPager.setOnPageChangeListener(new EmojiPageChangeListener());
		
		initPage();
		
		LayoutParams indicatorContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(12));
		indicatorContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorContainerParams.bottomMargin = Utils.getRealPixel2(40);
		indicatorContainer = new RelativeLayout(context);
		indicatorContainer.setId(Utils.generateViewId());
		pagerContainer.addView(indicatorContainer, indicatorContainerParams);
		
		
		// The indicator update is posted rather than run inline, so the dots are drawn when the
		// main looper handles it; the handler field already exists because field initializers run
		// before the constructor body.
		pagerAdapter.notifyDataSetChanged();
		Message msg = handler.obtainMessage();
		msg.what = MSG_UPDATE_INDICATOR;
		msg.arg1 = currentPage;
		msg.sendToTarget();
	}
	
	private ArrayList<EmojiInfo> getPageEmojis(int currentPage) {
		ArrayList<EmojiInfo> emojis = new ArrayList<EmojiInfo>();
		// A page is full when its end index fits. With 45 emojis, page 0 takes indexes 0–19 and
		// page 1 takes 20–39. Page 2 fails the test (60 > 45) and takes the remaining 40–44. Both
		// branches append the delete cell last.
		if (emojiInfos != null && (currentPage + 1) * pageSize <= emojiInfos.length) {  // 每页最后添加一个删除按钮
			for (int i = currentPage * pageSize; i < (currentPage + 1) * pageSize; i ++) {
				emojis.add(emojiInfos[i]);
			}
			EmojiInfo emoji = new EmojiInfo();
			emoji.resId = R.drawable.dw_dw_editpage_delete_smile_btn_out;
			emoji.resName = DEL_EMOJI_RES_NAME;
			emojis.add(emoji);
		} else {
			for (int i = currentPage * pageSize; i < emojiInfos.length; i ++) {
				emojis.add(emojiInfos[i]);
			}
			EmojiInfo emoji = new EmojiInfo();
			emoji.resId = R.drawable.dw_dw_editpage_delete_smile_btn_out;
			emoji.resName = DEL_EMOJI_RES_NAME;
			emojis.add(emoji);
		}
		return emojis;
	}
	
	private void loadEmojis(Context context) {
		SmileyParser smileyParser = new SmileyParser(context);
		emojiInfos = smileyParser.readExpression();
		
		// Ceiling division: 45 emojis give 45 / 20 = 2, plus one for the remainder of 5, so 3
		// pages; 40 emojis give exactly 2.
		pageCount = emojiInfos.length / pageSize;
		if (emojiInfos.length % pageSize != 0) {
			pageCount ++;
		}
		PLog.out("totalpage =" + pageCount);
		PLog.out("data.length =" + emojiInfos.length);
	}
	
	public void initPage() {
		// Twenty or fewer emojis fit on one page; otherwise only pages 0 and 1 are built up front.
		if (emojiInfos != null && emojiInfos.length <= pageSize) {  // 只需要一页
			createPageView(0);
		} else {   // create two pages to show, and use "page changed" to add the third page
			createPageView(0);
			createPageView(1);
		}
	}
	
	public void setOnItemChooseListener(OnItemChooseListener listener) {
		itemChooseListener = listener;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (itemChooseListener != null) {
				EmojiInfo info = ((EmojiItemView) view).emojiInfo;
				if (info == null) return;
				if (info.resName.equals(DEL_EMOJI_RES_NAME)) {
					itemChooseListener.onClickDel();
				} else {
					itemChooseListener.onItemChoose(info);
				}
			}
		}
	};
	
	class EmojiPagerAdapter extends PagerAdapter {

		/**
		 * Removing the view from the pager keeps it in pageViews, so instantiateItem can add the
		 * same GridView back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			
			((ViewPager) container).addView(pageViews.get(position), 0);
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
	}
	
	private class EmojiPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// The indicator is redrawn once per settle, using the page the pager reports as
			// current at that moment.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				currentPage = viewPager.getCurrentItem();
				Message msg = handler.obtainMessage();
				msg.what = MSG_UPDATE_INDICATOR;
				msg.arg1 = currentPage;
				msg.sendToTarget();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			// Fires only when the selected page is the last one created and is not the first. With
			// 3 pages in total, selecting page 1 of the first two posts arg1 = 2, which creates
			// page 2. Selecting page 2 later posts 3, which the handler rejects because 3 is not
			// below pageCount.
			if (pageViews.size() == position + 1 && position + 1 > 1) {  // add the new page
				// The background thread only posts the message; the handler is bound to the main
				// looper, so createPageView still runs on the main thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = MSG_SCROLL_PAGE;
						msg.arg1 = position + 1;
						msg.sendToTarget();
					}
				}).start();
			}
			
		}
	}
	
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
	      @Override
	      public void handleMessage(Message msg) {
	    	  super.handleMessage(msg);
	    	  
	        switch (msg.what) {
	        case MSG_UPDATE_INDICATOR:
	        	if (indicatorContainer != null) {
	        		indicatorContainer.removeAllViews();
		        	for (int i=0;i<pageCount;i++) {
		        		LayoutParams params = new LayoutParams(Utils.getRealPixel2(12), Utils.getRealPixel2(12));
		        		params.addRule(RelativeLayout.CENTER_VERTICAL);
		        		ImageView imageView = new ImageView(getContext());
		        		// Ids are i + 1 so that dot i can be placed RIGHT_OF id i, which belongs
		        		// to the previous dot; dot 0 has no anchor and starts at the left.
		        		imageView.setId(i + 1);
		        		if (i != 0) {
		        			params.addRule(RelativeLayout.RIGHT_OF, i);
		        		}
		        		params.leftMargin = Utils.getRealPixel2(20);
		        		if (i == msg.arg1) {
		        			imageView.setImageResource(R.drawable.dw_indicate_1);
		        		} else {
		        			imageView.setImageResource(R.drawable.dw_indicate_2);
		        		}
		        		indicatorContainer.addView(imageView, params);
		        	}
	        	}
	        	break;
	        case MSG_SCROLL_PAGE:
	        	// Stops page creation past the last page counted by loadEmojis.
	        	if (msg.arg1 < pageCount) {
	        		createPageView(msg.arg1);
	        		pagerAdapter.notifyDataSetChanged();
	        	}
	        	break;
	        }
	      }
	};
	
	class EmojiItemView extends RelativeLayout {
		public EmojiInfo emojiInfo;
		private ImageView iconView;
		
		public EmojiItemView(Context context) {
			super(context);
			
			initViews(context);
		}
		
		private void initViews(Context context) {
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(CENTER_IN_PARENT);
			iconView = new ImageView(context);
			addView(iconView, params1);
		}
		
		public void setEmoji(EmojiInfo info) {
			emojiInfo = info;
			// The delete cell uses a background drawable instead of its own image; an info with
			// resId 0 sets no icon.
			if (info != null && info.resId != 0 && info.resName.equals(DEL_EMOJI_RES_NAME)) {
				iconView.setBackgroundResource(R.drawable.dw_emoji_del_btn);
			} else if (info != null && info.resId != 0) {
				iconView.setImageResource(info.resId);
			}
		}
	}

	private class EmojiGridAdapter extends BaseAdapter {
		ArrayList<EmojiInfo> emojis;
		
		public EmojiGridAdapter(Context context, ArrayList<EmojiInfo> items) {
			emojis = items;
		}
		
		@Override
		public int getCount() {
			return emojis.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the EmojiInfo; the click handler reads the data
			// from EmojiItemView.emojiInfo instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new EmojiItemView(getContext());
			}
			
			((EmojiItemView) convertView).setEmoji(emojis.get(position));
			return convertView;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored rather than passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
}
