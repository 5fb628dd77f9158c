package com.gardenix.lib.ctrls;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A scroll view that can be pulled past its ends and springs back when let go.
 */
public class ElasticScrollView extends ScrollView {

	public ElasticScrollView(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, isTouchEvent ? getHeight() / 4 : 0, isTouchEvent);
	}
}
