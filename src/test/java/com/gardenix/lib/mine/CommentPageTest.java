package com.gardenix.lib.mine;

import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gardenix.lib.request.bean.TradeData;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentPageTest {

	@Test
	public void starsSetTheScoreAndAnEmptyCommentIsRefused() throws Exception {
		Activity activity = DWActivityTest.start();
		TradeData.TradeInfo info = new TradeData.TradeInfo();
		info.creation = new TradeData.Creation();
		info.creation.title = "Lighting basics";
		info.creation.resource_type = "audio";
		info.creation.resource_id = "31";
		CommentPage page = new CommentPage(activity);
		page.setInfo(info);
		Main.getInstance().popupPage(page);

		StarBar stars = find(page, StarBar.class).get(0);
		stars.getChildAt(2).performClick();
		assertEquals(3f, stars.mRating, 0f);
		assertTrue(hasText(page, "3分"));

		for (TextView view : find(page, TextView.class)) {
			if ("提交".equals(view.getText().toString())) {
				view.performClick();
			}
		}
		assertEquals("请输入你的评价内容", ShadowToast.getTextOfLatestToast());
	}

	private static boolean hasText(View view, String text) {
		for (TextView t : find(view, TextView.class)) {
			if (text.equals(t.getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
