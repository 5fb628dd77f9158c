package com.gardenix.lib.mine;

import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static com.gardenix.lib.msgs.ChatGroupPageTest.hasText;
import static com.gardenix.lib.msgs.ChatGroupPageTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.gardenix.lib.common.clip.ClipPage;
import com.gardenix.lib.common.photopicker.PhotoPickerPage;
import com.gardenix.lib.msgs.ChatGroupPageTest;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.UserCenterData;
import com.gardenix.lib.xiake.DWActivityTest;
import com.gardenix.lib.xiake.Main;
import com.makeramen.roundedimageview.RoundedImageView;

import launcher.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

	/** Logs the user of that phone in and opens 我的, his personal center. */
	private static void openMine(String phone) throws Exception {
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login(phone);
		Main.getInstance().openLink("xkpro://open?type=inner_app&pid=1330005");
	}

	/** The personal center shows the user's profile, and its meetings entry lists the meetings joined. */
	@Test
	public void personalCenterShowsTheProfileAndTheJoinedMeetings() throws Exception {
		openMine("13800000002");
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof MinePage);
		waitForText(page, "陈同学");
		waitForText(page, "ID:10002");

		click(waitForText(page, "参加的分享会"));
		View list = DWActivityTest.topPage();
		assertTrue(list instanceof MeetingListPage);
		waitForText(list, "我参加的分享会");
		// a meeting card shows its host and its description
		for (int i = 0; i < 100 && !hasText(list, "三分法、引导线与留白"); i++) {
			ChatGroupPageTest.idle();
		}
		assertTrue(hasText(list, "三分法、引导线与留白"));
	}

	/** The stats open the learning page, with the learning state that the server keeps. */
	@Test
	public void learningPageShowsTheMeetingsHeardAndTheLecturersMet() throws Exception {
		openMine("13800000002");
		click(waitForText(DWActivityTest.topPage(), "参与分享会"));
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof PersonLearningPage);
		waitForText(page, "1位");
		waitForText(page, "1场");
		assertTrue(hasText(page, "陈同学已参与 1 场分享会"));
	}

	/** Edit profile: a photo of the album, clipped and uploaded, becomes the avatar, saved with the new intro. */
	@Test
	public void editProfileSavesTheIntroAndAnAvatarFromTheAlbum() throws Exception {
		openMine("13800000003");
		MediaStoreProvider.install();
		click(waitForText(DWActivityTest.topPage(), "王助教"));
		View edit = DWActivityTest.topPage();
		assertTrue(edit instanceof PersonalEditPage);

		find(edit, RoundedImageView.class).get(0).performClick();
		click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册选择"));
		View picker = DWActivityTest.topPage();
		assertTrue(picker instanceof PhotoPickerPage);
		GridView grid = find(picker, GridView.class).get(0);
		assertEquals(1, grid.getAdapter().getCount());
		((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
		View clip = DWActivityTest.topPage();
		assertTrue(clip instanceof ClipPage);
		for (int i = 0; i < 50 && !findText(clip, "确定").isEnabled(); i++) {
			ChatGroupPageTest.idle();
		}
		click(findText(clip, "确定"));
		for (int i = 0; i < 100 && (DWActivityTest.topPage() != edit || ShadowDialog.getLatestDialog().isShowing()); i++) {
			ChatGroupPageTest.idle();
		}

		find(edit, EditText.class).get(1).setText("风光摄影爱好者"); // the nickname, then the intro
		click(findText(edit, "完成"));
		waitForText(DWActivityTest.topPage(), "风光摄影爱好者");
		final String[] icon = new String[1];
		RequestUtils.loadMineData(new OnResponseListener<UserCenterData>() {
			public void onResponse(UserCenterData data, String message, int code) {
				icon[0] = data.user_icon;
			}

			public void onCacheCallback(UserCenterData cached) {
			}

			public void onRequestStateChange(RequestContoller.RequestState state) {
			}
		});
		for (int i = 0; i < 100 && icon[0] == null; i++) {
			ChatGroupPageTest.idle();
		}
		assertTrue(icon[0], icon[0].startsWith("http://upload.example/"));
	}

	/** Back with a nickname of blanks asks to save, and its save refuses the nickname as 完成 does. */
	@Test
	public void unsavedDialogRefusesABlankNickname() throws Exception {
		openMine("13800000003");
		click(waitForText(DWActivityTest.topPage(), "王助教"));
		View edit = DWActivityTest.topPage();
		find(edit, EditText.class).get(0).setText("   ");
		((Activity) edit.getContext()).onBackPressed();
		click(findText(DWActivityTest.topPage(), "保存"));
		assertEquals("请输入呢称", ShadowToast.getTextOfLatestToast());
		assertTrue(DWActivityTest.topPage() == edit);
	}

	/** Reporting a user, as the barrage page opens it: a reason of the server's list is sent. */
	@Test
	public void reportingAUserSendsTheChosenReason() throws Exception {
		StubServer.start();
		DWActivityTest.start();
		ChatGroupPageTest.login("13800000002");
		ReportPage page = new ReportPage(DWActivityTest.topPage().getContext());
		page.setReportParams("user", "10003");
		Main.getInstance().popupPage(page);
		click(findText(page, "提交"));
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		click(waitForText(page, "广告营销"));
		click(findText(page, "提交"));
		for (int i = 0; i < 100 && DWActivityTest.topPage() == page; i++) {
			ChatGroupPageTest.idle();
		}
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the view or the nearest parent that takes clicks. */
	private static void click(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
