/*
 * Draws a horizontally scrollable row of tab labels with a thin base line and a thicker selection
 * bar under the current label, and reports taps as page indices. layoutItems measures each label's
 * text and picks its width from the mode; it runs from onMeasure, setItems, setMode and
 * setCurItem. The inner view sets each item's left edge while drawing. updatePosition reads those
 * edges and widths to place the bar between the current and next label by a fractional offset, and
 * scrolls the container to keep the bar in view, so the first draw calls it once itself.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.gardenix.lib.utils.Utils;

public class ViewPagerIndicator extends RelativeLayout {
	public static final int MODE_FIXITEMSPACE = 2;
	public static final int MODE_AUTOITEMWIDTH = 3;// 自动伸展到填满整个屏幕，最小不可小于起初设置的itemwidth
	public static final int MODE_FIXITEMWIDTH = 4;// item的宽度都等于itemwidth
	/**
	 * left and width are in the inner view's pixels; textWidth is the sum of glyph widths and
	 * textBottom the font's bottom extent, both measured at the size the label is drawn with.
	 */
	private class TabItem {
		int left;
		int width;
		int textWidth;
		float textBottom;
		String text;
	}
	public interface OnChangePageListener{
		void onChange(int index);
	}
	private class IndicatorView extends View {
		public IndicatorView(Context context) {
			super(context);
		}
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// With no items, touches pass through untouched.
			if(items == null) {
				return super.dispatchTouchEvent(event);
			}
			int action = event.getAction();
			float x = event.getX();
			// Only a release selects a tab: the first item whose span from left to left+width
			// holds x wins, so a point on a shared edge goes to the left item, and x beyond the
			// last item fires nothing; curItem itself is not changed here.
			if(action == MotionEvent.ACTION_UP) {
				int index = 0;
				for (TabItem item : items) {
					if(x >= item.left && x <= item.left+item.width) {
						if(pageListener != null) {
							pageListener.onChange(index);
						}
						break;
					}
					index++;
				}
			}
			return super.dispatchTouchEvent(event);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();

			paint.setAntiAlias(true);
			paint.setColor(baseLineColor);
			// The base line is drawn before the empty check, so it shows even with no items.
			canvas.drawRect(0, height-baseLineHeight, width, height, paint);
			
			if(items == null) {
				return;
			}
			int avgWidth = width/items.length;

			if(mode == MODE_AUTOITEMWIDTH) {
				// Slots split the outer layout's width, not this view's: with an outer width of
				// 600 and 3 items each gets 200, but with itemWidth 250 each gets 250 and the
				// 750-pixel row scrolls.
				avgWidth = ViewPagerIndicator.this.getWidth()/items.length;
				if(avgWidth < itemWidth) {
					avgWidth = itemWidth;
				}
				int left = 0;
				for (int i=0; i<items.length; i++) {
					TabItem item = items[i];
					if(i == curItem) {
						paint.setTextSize(textSizeSelected);
						paint.setColor(textColorSelected);
					} else {
						paint.setTextSize(textSizeNormal);
						paint.setColor(textColorNormal);
					}
					item.left = left;

					item.width = avgWidth;
					left += avgWidth;

					// Text is centred in its slot, with its bottom extent plus bottomSpace kept
					// above the view's bottom edge.
					canvas.drawText(item.text, item.left+(item.width-item.textWidth)/2, height-item.textBottom-bottomSpace, paint);
				}
			}
			if(mode == MODE_FIXITEMSPACE) {
				int left = 0;
				int index = 0;
				for (TabItem item : items) {
					if(index == curItem) {
						paint.setTextSize(textSizeSelected);
						paint.setColor(textColorSelected);
					} else {
						paint.setTextSize(textSizeNormal);
						paint.setColor(textColorNormal);
					}
					// A gap comes before every label; onMeasure adds the trailing one.
					left += itemSpace;
					item.left = left;
					canvas.drawText(item.text, item.left, height-item.textBottom-bottomSpace, paint);
					left += item.width;
					index++;
				}
			}
			if(mode == MODE_FIXITEMWIDTH) {
				int left = 0;
				int index = 0;
				for(TabItem item : items) {
					if(index == curItem) {
						paint.setTextSize(textSizeSelected);
						paint.setColor(textColorSelected);
					} else {
						paint.setTextSize(textSizeNormal);
						paint.setColor(textColorNormal);
					}
					item.left = left;
					canvas.drawText(item.text, item.left+(item.width-item.textWidth)/2, height-item.textBottom-bottomSpace, paint);
					left += item.width;
					index ++;
				}
			}
			// Left edges exist only after the loops above, so the bar is placed once here from
			// curItem and the last offset.
			if(!positionInitialized) {
				positionInitialized = true;
				updatePosition(curItem, positionOffset);
			}
			paint.setColor(selectedLineColor);
			// textLineMargin widens the bar by the same amount on each side.
			canvas.drawRect(indicatorStart-textLineMargin, height-selectedLineHeight, indicatorEnd+textLineMargin, height, paint);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if(items == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			int w = 0;
			for (TabItem item : items) {
				w += item.width;
			}
			if(mode == MODE_AUTOITEMWIDTH) {
				int parentWidth = ViewPagerIndicator.this.getMeasuredWidth();
				// In auto-width mode the row is never narrower than the outer layout.
				w = parentWidth>w?parentWidth:w;
			}
			if(mode == MODE_FIXITEMSPACE) {
				// One gap before each item plus one after the last: 3 items need 4 gaps.
				w += itemSpace*(items.length+1);
			}

			w = resolveSize(w, widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(w, h);
		}

	}
	private OnChangePageListener pageListener;
	private HorizontalScrollView scrollView;
	private IndicatorView indicatorView;
	private TabItem[] items;
	private int itemWidth = Utils.getRealPixel2(100);
	private int curItem = 0;
	private int textColorSelected = 0xff333333;
	private int textColorNormal = 0xffaaaaaa;

	/**
	 * Density-independent values scaled to pixels in init; the compound assignment truncates, so
	 * 14 at density 2.75 becomes 38.
	 */
	private int textSizeSelected = 14;
	private int textSizeNormal = 14;

	private int selectedLineColor = 0xff000000;
	private int baseLineColor = 0xffdddddd;
	private int selectedLineHeight = 2;
	private int baseLineHeight = 1;

	/**
	 * Set by the first draw once item positions are known.
	 */
	private boolean positionInitialized = false;
	private float positionOffset = 0;
	private Paint paint;
	/**
	 * Bar edges in inner-view pixels, written by updatePosition and read by onDraw.
	 */
	private float indicatorStart = 0, indicatorEnd = 0;
	private int itemSpace;
	private int bottomSpace;
	private int textLineMargin = Utils.getRealPixel2(0);
	private int mode = MODE_AUTOITEMWIDTH;
	public ViewPagerIndicator(Context context) {
		super(context);
		paint = new Paint();
		init(context);
	}
	private void relayout() {
		layoutItems(getWidth());
	}
	private void layoutItems(int totalWidth) {
		if(items != null) {
			for(int index=0; index<items.length; index++) {
				TabItem item = items[index];
				if(index == curItem) {
					paint.setTextSize(textSizeSelected);
				} else {
					paint.setTextSize(textSizeNormal);
				}
				// The selected label is measured at its own size, so it can be wider than the same
				// text unselected.
				item.textBottom = paint.getFontMetrics().bottom;
				float[] w = new float[item.text.length()];
				paint.getTextWidths(item.text, w);
				item.textWidth = 0;
				for (float f : w) {
					item.textWidth += f;
				}
				// In fixed-space mode the slot is just the text width.
				item.width = item.textWidth;
				if(mode == MODE_FIXITEMWIDTH) {
					item.width = itemWidth;
				} else if(mode == MODE_AUTOITEMWIDTH) {
					// totalWidth is 0 before the first measure; the floor below still keeps each
					// slot at least itemWidth wide.
					if(totalWidth > 0) {
						item.width = totalWidth/items.length;
						if(item.width < itemWidth) {
							item.width = itemWidth;
						}
					}
					if(item.width < itemWidth) {
						item.width = itemWidth;
					}
				}
			}
			invalidate();
		}
	}
	private void init(Context context) {
		setBackgroundColor(0xffffffff);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		textSizeSelected*=dm.density;
		textSizeNormal*=dm.density;
		// The scroll view wraps its content and is centred, so a row narrower than the layout sits
		// in the middle.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		addView(scrollView, params);
		indicatorView = new IndicatorView(context);
		scrollView.addView(indicatorView);
		// Being clickable makes the view accept the down event, so the later release reaches
		// dispatchTouchEvent.
		indicatorView.setClickable(true);
	}
	public int getCurItem() {
		return curItem;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The outer width is passed on so auto-width mode can split it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		layoutItems(width);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setBottomSpace(int bottomSpace) {
		this.bottomSpace = bottomSpace;
	}
	/**
	 * Sizes are remeasured because selected and normal text sizes can differ; the bar moves only
	 * when updatePosition is called.
	 */
	public void setCurItem(int curItem) {
		this.curItem = curItem;
		relayout();
	}

	/**
	 * Takes a layout-params height such as MATCH_PARENT, WRAP_CONTENT or a pixel value.
	 */
	public void setHeightType(int heightType) {
		LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
		params.height = heightType;
		scrollView.setLayoutParams(params);
	}
	@Override
	public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
		scrollView.setHorizontalFadingEdgeEnabled(horizontalFadingEdgeEnabled);
	}
	public void setItemSpace(int itemSpace) {
		this.itemSpace = itemSpace;
	}
	/**
	 * Out-of-range indices are ignored; only a repaint follows, so text widths stay as measured
	 * until layoutItems runs again.
	 */
	public void setItemText(int index, String text) {
		if(index >= 0 && index < items.length) {
			TabItem item = items[index];
			item.text = text;
			indicatorView.invalidate();
		}
	}
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
	/**
	 * Selection resets to the first tab and widths are remeasured before the inner view
	 * re-measures.
	 */
	public void setItems(String[] strings) {
		items = new TabItem[strings.length];
		for (int i=0; i<strings.length; i++) {
			TabItem item = new TabItem();
			item.text = strings[i];
			items[i] = item;
		}
		curItem = 0;
		relayout();
		indicatorView.requestLayout();
	}
	public void setLineColors(int selectedColor, int baseColor) {
		selectedLineColor = selectedColor;
		baseLineColor = baseColor;
	}
	public void setLineHeight(int selectedHeight, int baseHeight) {
		selectedLineHeight = selectedHeight;
		baseLineHeight = baseHeight;
	}
	public void setMode(int mode) {
		this.mode = mode;
		relayout();
		indicatorView.requestLayout();
	}
	public void setOnChangePageListener(OnChangePageListener pageListener) {
		this.pageListener = pageListener;
	}
	public void setTextColors(int textColorSelected, int textColorNormal) {
		this.textColorSelected = textColorSelected;
		this.textColorNormal = textColorNormal;
	}

	public void setTextLineMargin(int textLineMargin) {
		this.textLineMargin = textLineMargin;
		invalidate();
	}

	/**
	 * Sizes are given in density-independent units and take effect at the next layout pass.
	 */
	public void setTextSize(int sizeSelected, int sizeNormal) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		textSizeSelected = (int) (sizeSelected*dm.density);
		textSizeNormal = (int) (sizeNormal*dm.density);
	}
	/**
	 * pos is the current page and offset the fraction toward the next one. With current start 100
	 * and width 60, next start 300 and width 80, offset 0.5 gives start 200 and end 270, a bar 70
	 * wide.
	 */
	public void updatePosition(int pos, float offset) {
		positionOffset = offset;
		TabItem curTabItem = items[pos];

		int curStart = curTabItem.left+(curTabItem.width-curTabItem.textWidth)/2;

		float lineLeft = 0, lineRight = 0;

		if(pos+1 < items.length) {
			TabItem nextTabItem = items[pos+1];
			int nextStart = nextTabItem.left+(nextTabItem.width-nextTabItem.textWidth)/2;
			indicatorStart = curStart+(nextStart-curStart)*offset;
			indicatorEnd = indicatorStart+(nextTabItem.textWidth-curTabItem.textWidth)*offset+curTabItem.textWidth;

			// The padded edges are used only to decide scrolling, not for drawing.
			lineLeft = indicatorStart-itemSpace-(nextTabItem.width-nextTabItem.textWidth)/2;
			lineRight = indicatorEnd+itemSpace+(nextTabItem.width-nextTabItem.textWidth)/2;
		} else {
			indicatorStart = curStart;
			indicatorEnd = curStart+curTabItem.textWidth;
			lineLeft = indicatorStart-itemSpace-(curTabItem.width-curTabItem.textWidth)/2;
			lineRight = indicatorEnd+itemSpace+(curTabItem.width-curTabItem.textWidth)/2;
		}

		// If the padded right edge passes the visible width, it is scrolled to the right border;
		// otherwise a padded left edge hidden to the left is scrolled to the left border.
		if(lineRight-scrollView.getScrollX()>getWidth()) {
			scrollView.scrollTo((int) lineRight-getWidth(), 0);
		} else if(lineLeft-scrollView.getScrollX() < 0) {
			scrollView.scrollTo((int) lineLeft, 0);
		}
		indicatorView.invalidate();
	}
}
