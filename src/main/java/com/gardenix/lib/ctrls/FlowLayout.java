/*
 * Places visible children in rows from left to right, starting a new row when the next child,
 * margins included, would pass the inner width. onMeasure and onLayout apply the same wrapping
 * rule to the same measured sizes, so their rows match. Single-line mode stops after the first row
 * and lays the remaining children out with zero size.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto new lines; in single-line mode the
 * children that don't fit are hidden.
 */
public class FlowLayout extends ViewGroup {
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * Built from any other params type; only width and height carry over, and margins start at
		 * zero.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private boolean singleLine;

	public FlowLayout(Context context) {
		super(context);
	}

	public void setSingleLine() {
		singleLine = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit a row never wraps, so all children share one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, lineHeight = 0, height = 0, width = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.getVisibility() == GONE) continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test gives a child wider than the row a row of its own instead of leaving
			// an empty row. For example, with inner width 300 and widths 120, 120, 120, x goes
			// 120, then 240, and 360 > 300 wraps the third child.
			if(x > 0 && x + w > maxWidth) {
				// Children after the first overflow are not measured in this pass.
				if(singleLine) break;
				height += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += w;
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, h);
		}
		height += lineHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		boolean full = false;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if(x > 0 && x + w > maxWidth) {
				// Once full is set, x stays 0, so every later child also ends here.
				if(singleLine) full = true;
				y += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			if(full) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	/**
	 * A child whose params fail this check is given params from generateLayoutParams, which keeps
	 * the casts in both passes valid.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
}
