/*
 * Drives the home screen's update check against StubServer. With a newer release published,
 * building the screen shows a dialog naming the version. Pressing OK starts UpdateService with the
 * release's APK address, and a second check for the same release shows no new dialog. The second
 * test runs UpdateService directly on an address the server does not serve, and reads back the
 * notification the service posts. Both tests poll in real time while idling Robolectric's paused
 * main looper, because replies arrive from network threads and are handled there.
 */
package cn.garmevio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

/** The home screen's update check: a newer release asks once, and agreeing starts the download service. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * Waits up to ms of real time for the latest dialog to become something other than than. Each
     * round sleeps 50 ms and then runs 50 ms of main-looper clock, so that results posted from
     * network threads get handled. It returns whatever dialog is latest at the end, which is still
     * than on a timeout. Passing null waits for any dialog at all.
     */
    private static Dialog awaitDialog(Dialog than, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Identity comparison: a second dialog is a new object even when it shows the same
            // text.
            if (ShadowDialog.getLatestDialog() != than) {
                break;
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerReleaseAsksOnceAndDownloads() throws Exception {
        // Publishes release 9.9 with its APK address and notes. The same address is checked later
        // on the service intent.
        StubServer.release("9.9", "http://imgup.photo-app.example/app/photo_9.9.apk", "修复若干问题");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentMainActivity home = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The 20 s allow for the screen's setup requests and the version check to finish over the
        // network.
        Dialog ask = awaitDialog(null, 20000);
        assertNotNull(ask);
        assertTrue(((TextView) ask.findViewById(R.id.dialogContent)).getText().toString().contains("9.9"));

        ask.findViewById(R.id.btnOk).performClick();
        // Setup may start other services too, so started-service intents are taken until the one
        // for UpdateService. If none matches, download becomes null and the loop fails with a
        // NullPointerException instead of spinning.
        Intent download = shadowOf(home).getNextStartedService();
        while (!UpdateService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(home).getNextStartedService();
        }
        // The published address reaches the service unchanged under app_url.
        assertEquals("http://imgup.photo-app.example/app/photo_9.9.apk", download.getStringExtra("app_url"));

        // A fresh AppUpdater checks the same release again, with false as its second argument.
        new AppUpdater(home, false).checkUpdate();
        // assertSame holds only if no newer dialog appeared within 3 s, so the same release is not
        // asked about twice.
        assertSame(ask, awaitDialog(ask, 3000));
    }

    @Test
    public void failedDownloadPostsDownloadFailed() throws Exception {
        // Nothing is published here, so the download request fails.
        StubServer.start();
        // External storage is reported mounted before the service starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent download = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("app_name", "photo_9.9").putExtra("app_url", "http://imgup.photo-app.example/app/photo_9.9.apk");
        // Runs the service by hand: create, then one start command with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // Polls the static UpdateService.running flag for up to 15 s, idling the main looper so
        // the service's work posted there can run.
        for (long end = System.currentTimeMillis() + 15000; UpdateService.running && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted. The expected text is the service's failure message.
        Notification shown = shadowOf(manager).getAllNotifications().get(0); // the link answers 404
        assertEquals("下载失败", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
