/*
 * A pager adapter that makes a fresh holder and view for each page on demand and removes the view
 * when the pager drops that page. The view itself serves as the page key.
 */
package com.gardenix.lib.ctrls;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of a ConvenientBanner: one view per item, made by the holders that the creator makes.
 */
public class CBPageAdapter<T> extends PagerAdapter {
	public interface Holder<T> {
		public View createView(android.content.Context context);
		public void UpdateUI(android.content.Context context, int position, T data);
	}

	public interface CBViewHolderCreator<Holder> {
		public Holder createHolder();
	}

	private CBViewHolderCreator<Holder<T>> creator;
	private List<T> items;

	public CBPageAdapter(CBViewHolderCreator<Holder<T>> creator, List<T> items) {
		this.creator = creator;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// No holder is reused: each instantiate calls the creator again and fills the new view
		// with the item at position.
		Holder<T> holder = creator.createHolder();
		View view = holder.createView(container.getContext());
		holder.UpdateUI(container.getContext(), position, items.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
		// changed items are shown.
		return POSITION_NONE;
	}
}
