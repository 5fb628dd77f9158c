package com.gardenix.lib.framework;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * The plug-in's root view: one active page at the bottom and a stack of popup pages above it.
 */
public abstract class PluginBase extends FrameLayout implements IPlugin {
	/**
	 * How long a popup page slides in.
	 */
	public static final long PAGE_ANIMATION_DURATION = 300;

	private static PluginBase instance;

	protected IPage activePage;
	private boolean started;
	private ArrayList<IPage> popupPages = new ArrayList<IPage>();

	public PluginBase(Context context) {
		super(context);
		instance = this;
	}

	public static PluginBase getInstance() {
		return instance;
	}

	abstract protected IPage createPage(int pageId, Object[] params);

	abstract protected IPage loadPage(int pageId);

	/**
	 * Replaces the active page by the page of that id; params go to its setParams.
	 */
	public IPage setActivePage(int pageId, Object[] params) {
		IPage page = loadPage(pageId);
		if(page == null) return null;
		if(params != null && params.length > 0) {
			page.callMethod("setParams", params);
		}
		if(activePage != null) {
			activePage.onClose();
			removeView((View)activePage);
		}
		activePage = page;
		addView((View)page, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if(started) {
			page.onStart();
			page.onResume();
		}
		return page;
	}

	public void popupPage(IPage page) {
		popupPage(page, true);
	}

	/**
	 * Shows the page above all others; anim slides it in from the right.
	 */
	public void popupPage(IPage page, boolean anim) {
		if(page == null || popupPages.contains(page)) return;
		View view = (View)page;
		// the page takes the touches that fall on it, none reach the pages below
		view.setClickable(true);
		popupPages.add(page);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if(anim) {
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
			animation.setDuration(PAGE_ANIMATION_DURATION);
			view.startAnimation(animation);
		}
		if(started) {
			page.onStart();
			page.onResume();
		}
	}

	/**
	 * Removes the popup page, closes it and tells the page below that it shows again.
	 */
	public void closePopupPage(IPage page) {
		if(page == null || !popupPages.remove(page)) return;
		View view = (View)page;
		view.clearAnimation();
		removeView(view);
		page.onClose();
		IPage top = getTopPage();
		if(top != null) {
			top.onRestore();
		}
	}

	public void closeAllPopupPage() {
		while(!popupPages.isEmpty()) {
			IPage page = popupPages.remove(popupPages.size() - 1);
			removeView((View)page);
			page.onClose();
		}
	}

	/**
	 * Back for the top popup page: the page handles it, or it is closed. False when there is none.
	 */
	public boolean handleBack() {
		if(popupPages.isEmpty()) return false;
		IPage top = popupPages.get(popupPages.size() - 1);
		if(!top.onBack()) {
			closePopupPage(top);
		}
		return true;
	}

	private IPage getTopPage() {
		if(!popupPages.isEmpty()) return popupPages.get(popupPages.size() - 1);
		return activePage;
	}

	/**
	 * The active page and the popup pages, bottom to top.
	 */
	private ArrayList<IPage> getPages() {
		ArrayList<IPage> pages = new ArrayList<IPage>();
		if(activePage != null) pages.add(activePage);
		pages.addAll(popupPages);
		return pages;
	}

	@Override
	public boolean onBack() {
		return handleBack();
	}

	@Override
	public void onStart() {
		started = true;
		for(IPage page : getPages()) page.onStart();
	}

	@Override
	public void onResume() {
		for(IPage page : getPages()) page.onResume();
	}

	@Override
	public void onPause() {
		for(IPage page : getPages()) page.onPause();
	}

	@Override
	public void onStop() {
		started = false;
		for(IPage page : getPages()) page.onStop();
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onRelease() {
		if(instance == this) instance = null;
		closeAllPopupPage();
		if(activePage != null) {
			activePage.onClose();
			activePage = null;
		}
		removeAllViews();
	}

	@Override
	public void onNewIntent(Intent data) {
	}

	/**
	 * Results go to the pages from the top down until one takes it.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		ArrayList<IPage> pages = getPages();
		for(int i = pages.size() - 1; i >= 0; i--) {
			if(pages.get(i).onActivityResult_2(requestCode, resultCode, data)) return true;
		}
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		IPage top = getTopPage();
		return top != null && top.onActivityKeyDown(keyCode, event);
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		IPage top = getTopPage();
		return top != null && top.onActivityKeyUp(keyCode, event);
	}
}
