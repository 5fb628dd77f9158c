package com.gardenix.lib.framework.module;

import java.util.HashMap;

import android.content.Context;

import com.gardenix.lib.framework.IPage;

/**
 * Creates the plug-in's pages by id. Returns null for an id without a page.
 */
public class PageLoader {
	private static final HashMap<Integer, String> pages = new HashMap<Integer, String>();
	static {
		pages.put(17, "com.gardenix.lib.common.webview.WebViewPage");
		pages.put(1330001, "com.gardenix.lib.metting.MeettingHomePage");
		pages.put(1330045, "com.gardenix.lib.metting.MeettingHomePage");
		pages.put(1330002, "com.gardenix.lib.msgs.ChatGroupPage");
		pages.put(1330005, "com.gardenix.lib.mine.MinePage");
		pages.put(1330012, "com.gardenix.lib.resource.ResourceDetailPage");
		pages.put(1330013, "com.gardenix.lib.mine.MeetingListPage");
		pages.put(1330014, "com.gardenix.lib.mine.MeetingListPage");
		pages.put(1330044, "com.gardenix.lib.common.login.QuickLoginPage");
	}

	public static IPage loadPage(int pageId, Context context) {
		String className = pages.get(pageId);
		if(className == null) return null;
		try {
			return (IPage)Class.forName(className).getConstructor(Context.class).newInstance(context);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
