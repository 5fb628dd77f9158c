/*
 * Pairs a Drawable with a title, either passed in directly or loaded from resource ids through the
 * Context.
 */
package cn.garmevio.photo.data.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public String mTitle;
	/**
	 * 创建一个快速使用的item
	 * @param mDrawable
	 * @param mTitle
	 */
	public ActionItem(Drawable mDrawable, String mTitle) {
		super();
		this.mDrawable = mDrawable;
		this.mTitle = mTitle;
	}

	public ActionItem(Context mContext, int mTitleId, int mDrawableId) {
		// getText yields a CharSequence, and this cast holds only when the resource text carries
		// no styling.
		this.mTitle = (String) mContext.getResources().getText(mTitleId);
		this.mDrawable = mContext.getResources().getDrawable(mDrawableId);
	}

	public ActionItem(Context mContext, String mTitle, int mDrawableId) {
		this.mTitle = mTitle;
		this.mDrawable = mContext.getResources().getDrawable(mDrawableId);
	}

}
