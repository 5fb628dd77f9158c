package cn.garmevio.photo.ui.discover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.garmevio.photo.ui.route.LinkNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test
    public void screens() throws Exception {
        StubServer.start();
        String[] links = {"poco://vision/index.php", "poco://skill/index.php?genus=人像", "poco://x/index.php", "poco://interview/index.php",
                "poco://best_pocoer/index.php", "poco://active/index.php", "poco://active/detail.php?active_id=31", "poco://dynamic/index.php"};
        StringBuilder log = new StringBuilder();
        for (String link : links) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            LinkNavigator.route(from, link);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) { log.append(link).append(" -> no activity\n"); continue; }
            try {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
                log.append(link).append(" -> ").append(a.getClass().getSimpleName()).append(" ok\n");
            } catch (Throwable t) {
                java.io.StringWriter w = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(w));
                String s = w.toString();
                log.append(link).append(" -> ").append(s, 0, Math.min(1500, s.length())).append('\n');
            }
        }
        org.junit.Assert.fail(log.toString());
    }
}
