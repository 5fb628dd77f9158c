/*
 * Checks how the parsers report a bad reply: SimpleParse and LoginParse return null and post a
 * NetWarnCodeEvent on the default EventBus. The test instance subscribes itself around each test
 * and collects the codes.
 */
package cn.garmevio.photo.data.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.garmevio.photo.data.event.NetWarnCodeEvent;
import cn.garmevio.photo.data.model.SimpleSet;
import cn.garmevio.photo.data.model.login.LoginSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** ParseBase's rules that the screens' error toasts rest on: every failure posts NetWarnCodeEvent. */
@RunWith(RobolectricTestRunner.class)
public class ParseBaseTest {

    /**
     * With the default posting thread mode, each event arrives in order on the calling thread,
     * before parseJson returns.
     */
    public final List<Integer> codes = new ArrayList<>();

    @Subscribe
    public void onEvent(NetWarnCodeEvent event) {
        codes.add(event.getStatusCode());
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering after each test stops this instance from collecting events posted by later
        // tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void statusCodeReplyFailsWithItsCode() {
        // A status_code fails the reply even when code is 0. The second reply has none and parses,
        // so only 551 is posted.
        assertNull(SimpleParse.parseJson("{\"status_code\":551,\"code\":0}"));
        SimpleSet ok = SimpleParse.parseJson("{\"code\":0}");
        assertEquals(0, ok.getCode());
        assertEquals(List.of(551), codes);
    }

    @Test
    public void infoRepliesNeedCodeZero() {
        // LoginParse needs code 0; the event carries status_code 203.
        assertNull(LoginParse.parseJson("{\"code\":1,\"status_code\":203}"));
        LoginSet set = LoginParse.parseJson("{\"code\":0,\"info\":{}}");
        assertEquals(0, set.getCode());
        assertEquals(List.of(203), codes);
    }

    @Test
    public void unreadableReplyPostsMinus105() {
        // A body that is not JSON posts -105.
        assertNull(SimpleParse.parseJson("<html>502</html>"));
        assertEquals(List.of(-105), codes);
    }
}
