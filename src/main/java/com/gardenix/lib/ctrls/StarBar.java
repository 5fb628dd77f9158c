/*
 * A row of five star images that shows a rating out of five, with a half star for any fractional
 * part. Each constructor chooses the full, half and gray image resources and adds the five
 * ImageViews, all gray at first. setStarNum then swaps each star's image according to the score.
 */
package com.gardenix.lib.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/**
 * 按星星显示的控件
 */
public class StarBar extends LinearLayout {
	private int spacing = Utils.getRealPixel2(10);
	/**
	 * Holds the five ImageViews so setStarNum can update them in order.
	 */
	private ImageView[] stars = new ImageView[5];// 创建一个吧里边包含5个星星
	private int fullStarRes;
	private int halfStarRes;
	private int grayStarRes;
	public final static int SIZE_26 = 1;
	public final static int SIZE_32 = 2;
	/**
	 * 构造函数
	 */
	public StarBar(Context context) {
		super(context);
		fullStarRes = R.drawable.dw_framework_star_full20;
		// At this size the full image also serves as the half star.
		halfStarRes = R.drawable.dw_framework_star_full20;
		grayStarRes = R.drawable.dw_framework_star_gray20;
		init(context);
	}
	
	public StarBar(Context context, int size) {
		this(context, size, -1);
	}
	
	public StarBar(Context context, int size, int childSize) {
		super(context);
		if(size == SIZE_32){
			fullStarRes = R.drawable.dw_framework_star_full32;
			halfStarRes = R.drawable.dw_framework_star_half32;
			grayStarRes = R.drawable.dw_framework_star_gray32;
			spacing = Utils.getRealPixel2(10);
		}
		
		else if(size == SIZE_26){
			fullStarRes = R.drawable.dw_framework_star_full20;
			halfStarRes = R.drawable.dw_framework_star_full20;
			grayStarRes = R.drawable.dw_framework_star_gray20;
		}
		
		// childSize of -1 keeps the stars at their image size; any other value makes each star a
		// square of that size.
		addStars(context, childSize);
	}

	/**
	 * 构造函数
	 */
	public StarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
    private void init(Context context) {
    	addStars(context, -1);
    }
    
    private void addStars(Context context, int width){
		LayoutParams lpStar;
		for (int i = 0; i < stars.length; i++) {
			if(width == -1)
				lpStar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			else
				lpStar = new LayoutParams(width, width);
			// Spacing goes only before the second and later stars, so the row has no leading gap.
			if (i > 0) lpStar.leftMargin = spacing;
			ImageView icon = new ImageView(context);
			icon.setImageResource(grayStarRes);
			stars[i] = icon;
			addView(icon, lpStar);
		}
    }
    

	/**
	 * 显示总星是5个的评分 score ：星数，带小数时显示半星 如：3.5
	 */
	public void setStarNum(float score) {
	
		// With 3.5, stars 0 to 2 are full, star 3 is half and star 4 is gray; with 3.0, star 3 is
		// gray instead. Any fractional part counts, so 3.1 also shows a half star, and scores of 5
		// or more fill all five.
		int fullCount = (int)score;
		boolean needHalfStar = score > (int)score ? true : false;

		///设置星星显示图片，如果半星
		for (int i = 0; i < stars.length; i++) {
			ImageView star = stars[i];
			if (i <= fullCount) {
				if (i < fullCount) star.setImageResource(fullStarRes);
				else {
					if (needHalfStar) star.setImageResource(halfStarRes);
					else star.setImageResource(grayStarRes);
				}
			} else {
				star.setImageResource(grayStarRes);
			}
		}
	}
}
