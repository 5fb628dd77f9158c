/*
 * A follow button is placed on the container view of an inflated list row. A login token is stored
 * for it, and a Handler records the what code that the button reports. The click is made while the
 * https proxy properties point at a port nothing listens on. The main looper is then pumped until
 * a message arrives or 20 seconds pass. The spinner must show at the click and be hidden
 * afterwards, with the container enabled again, and the finally block clears the token and both
 * properties for the tests that follow.
 */
package cn.garmevio.photo.ui.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.login.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The follow button of the best-photographer lists gives the button back when the network fails. */
@RunWith(RobolectricTestRunner.class)
public class FollowButtonTest {

    @Test
    public void spinnerStopsOnANetworkError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expiry is given in seconds, one hour from now (currentTimeMillis / 1000 + 3600), so
        // the token has not expired at the click.
        TokenStore.getInstance(activity).saveToken(100001, "token", "refresh", System.currentTimeMillis() / 1000 + 3600);
        View row = LayoutInflater.from(activity).inflate(R.layout.item_famousperson_listview, null);
        RelativeLayout container = (RelativeLayout) row.findViewById(R.id.famousperson_listview_focuson_layout);
        // This is a one-element array so the anonymous Handler can write to it. The value 0 means
        // nothing has been received yet, which ends the polling loop below.
        final int[] result = new int[1];
        FollowButton button = new FollowButton(activity, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                result[0] = msg.what;
            }
        }, container, 2);
        // The first user id matches the id saved with the token above.
        button.updateRelation(100001, 0, 100002, 0);

        // No network: every connection goes to a proxy port that nothing listens on.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            container.performClick();
            View spinner = container.findViewById(R.id.famousperson_listview_pb_like);
            // This is checked right after the click, before any looper pumping, so the spinner
            // must be shown synchronously by the click itself.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && result[0] == 0) {
                // The failed request reports back by posting to the main looper, and idling it
                // delivers the message to the Handler.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // 6002 is the what code that the button must send for this failure. If the loop ends
            // on its timeout, the value is still 0 and this assertion fails.
            assertEquals(6002, result[0]);
            assertTrue(spinner.getVisibility() != View.VISIBLE);
            assertTrue(container.isEnabled());
        } finally {
            TokenStore.getInstance(activity).clearToken();
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
