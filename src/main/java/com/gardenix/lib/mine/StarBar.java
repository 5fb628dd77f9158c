/*
 * Shows a row of star images for a rating and can let the user tap a star to set it. Set the
 * count, size, spacing, touch flag and big/small flag first, then call drawStar to create the star
 * views. setRate redraws the on, off and half stars and tells the listener. setRateInit only
 * stores a rating, which drawStar applies later if it is above zero.
 */
package com.gardenix.lib.mine;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;

public class StarBar extends LinearLayout {
	
	private int max = 0;
	/**
	 * -1 means no rating yet; drawStar reapplies only values above zero.
	 */
	public float mRating = -1;
	private OnRatingChangeListener chooseListener;
	private ArrayList<ImageView> starViews = new ArrayList<ImageView>();
	private boolean touchEnabled = false;
	/**
	 * -1 in either size means WRAP_CONTENT for the stars.
	 */
	private int starWidth = -1;
	private int starHeight = -1;
	private int spacing = Utils.getRealPixel2(30);
	private boolean bigStar = false;
	
	public StarBar(Context context) {
		super(context);
	}
		
	/**
	 * Creates max star views, each tagged with its index; when touch is enabled, tapping the star
	 * at index i sets the rating to i + 1.
	 */
	public void drawStar() {
		starViews.clear();
		for (int i = 0; i < max; i++) {
			ImageView starView = new ImageView(getContext());
			starView.setImageResource(R.drawable.dw_starbar_small_off);
			starView.setTag(i);
			int starW = starWidth == -1 ? LayoutParams.WRAP_CONTENT : starWidth;
			int starH = starHeight == -1 ? LayoutParams.WRAP_CONTENT : starHeight;
			LayoutParams starViewParams = new LayoutParams(starW, starH);
			starViewParams.gravity = Gravity.CENTER_VERTICAL;
			// The last star gets no right margin, so spacing appears only between stars.
			if (i != max - 1) {
				starViewParams.rightMargin = spacing;
			}
			addView(starView, starViewParams);
			
			starViews.add(starView);
			starView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (touchEnabled) {
						int rate = (Integer)v.getTag();
						setRate(rate + 1);
					}
				}
			});
		}
		
		// Applies a rating stored earlier, now that the star views exist.
		if (mRating > 0) {
			setRate(mRating);
		}
	}
	
	public int getMax() {
		return max;
	}
	
	public void isBigStar(boolean bigStar) {
		this.bigStar = bigStar;
	}
	
	public void setBigStar(ImageView imageView, boolean isBig, boolean isOn) {
		
		if (isBig) {
			if (isOn) {
				imageView.setImageResource(R.drawable.dw_starbar_big_on);
			} else {
				imageView.setImageResource(R.drawable.dw_starbar_big_off);
			}
		} else {
			if (isOn) {
				imageView.setImageResource(R.drawable.dw_starbar_small_on);
			} else {
				imageView.setImageResource(R.drawable.dw_starbar_small_off);
			}
		}
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setOnStarChooseListener(OnRatingChangeListener listener) {
		chooseListener = listener;
	}
	
	/**
	 * Reads starViews for every index below max, so drawStar must have run with the current max
	 * first. Example: rate 3.5 turns stars 0 to 2 on, star 3 half and the rest off; rate 3 turns
	 * stars 0 to 2 on with no half star.
	 */
	public void setRate(float rate) {
		mRating = rate;
		boolean needZhengshu = false;
		float floatNum = rate - (int)rate;
		int zhengshu = (int)rate;
		
		// a fractional rating rounds up and shows a half star at that position
		if (floatNum > 0) {
			zhengshu++;
			needZhengshu = true;
		}
		
		for (int i = 0; i < max; i++) {
			ImageView star = starViews.get(i);
			if(i <= rate - 1){
				setBigStar(star, bigStar, true);
			} else {
				setBigStar(star, bigStar, false);
			}
			
			if (needZhengshu) {
				if (i == zhengshu - 1) {
					star.setImageResource(R.drawable.dw_starbar_big_half);
				}
			}
		}
		
		// The listener hears every setRate, including taps and the reapply in drawStar.
		if(chooseListener != null)
			chooseListener.onRatingChanged(mRating);
	}
	
	public void setRateInit(float rate) {
		mRating = rate;
	}
	
	public void setSpace(int space) {
		spacing = space;
	}
	
	public void setStarH(int starH) {
		starHeight = starH;
	}
	
	public void setStarW(int starW) {
		starWidth = starW;
	}
	
	public void setTouch(boolean touch) {
		touchEnabled = touch;
	}
	
	interface OnRatingChangeListener {
		public void onRatingChanged(float rating);
	}
}
