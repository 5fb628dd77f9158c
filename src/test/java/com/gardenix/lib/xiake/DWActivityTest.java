package com.gardenix.lib.xiake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.framework.PluginBase;
import com.gardenix.lib.metting.MeettingHomePage;

@RunWith(RobolectricTestRunner.class)
public class DWActivityTest {

	/**
	 * Starts the plug-in app as the launcher does, with storage permission and a local theme.
	 */
	public static DWActivity start() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DoWhatLib/appdata/theme/" + DWConfig.appId);
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "theme.xml"));
		w.write("<theme><item type=\"color\" name=\"generalColor\">0xFFFEBF27</item></theme>");
		w.close();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

		DWActivity activity = Robolectric.buildActivity(DWActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * The top page of the plug-in (popups are above the active page).
	 */
	public static View topPage() {
		PluginBase main = PluginBase.getInstance();
		return main.getChildAt(main.getChildCount() - 1);
	}

	@Test
	public void startShowsHomePageWithLocalTheme() throws Exception {
		DWActivity activity = start();

		PluginBase main = PluginBase.getInstance();
		boolean home = false;
		for (int i = 0; i < main.getChildCount(); i++) {
			View child = main.getChildAt(i);
			home |= child instanceof MeettingHomePage;
		}
		assertTrue(home);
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
		activity.onRequestPermissionsResult(DWActivity.PERMISSION_REQUEST_CODE,
				new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});

		assertTrue(activity.isFinishing());
	}
}
