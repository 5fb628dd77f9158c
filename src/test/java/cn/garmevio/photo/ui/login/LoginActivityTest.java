package cn.garmevio.photo.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** The login screen's background fades to newly fetched pictures; leaving the screen during the fade ends it quietly. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void leavingDuringTheBackgroundFade() throws Exception {
        StubServer.start();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // the background service has fetched new pictures: the fade begins
        LocalBroadcastManager.getInstance(login.get()).sendBroadcastSync(new Intent("action.login.background.refresh.success"));
        // the user logs in before the fade ends: the screen goes, the fade's frames go on
        login.pause().stop().destroy();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
