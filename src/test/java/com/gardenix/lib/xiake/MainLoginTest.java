package com.gardenix.lib.xiake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenix.lib.common.login.QuickLoginPage;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;

import stub.server.StubServer;

/**
 * Forced offline, then the SMS-code login against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLoginTest {

	private static void collect(View view, ArrayList<View> out) {
		out.add(view);
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) collect(((ViewGroup)view).getChildAt(i), out);
		}
	}

	private static View find(View root, String text) {
		ArrayList<View> views = new ArrayList<View>();
		collect(root, views);
		for(View v : views) {
			if(v instanceof TextView && ((TextView)v).getText().toString().equals(text)) return v;
		}
		return null;
	}

	@Test
	public void forcedOfflineThenLoginAgain() throws Exception {
		StubServer.start();
		DWActivityTest.start();
		Configure.setLoginUid("7");
		Configure.setLoginToken("t7");
		final ArrayList<EventId> events = new ArrayList<EventId>();
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId id, Object[] params) {
				events.add(id);
			}
		});

		Main.getInstance().notifyForceOffline();
		assertFalse(Configure.isLogin());
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录").performClick();
		View page = DWActivityTest.topPage();
		assertTrue(page instanceof QuickLoginPage);

		ArrayList<View> views = new ArrayList<View>();
		collect(page, views);
		ArrayList<EditText> edits = new ArrayList<EditText>();
		for(View v : views) if(v instanceof EditText) edits.add((EditText)v);
		edits.get(0).setText("13800000008");
		find(page, "获取验证码").performClick();
		String code = null;
		for(int i = 0; i < 50 && code == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			code = StubServer.smsCode("13800000008");
		}
		edits.get(1).setText(code);
		find(page, "完成").performClick();
		for(int i = 0; i < 50 && !events.contains(EventId.LONGIN_ACTION); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(events.contains(EventId.LONGIN_ACTION));
		assertTrue(Configure.isLogin());
		assertFalse(DWActivityTest.topPage() instanceof QuickLoginPage);
	}
}
