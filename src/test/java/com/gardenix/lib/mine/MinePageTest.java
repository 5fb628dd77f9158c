package com.gardenix.lib.mine;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardenix.lib.msgs.ChatGroupPageTest;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

	/** The personal center shows the user's profile, and its meetings entry lists the meetings joined. */
	@Test
	public void personalCenterShowsTheProfileAndTheJoinedMeetings() throws Exception {
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330005");
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof MinePage);
		waitForText(page, "陈同学");
		waitForText(page, "ID:10002");

		View item = waitForText(page, "参加的分享会");
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		View list = DWActivityTest.topPage();
		assertTrue(list instanceof MeetingListPage);
		waitForText(list, "我参加的分享会");
		// a meeting card shows its host and its description
		waitForText(list, "三分法、引导线与留白");
	}

	private static TextView waitForText(View page, String text) throws Exception {
		TextView found = null;
		for (int i = 0; i < 100 && found == null; i++) {
			ChatGroupPageTest.idle();
			found = findText(page, text);
		}
		assertTrue(text, found != null);
		return found;
	}

	private static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
