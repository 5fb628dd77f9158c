/*
 * Implements pull-to-refresh: a header row built in code sits above the content child with a
 * negative top margin, so it starts hidden. When the list, grid or scroll view under the finger is
 * already at its top, a downward drag is intercepted. Each move then shifts the header's top
 * margin and shrinks the content's bottom margin by the same amount. On release, the header either
 * animates back to hidden or settles fully shown and notifies the RefreshListener; a Scroller
 * drives both animations through computeScroll. The caller must call finishRefresh to hide the
 * header and allow the next refresh.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RefreshableView extends LinearLayout {
	public final static String TAG = "RefreshableView";
	private Scroller scroller;
	private LinearLayout headerLayout;
	private LinearLayout timeLayout;
	private ImageView arrowImage;
	private ImageView progressImage;
	private TextView timeText;
	private TextView statusText;
	private int lastX;
	private int lastY;
	/**
	 * Top margin at which the header is fully hidden. It is the negative of the header's height,
	 * so a margin of 0 shows the whole header and a positive margin means it has been pulled past
	 * full view.
	 */
	private int headerHiddenTop = -Utils.getRealPixel2(120);
	/**
	 * Bottom margin of the content as declared when it was added; moving the header subtracts the
	 * exposed header height from this value.
	 */
	private int contentBottomMargin = 0;
	private boolean dragging = false;//正在拖动
	private boolean refreshEnabled = true;
	private RefreshListener refreshListener;
	private boolean refreshing = false;
	Calendar lastUpdateCalendar ;
	SimpleDateFormat timeFormat;
	private Context context;
	public interface RefreshListener{
		public void onRefresh(RefreshableView view);
	}
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public RefreshableView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	
	/**
	 * Depth-first search for the first visible ListView, ScrollView or GridView whose global
	 * visible rectangle holds the given raw touch point. A list type that does not hold the point
	 * returns null without searching its children, and the first hit in child order wins.
	 */
	private View findScrollableChild(View currentChild , int curX , int curY)
	{
		if (currentChild instanceof android.widget.ListView || currentChild instanceof android.widget.ScrollView || currentChild instanceof android.widget.GridView)
		{
			Rect listArea = new Rect();
			currentChild.getGlobalVisibleRect(listArea);
			if(listArea.contains(curX, curY)  && currentChild.getVisibility() == View.VISIBLE)
			{
				return (View) currentChild;
			}
		}
		else if (currentChild instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) currentChild;
			int count = vg.getChildCount();
			for (int i=0;i<count;i++)
			{
				View c = findScrollableChild(vg.getChildAt(i), curX, curY);
				if (c != null)
				{
					return c;
				}
			}
		}
		return null;
	}
	
	private void initView() {
		lastUpdateCalendar = Calendar.getInstance();
		scroller = new Scroller(context);
		timeFormat = new SimpleDateFormat("HH:mm");
		PLog.out("RefreshableView" , "时间:" + timeFormat.format(System.currentTimeMillis()));
		//初始化滚动条
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, -headerHiddenTop);
		// The header is exactly as tall as the hidden offset, so this negative margin places it
		// entirely above the view's top edge.
		layoutParams.topMargin = headerHiddenTop;//让滚动条隐藏
		layoutParams.gravity = Gravity.CENTER;
		headerLayout = new LinearLayout(context);
		addView(headerLayout, layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		RelativeLayout headerRow = new RelativeLayout(context);
		headerLayout.addView(headerRow, layoutParams);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout imageLayout = new RelativeLayout(context);
		imageLayout.setId(Utils.generateViewId());
		headerRow.addView(imageLayout, rlp);
		
		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowImage = new ImageView(context);
		arrowImage.setImageResource(R.drawable.dw_refresh_arrow_down);
		imageLayout.addView(arrowImage, rlp);
		
		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		progressImage = new ImageView(context);
		imageLayout.addView(progressImage, rlp);
		progressImage.setImageResource( R.drawable.dw_progressbar_anim_dark);
		// The progress animation is started once here and keeps running; the refresh states only
		// toggle the image's visibility.
		AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getDrawable();
		if(animationDrawable != null) {
			animationDrawable.start();
		}
		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.RIGHT_OF, imageLayout.getId());
		rlp.leftMargin = Utils.getRealPixel2(20);
		LinearLayout subLinearLayout = new LinearLayout(context);
		subLinearLayout.setOrientation(LinearLayout.VERTICAL);
		headerRow.addView(subLinearLayout, rlp);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusText = new TextView(context);
		statusText.setText("松开刷新");
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		statusText.setTextColor(Color.rgb(140, 140, 140));
		subLinearLayout.addView(statusText, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeLayout = new LinearLayout(context);
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		subLinearLayout.addView(timeLayout, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView decText = new TextView(context);
		decText.setText("最后更新:");
		decText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		decText.setTextColor(Color.rgb(140, 140, 140));
		timeLayout.addView(decText, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeText = new TextView(context);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeText.setTextColor(Color.rgb(140, 140, 140));
		timeLayout.addView(timeText, lp);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
	
		// Each child added with LinearLayout params overwrites the stored margin, so the header
		// added in initView records its own 0 and a child added later replaces it.
		if(params instanceof LinearLayout.LayoutParams) {
			contentBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		}
		super.addView(child, index, params);
	}
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if(params instanceof LinearLayout.LayoutParams) {
			contentBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		}
		super.addView(child, params);
	}

	/**
	 * @Description 滚动条滚动
	 * @param dy 手指移动的距离
	 */
	private void moveHeader(int dy) {
		 LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		

		LayoutParams clp;
		// A downward drag moves the header by only 30% of the finger distance, with no upper
		// limit; e.g. dy 20 adds 6 to the top margin. An upward drag moves it by 90%; e.g. dy -20
		// subtracts 18.
		if(dy > 0) {
			lp.topMargin += (dy * 0.3f);
			headerLayout.setLayoutParams(lp);
			headerLayout.invalidate();
			
			View v = getContentView();
			if(v != null) {
				clp = (LayoutParams) v.getLayoutParams();
				// The content's bottom margin drops by the header's visible height, going
				// negative, so the content keeps its measured height while the header pushes it
				// down and no gap opens at the bottom.
				clp.bottomMargin = contentBottomMargin - (lp.topMargin - headerHiddenTop);//防止底部空隙
				v.setLayoutParams(clp);
				v.invalidate();
			}
			invalidate();
		} else {
			// An upward move is applied only if the new margin does not go above the hidden
			// offset; a move that would overshoot is dropped rather than clamped.
			int topMargin = (int) (lp.topMargin + dy * 0.9f);
			if(topMargin >= headerHiddenTop) {
				lp.topMargin = topMargin;
				headerLayout.setLayoutParams(lp);
				headerLayout.invalidate();
				
				View v = getContentView();
				if(v != null) {
					clp = (LayoutParams) v.getLayoutParams();
					clp.bottomMargin = contentBottomMargin - (lp.topMargin - headerHiddenTop);//防止底部空隙
					v.setLayoutParams(clp);
					v.invalidate();
				}
				invalidate();
			}
		}
		timeText.setVisibility(VISIBLE);
		statusText.setVisibility(VISIBLE);
		arrowImage.setVisibility(VISIBLE);
		progressImage.setVisibility(GONE);
		// A positive top margin means the header is fully shown, the same threshold releaseHeader
		// uses, so the text and arrow announce that letting go will refresh.
		if(lp.topMargin > 0) {
			statusText.setText(R.string.dw_refresh_release_text);
			arrowImage.setImageResource(R.drawable.dw_refresh_arrow_up);
		} else {
			statusText.setText(R.string.dw_refresh_down_text);
			arrowImage.setImageResource(R.drawable.dw_refresh_arrow_down);
		}
	}
	private void updateTimeText(){
		timeLayout.setVisibility(VISIBLE);
		Calendar currCalendar = Calendar.getInstance();
		String time = timeFormat.format(lastUpdateCalendar.getTimeInMillis());
		String date;
		// On the same calendar day as the last update a today prefix is shown; otherwise month and
		// day are shown, e.g. a last update on 5 March at 09:07, viewed on a later day, reads 3-5
		// 09:07.
		if(lastUpdateCalendar.get(Calendar.YEAR) == currCalendar.get(Calendar.YEAR) && lastUpdateCalendar.get(Calendar.DAY_OF_YEAR) == currCalendar.get(Calendar.DAY_OF_YEAR)){
			date = "今天 ";
		}else{
			// getMonth is zero-based, hence the plus one; the two ints are summed before the dash
			// turns the expression into a string.
			date = lastUpdateCalendar.getTime().getMonth() + 1 + "-" + lastUpdateCalendar.getTime().getDate() + " ";
		}
		timeText.setText(date + time);
		
	}
	/**
	 * @Description 手指放开
	 */
	private void releaseHeader() {
		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		if(lp.topMargin > 0) {//下拉超过一定高度
			startRefresh();//开始动画
		} else {
			hideHeader();//收起
		}
	}
	/**
	 * @Description 收起滚动条
	 */
	private void hideHeader() {
		 LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		int dy = lp.topMargin;
		// The scroller runs from the current top margin to the hidden offset; computeScroll copies
		// each intermediate Y into the header's margin.
		scroller.startScroll(0, dy, 0, headerHiddenTop - dy);
		invalidate();
	}
	/**
	 * @Description 开始动画
	 */
	private void startRefresh() {
		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		int dy = lp.topMargin;
		timeLayout.setVisibility(GONE);
		arrowImage.setVisibility(GONE);
		progressImage.setVisibility(VISIBLE);
		// Animates the header to margin 0, where it rests fully shown while the refresh runs.
		scroller.startScroll(0, dy, 0, 0 - dy);
		statusText.setText(R.string.dw_refresh_refreshing_text);
		invalidate();
		// The refreshing flag stops repeated pulls from calling the listener again until
		// finishRefresh clears it; without a listener the flag is never set.
		if(refreshListener != null && !refreshing) {
			refreshing = true;
			refreshListener.onRefresh(this);
		}
	}
	
	/**
	 * Tests only the second child, the content, searching under the last touch point. An empty
	 * list or grid, or no scrollable view under the finger, counts as not at top.
	 */
	private boolean isContentAtTop(){
		int count = getChildCount();
		boolean top = false;
		if(count > 1 ) {
			
			View v = findScrollableChild(getChildAt(1), lastX, lastY );
			if(v != null) {
				if(v instanceof android.widget.ListView) {
					if(((android.widget.ListView) v).getChildAt(0) != null) {
						// At top means the first item is shown and its top is within 3 pixels of
						// the list's top padding.
						top = Math.abs(((android.widget.ListView) v).getChildAt(0).getTop() - ((android.widget.ListView) v).getListPaddingTop()) < 3 && ((android.widget.ListView) v).getFirstVisiblePosition() == 0;
					}
				} else if(v instanceof android.widget.ScrollView){
					top = ((android.widget.ScrollView) v).getScrollY() == 0;
				} else if(v instanceof android.widget.GridView) {
					if(((android.widget.GridView) v).getChildAt(0) != null) {
						top = Math.abs(((android.widget.GridView) v).getChildAt(0).getTop() - ((android.widget.GridView) v).getListPaddingTop()) < 3 && ((android.widget.GridView) v).getFirstVisiblePosition() == 0;
					}
				}			
			}
		}
		
		
		return top;
	}
	
	private View getContentView() {
		View v = null;
		if(getChildCount() > 1){
			v = getChildAt(1);
		}
		return v;
	}
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			 LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
			// Clamps the animated margin so the header never goes above its hidden offset.
			if(y < headerHiddenTop) {
				y = headerHiddenTop;
			}
			lp.topMargin = y;
			headerLayout.setLayoutParams(lp);
			headerLayout.invalidate();
			
			View v = getContentView();
			if(v != null) {
				LayoutParams clp = (LayoutParams) v.getLayoutParams();
				clp.bottomMargin = contentBottomMargin - (y - headerHiddenTop);
				v.setLayoutParams(clp);
				v.invalidate();
			}
			
			invalidate();
		}
	}
	/**
	 * @Description 用于刷新完成时调用本方法关闭
	 */
	public void finishRefresh(boolean update) {
		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		int dy = lp.topMargin;
		// Hides the header from wherever it is and clears the refreshing flag. The last-update
		// time is reset only when update is true, and shows the next time the header is dragged.
		scroller.startScroll(0, dy, 0, headerHiddenTop - dy);
		invalidate();
		refreshing = false;
		if(update)
			lastUpdateCalendar = Calendar.getInstance();
	}
	
	public boolean getIsRefreshing() {
		return refreshing;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		int x = (int) ev.getRawX();
		int dy;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			dy = y - lastY;
			lastY = y;
			lastX = x;
			//往上拖动不拦截
		
			if(dy > 6 && isContentAtTop() && refreshEnabled) {
				return true;
			}
			break;
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		int x = (int) ev.getRawX();
		int dy = 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			dy = y - lastY;
			// Moves drive the header when it is already partly shown, or when the content is at
			// its top; the time text is rebuilt on every such move.
			if(refreshEnabled && (((LayoutParams) headerLayout.getLayoutParams()).topMargin > headerHiddenTop || isContentAtTop()) && (dy < 6 && dy > -1 || !dragging)) {
				updateTimeText();
				moveHeader(dy);
			}
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling always decides between refreshing and hiding, based on the
			// header's current margin.
			releaseHeader();
			break;

		default:
			break;
		}
		
		// Returning true consumes every event that reaches this handler.
		return true;
	}
	
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}
	
	public void setRefreshListener(RefreshListener listener){
		refreshListener = listener;
	}
	/**
	 * 设置刷新时间
	 * 
	 * @param time
	 *            从现在到上次刷新时的毫秒数
	 */
	public void setRefreshTime(long time) {
		if (time > 0) {
			timeLayout.setVisibility(VISIBLE);
			// Splits the elapsed milliseconds into days, hours and minutes, dropping seconds; e.g.
			// 90,061,000 ms gives 1 day, 1 hour and 1 minute, shown as 1天1小时1分钟. A time of 0 or
			// less leaves the text unchanged.
			int day = (int) (time / 24 / 3600 / 1000);
			int hour = (int) (time - 24L * 3600 * 1000 * day)
					/ 3600 / 1000;
			int munite = (int) (time - 24L * 3600 * 1000 * day - 3600 * 1000
					* hour) / 60 / 1000;
			String updated = null;
			if(day != 0)
				updated = day + "天";
			if(hour != 0)
				updated = (updated == null ? "" : updated) + hour + "小时";
			if(munite != 0)
				updated = (updated == null ? "" : updated) + munite + "分钟";
			// When every part is zero, i.e. under a minute, the text falls back to one minute.
			if(updated == null)
				updated = "1分钟";
			timeText.setText(updated);
		}
	}
	
}
