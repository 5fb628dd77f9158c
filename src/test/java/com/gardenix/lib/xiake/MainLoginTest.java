/*
 * Covers two flows after a normal start. Forced offline clears the login and offers a re-login
 * dialog that opens QuickLoginPage. There the test fills in the phone, reads the sent code from
 * StubServer, and finishes once LONGIN_ACTION fires and the page closes. The second test checks
 * that settings still save when a photo folder name contains an ampersand.
 */
package com.gardenix.lib.xiake;

import static com.gardenix.lib.msgs.ChatGroupPageTest.find;
import static com.gardenix.lib.msgs.ChatGroupPageTest.findText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.gardenix.lib.common.login.QuickLoginPage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;

import stub.server.StubServer;

/**
 * Forced offline, then the SMS-code login against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLoginTest {

	@Test
	public void forcedOfflineThenLoginAgain() throws Exception {
		StubServer.start();
		DWActivityTest.start();
		// Sets a session by hand so there is a login for notifyForceOffline to clear.
		Configure.setLoginUid("7");
		Configure.setLoginToken("t7");
		final ArrayList<EventId> events = new ArrayList<EventId>();
		// Records every event id so the test can wait for LONGIN_ACTION.
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId id, Object[] params) {
				events.add(id);
			}
		});

		Main.getInstance().notifyForceOffline();
		assertFalse(Configure.isLogin());
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录").performClick();
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof QuickLoginPage);

		List<EditText> edits = find(page, EditText.class);
		// Relies on field order: the first EditText takes the phone and the second takes the code.
		edits.get(0).setText("13800000008");
		findText(page, "获取验证码").performClick();
		String code = null;
		// Polls for up to 50 rounds of 100 ms until the server holds a code for this number; code
		// stays null if none comes.
		for(int i = 0; i < 50 && code == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			code = StubServer.smsCode("13800000008");
		}
		edits.get(1).setText(code);
		findText(page, "完成").performClick();
		// Polls for up to 50 rounds of 100 ms, about five seconds, until the login event arrives.
		for(int i = 0; i < 50 && !events.contains(EventId.LONGIN_ACTION); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(events.contains(EventId.LONGIN_ACTION));
		assertTrue(Configure.isLogin());
		// A successful login must close QuickLoginPage.
		assertFalse(DWActivityTest.topPage() instanceof QuickLoginPage);
	}

	@Test
	public void settingsAreSavedWhenThePhotoFolderNameHasAnAmpersand() throws Exception {
		DWActivity activity = DWActivityTest.start();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Tom & Jerry");
		folder.mkdirs();
		new File(folder, "a.jpg").createNewFile();
		Configure.setLoginUid("7");
		// A uid is set and getMainFolder runs before saving, with the DCIM folder "Tom & Jerry"
		// and its image already on storage.
		Configure.getMainFolder();

		assertTrue(Configure.saveConfig(activity));
	}
}
