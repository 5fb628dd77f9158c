/*
 * Banner frame that inflates the recommend layout into itself and paints a fixed background
 * colour; FeedPtrHeader shows it when a refresh completes.
 */
package cn.garmevio.photo.ui.feed.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;

public class RecommendLayout extends FrameLayout {
	/**
	 * Milliseconds that the header holds refresh completion while this layout is shown.
	 */
	public static final long SHOW_TIME = 2000; //显示时长
	public static final long ANIMATION_TIME = 1000;
	public RecommendLayout(Context context) {
		super(context);
		init();
	}
	public RecommendLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public RecommendLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		inflate(getContext(), R.layout.layout_recommend, this);
		setBackgroundColor(Color.parseColor("#ff3f9adc"));
	}


}
