/*
 * Starts PushService for user 100001 against StubServer, waits for MQTTChat to connect, and has a
 * message published to the device's topic. It then checks the notification that appears: its text,
 * and the screen its tap opens. The service subscribes only after it connects, so sendUntilShown
 * repeats a send until a notification shows. The last test calls PushNotification.show directly
 * with a notice and then a letter, and checks that each notification keeps its own target.
 */
package cn.garmevio.photo.push;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.push.model.Configure;
import cn.garmevio.photo.push.parse.MqttMsgParse;
import cn.garmevio.photo.push.view.PushNotification;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.presenter.AddChatPresenter;

import java.time.Duration;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Push: the service gets its IM token, connects to the broker over TLS and shows each message as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Polls done for up to ms of real time, running 50 ms of main-looper clock each round so the
     * service's main-thread callbacks proceed. On a timeout it returns quietly, so callers assert
     * afterwards.
     */
    private static void await(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Ann's device (100001): its push service gets its IM token and connects to the broker. */
    private static void connect() throws InterruptedException {
        StubServer.start();
        // The start action and the intent_pocoid extra start the MQTT path for user 100001.
        Robolectric.buildService(PushService.class, new Intent("action_start_mqtt").putExtra("intent_pocoid", 100001))
                .create().startCommand(0, 1);
        // The 30 s cover the token request and the TLS connect.
        await(() -> MQTTChat.getInstance().isConnected(), 30000);
        assertTrue(MQTTChat.getInstance().isConnected());
    }

    /**
     * The service subscribes its topic just after it connects: a push sent before that is not delivered, so the push
     * (its i-th try) is sent again until a notification shows. Returns the notifications shown.
     */
    private static List<Notification> sendUntilShown(IntConsumer send) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // At most 10 sends, each awaited for up to 3 s, so about 30 s in all; send receives the
        // try number i.
        for (int i = 0; i < 10 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            send.accept(i);
            await(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 3000);
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void brokerMessageBecomesANotification() throws Exception {
        connect();
        // The topic is client/ plus the device id from Configure.
        List<Notification> shown = sendUntilShown(i -> StubServer.publish("client/" + Configure.getInstance().getDeviceID(),
                "{\"items\":{\"andr_content\":\"ann 评论了你的作品\",\"andr_addon\":{\"noticeCount\":1,\"title\":\"新评论\"}}}"));
        assertFalse(shown.isEmpty());
        // The notification text is the message's andr_content.
        assertEquals("ann 评论了你的作品", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void letterFromAnotherUserOpensTheLetters() throws Exception {
        connect();
        // bo writes to ann (100001) until her device shows the stand-in's push.
        login("bo");
        // The try number i is passed as sendChat's last argument.
        List<Notification> shown = sendUntilShown(i -> new AddChatPresenter(new Handler(Looper.getMainLooper()))
                .sendChat(MyApplication.getRequestQueue(), "你好", 100001, 100002, TokenStore.getInstance().getAccessToken(), i));
        // getSavedIntent recovers the Intent wrapped in the PendingIntent. The model message and
        // frag frag_letter are what a tap delivers.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("message", opens.getStringExtra("model"));
        assertEquals("frag_letter", opens.getStringExtra("frag"));
    }

    @Test
    public void noticeStillOpensTheNoticesAfterALetterPush() {
        // No service or broker here: show is called directly on parsed messages.
        PushNotification pushes = new PushNotification(RuntimeEnvironment.getApplication());
        pushes.show(MqttMsgParse.parseJson("{\"items\":{\"andr_content\":\"你有新的通知\",\"andr_addon\":{\"noticeCount\":1}}}"));
        // A notice carrying noticeCount comes first, then a letter carrying messageCount.
        pushes.show(MqttMsgParse.parseJson("{\"items\":{\"andr_content\":\"你有新的私信\",\"andr_addon\":{\"messageCount\":1}}}"));
        List<Notification> shade = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications, so the letter did not replace the notice.
        assertEquals(2, shade.size());
        for (Notification shown : shade) {
            // Notifications are told apart by text. The notice must lead to frag_notice and the
            // other to frag_letter, so the later letter push did not retarget the notice.
            boolean notice = "你有新的通知".equals(shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(notice ? "frag_notice" : "frag_letter", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("frag"));
        }
    }
}
