package cn.garmevio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.garmevio.photo.service.UpdateService;
import cn.garmevio.photo.ui.main.FragmentMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The home screen's update check: a newer release asks once, and agreeing starts the download service. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private static Dialog awaitDialog(Dialog than, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ShadowDialog.getLatestDialog() != than) {
                break;
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerReleaseAsksOnceAndDownloads() throws Exception {
        StubServer.release("9.9", "http://imgup.photo-app.example/app/photo_9.9.apk", "修复若干问题");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentMainActivity home = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        Dialog ask = awaitDialog(null, 20000);
        assertNotNull(ask);
        assertTrue(((TextView) ask.findViewById(R.id.dialogContent)).getText().toString().contains("9.9"));

        ask.findViewById(R.id.btnOk).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        while (!UpdateService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(home).getNextStartedService();
        }
        assertEquals("http://imgup.photo-app.example/app/photo_9.9.apk", download.getStringExtra("app_url"));

        new AppUpdater(home, false).checkUpdate();
        assertSame(ask, awaitDialog(ask, 3000));
    }
}
