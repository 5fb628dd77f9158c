/*
 * Supplies the start-up and lookup helpers the other UI tests use. start grants storage
 * permission, builds DWActivity through setup, and polls until a MeettingHomePage is among
 * PluginBase's children. topPage returns PluginBase's last child, which the other tests treat as
 * the visible page. Its own tests check a normal start and that denied storage permission finishes
 * the activity, even after another event fires first.
 */
package com.gardenix.lib.xiake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.pm.PackageManager;
import android.view.View;

import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.framework.PluginBase;
import com.gardenix.lib.metting.MeettingHomePage;
import com.gardenix.lib.theme.DynamicTheme;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DWActivityTest {

	/**
	 * Starts the plug-in app as the launcher does, with storage permission granted: the theme
	 * comes from the stand-in server (ThemeLoadPage), then the home page shows.
	 */
	public static DWActivity start() throws Exception {
		StubServer.start();
		// The grant comes before buildActivity so the activity starts with permission already
		// held.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

		DWActivity activity = Robolectric.buildActivity(DWActivity.class).setup().get();
		// Polls for up to 50 rounds of 100 ms, about five seconds, and returns even if the home
		// page never appeared; callers assert on what they need.
		for(int i = 0; i < 50 && !showsHome(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	private static boolean showsHome() {
		PluginBase main = PluginBase.getInstance();
		for(int i = 0; i < main.getChildCount(); i++) {
			if(main.getChildAt(i) instanceof MeettingHomePage) return true;
		}
		return false;
	}

	/**
	 * The top page of the plug-in (popups are above the active page).
	 */
	public static View topPage() {
		PluginBase main = PluginBase.getInstance();
		// With no children the index is −1, and ViewGroup.getChildAt then returns null.
		return main.getChildAt(main.getChildCount() - 1);
	}

	@Test
	public void startLoadsTheThemeAndShowsHomePage() throws Exception {
		DWActivity activity = start();

		assertTrue(showsHome());
		assertTrue(DynamicTheme.isThemeReady());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void deniedStoragePermissionEndsTheActivity() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		ActivityController<DWActivity> controller = Robolectric.buildActivity(DWActivity.class).setup();
		DWActivity activity = controller.get();

		// Another event first must not drop the permission listener.
		Event.sendEvent(EventId.LONGIN_ACTION, "");
		assertFalse(activity.isFinishing());
		// The request code must equal DWActivity.PERMISSION_REQUEST_CODE or the result does not
		// apply to this request.
		activity.onRequestPermissionsResult(DWActivity.PERMISSION_REQUEST_CODE,
				new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});

		assertTrue(activity.isFinishing());
	}
}
