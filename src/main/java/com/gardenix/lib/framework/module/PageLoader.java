/*
 * Builds a new page for a numeric id, bound to the given context. A switch maps each id to one
 * page class, and two pairs of ids share a class. Any other id falls through to null, so callers
 * must check the result before showing it.
 */
package com.gardenix.lib.framework.module;

import android.content.Context;

import com.gardenix.lib.common.login.QuickLoginPage;
import com.gardenix.lib.common.webview.WebViewPage;
import com.gardenix.lib.framework.IPage;
import com.gardenix.lib.metting.MeettingDetailPage;
import com.gardenix.lib.metting.MeettingHomePage;
import com.gardenix.lib.mine.MeetingListPage;
import com.gardenix.lib.mine.MinePage;
import com.gardenix.lib.msgs.ChatGroupPage;
import com.gardenix.lib.resource.ResourceDetailPage;

/**
 * Creates the plug-in's pages by id. Returns null for an id without a page.
 */
public class PageLoader {

	public static IPage loadPage(int pageId, Context context) {
		switch(pageId) {
		case 17:
			return new WebViewPage(context);
		// Both ids build the same home page, and the page is not told which id chose it.
		case 1330001:
		case 1330045:
			return new MeettingHomePage(context);
		case 1330002:
			return new ChatGroupPage(context);
		case 1330004:
			return new MeettingDetailPage(context);
		case 1330005:
			return new MinePage(context);
		case 1330012:
			return new ResourceDetailPage(context);
		case 1330013:
		case 1330014:
			return new MeetingListPage(context);
		case 1330044:
			return new QuickLoginPage(context);
		}
		return null;
	}
}
