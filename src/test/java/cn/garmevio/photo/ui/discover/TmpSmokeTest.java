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
        final StringBuilder log = new StringBuilder();
        final Thread main = Thread.currentThread();
        Thread dog = new Thread(() -> {
            try { Thread.sleep(150000); } catch (InterruptedException e) { return; }
            StringBuilder b = new StringBuilder(log).append("\nSTUCK:\n");
            for (StackTraceElement e : main.getStackTrace()) b.append(e).append('\n');
            try { java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/pd/smoke.txt"), b.toString().getBytes()); } catch (Exception ignored) { }
            System.exit(3);
        });
        dog.setDaemon(true);
        dog.start();
        for (String link : links) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            LinkNavigator.route(from, link);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) { log.append(link).append(" -> no activity\n"); continue; }
            log.append("starting ").append(link).append('\n');
            try {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
                log.append(link).append(" -> ").append(a.getClass().getSimpleName()).append(" ok\n");
                java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/pd/smoke.txt"), log.toString().getBytes());
            } catch (Throwable t) {
                java.io.StringWriter w = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(w));
                String s = w.toString();
                log.append(link).append(" -> ").append(s, 0, Math.min(1500, s.length())).append('\n');
            }
        }
        dog.interrupt();
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/pd/smoke.txt"), log.toString().getBytes());
    }
}
