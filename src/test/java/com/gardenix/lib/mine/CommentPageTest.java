/*
 * Shows a CommentPage for a hand-built audio trade and checks two things: tapping the third star
 * sets the rating to 3 and shows "3分", and submitting with an empty comment is refused with a
 * toast.
 */
package com.gardenix.lib.mine;

import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
		// Only the creation part of the TradeInfo is filled: a title, type audio and id 31.
		TradeData.TradeInfo info = new TradeData.TradeInfo();
		info.creation = new TradeData.Creation();
		info.creation.title = "Lighting basics";
		info.creation.resource_type = "audio";
		info.creation.resource_id = "31";
		CommentPage page = new CommentPage(activity);
		page.setInfo(info);
		Main.getInstance().popupPage(page);

		StarBar stars = find(page, StarBar.class).get(0);
		// Child index 2 is the third star, so the expected rating is exactly 3 (tolerance 0).
		stars.getChildAt(2).performClick();
		assertEquals(3f, stars.mRating, 0f);
		assertTrue(findText(page, "3分") != null);

		// The comment box was never filled, so submitting must be refused.
		findText(page, "提交").performClick();
		assertEquals("请输入你的评价内容", ShadowToast.getTextOfLatestToast());
	}
}
