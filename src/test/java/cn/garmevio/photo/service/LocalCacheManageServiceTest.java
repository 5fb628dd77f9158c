/*
 * Checks that ConfigManager, for config type 12, the camera list, returns the server's copy once
 * LocalCacheManageService has preloaded it. It also checks that when the fetch fails, the load
 * falls back to the bundled asset and the next load fetches again. The two copies are told apart
 * by a brand name that only one of them contains.
 */
package cn.garmevio.photo.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.garmevio.photo.analytics.config.loader.ConfigManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Reply;
import stub.server.StubServer;

/** The cache service preloads the server's camera list; later readers get that copy from the cache, not the asset's. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheManageServiceTest {

    @Test
    public void configPreloadCachesTheServersCopy() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // startJsonConfigFile only records a service start. The test takes that intent and runs
        // the service itself, since Robolectric does not run started services on its own.
        LocalCacheManageService.startJsonConfigFile(app);
        Robolectric.buildService(LocalCacheManageService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // A fixed wait of 60 rounds, about 3 s of real time and of looper clock, for the preload
        // to finish, since there is no signal to wait on.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        String[] loaded = new String[1];
        // The listener receives the config text for type 12.
        new ConfigManager.Builder(app).withConfigType(12).withListener(config -> loaded[0] = config).build().load();
        for (long end = System.currentTimeMillis() + 10000; loaded[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(loaded[0], loaded[0].contains("Canon"));
        assertFalse(loaded[0], loaded[0].contains("Sony"));
    }

    @Test
    public void preloadThatFailedFetchesOnTheNextLoad() throws Exception {
        StubServer.start();
        boolean[] down = {true};
        // While down[0] is set, the camera-list request gets a 503. This handler returns null for
        // any other call.
        StubServer.register(call -> down[0] && call.path.contains("get_camera_brand_and_type")
                ? Reply.text(503, "text/plain", "down") : null);
        Application app = RuntimeEnvironment.getApplication();
        String[] loaded = new String[2];
        try {
            new ConfigManager.Builder(app).withConfigType(12).withListener(config -> loaded[0] = config).build().load();
            for (long end = System.currentTimeMillis() + 10000; loaded[0] == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } finally {
            // Clearing the flag in finally means the second load reaches a working server even if
            // the wait threw.
            down[0] = false;
        }
        // With the fetch failing, the first load still answers, with the asset's copy.
        assertTrue(loaded[0], loaded[0].contains("Sony")); // the asset's copy

        // A second load after the failed preload must fetch the server's copy rather than keep
        // serving the asset's.
        new ConfigManager.Builder(app).withConfigType(12).withListener(config -> loaded[1] = config).build().load();
        for (long end = System.currentTimeMillis() + 10000; loaded[1] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(loaded[1], loaded[1].contains("Sony"));
    }
}
