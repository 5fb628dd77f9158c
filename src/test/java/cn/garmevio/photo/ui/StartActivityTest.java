/*
 * Builds StartActivity under Robolectric and follows what it starts. On a first run with no token,
 * it starts the guide, then the interest picker, each for a result, and then login. With the guide
 * marked shown and a valid token, it goes home after a delay. With a boot ad cached beforehand, it
 * shows the ad and then goes home, or to the page a push link names. Results are fed back with
 * receiveResult, and the main looper's clock is moved by hand to pass the screen's delays.
 */
package cn.garmevio.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.garmevio.photo.common.storage.prefs.GuideShownChecker;
import cn.garmevio.photo.push.model.NotifiMessage;
import cn.garmevio.photo.ui.ad.AdActivity;
import cn.garmevio.photo.ui.ad.AdActivityTest;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.guide.GuideActivity;
import cn.garmevio.photo.ui.interested.InterestedActivity;
import cn.garmevio.photo.ui.login.LoginActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.main.FragmentMainActivity;
import cn.garmevio.photo.util.PocoUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start screen's chain: guide, interest picker, the start ad cached before, then login or home. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunShowsGuideThenInterestsThenLogin() {
        // Clears any token. Nothing marks the guide shown, so the guide is expected first.
        TokenStore.getInstance(RuntimeEnvironment.getApplication()).clearToken();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the tasks already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(start);

        // The guide and the interest picker are started for a result. receiveResult hands back
        // RESULT_OK to move the chain on.
        ShadowActivity.IntentForResult guide = shadow.getNextStartedActivityForResult();
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        shadow.receiveResult(guide.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult interest = shadow.getNextStartedActivityForResult();
        assertEquals(InterestedActivity.class.getName(), interest.intent.getComponent().getClassName());
        shadow.receiveResult(interest.intent, Activity.RESULT_OK, null);

        // Login is a plain start, and the start screen finishes itself afterwards.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void loggedInUserGoesHomeAfterTheDelay() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the guide shown for the app's current version name, so the guide and interest
        // steps are skipped.
        new GuideShownChecker(app, PocoUtils.getAppVersionName(app)).setGuideShown(true);
        // Saves a token for user 100001 whose expiry is one hour ahead, given in seconds.
        TokenStore.getInstance(app).saveToken(100001, "token", "refresh", System.currentTimeMillis() / 1000 + 3600);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // 600 ms of looper clock passes the start screen's delay. No ad was cached here, so home
        // is started directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(FragmentMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void cachedStartAdShowsOnALaterStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fetches and caches a boot ad first, as an earlier start would have done.
        AdActivityTest.fetchBootAd();
        new GuideShownChecker(app, PocoUtils.getAppVersionName(app)).setGuideShown(true);
        TokenStore.getInstance(app).saveToken(100001, "token", "refresh", System.currentTimeMillis() / 1000 + 3600);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // 1100 ms of clock is run here, against 600 ms in the test without an ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowActivity.IntentForResult ad = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        // Returning OK from the ad screen lets the chain go on to home.
        shadowOf(start).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertEquals(FragmentMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushLinkOpensAfterTheStartAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdActivityTest.fetchBootAd();
        new GuideShownChecker(app, PocoUtils.getAppVersionName(app)).setGuideShown(true);
        TokenStore.getInstance(app).saveToken(100001, "token", "refresh", System.currentTimeMillis() / 1000 + 3600);
        NotifiMessage msg = new NotifiMessage();
        // The link names an act_id and a member_id. After the ad, the start screen is expected to
        // open BlogDetailActivity for it instead of home.
        msg.link = "poco://act_detail.php?act_id=206&member_id=100002";
        // as a tap on the push notification starts it while the app is not running
        Intent push = new Intent(app, StartActivity.class).setAction("action_link_page").putExtra("msg_model", msg);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, push).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowActivity.IntentForResult ad = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        // The link is opened only after the ad screen returns OK.
        shadowOf(start).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertEquals(BlogDetailActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
