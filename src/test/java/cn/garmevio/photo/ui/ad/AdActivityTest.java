package cn.garmevio.photo.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.ad.model.boot.AdsItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** The start ad: the ad service fetches and caches the boot ad, the ad screen shows it and Skip returns OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdActivityTest {

    @Test
    public void fetchedBootAdShowsAndSkips() throws Exception {
        AdsItem ad = fetchBootAd();
        assertNotNull(ad);

        Activity screen = Robolectric.buildActivity(AdActivity.class, new Intent().putExtra("ad_bean", ad)).setup().get();
        screen.findViewById(R.id.adExit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The ad service fetches the boot ad and caches it, as the start screen has it do; the ad to show, or null. */
    public static AdsItem fetchBootAd() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AdSDK sdk = new AdSDK();
        sdk.updateBootAd(app);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AdService.class, service).create().startCommand(0, 1);

        AdsItem ad = null;
        for (long end = System.currentTimeMillis() + 20000; ad == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ad = sdk.getBootDisplayAd(app);
        }
        return ad;
    }
}
