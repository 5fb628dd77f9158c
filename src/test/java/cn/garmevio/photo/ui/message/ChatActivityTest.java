package cn.garmevio.photo.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.chat.list.ChatItem;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * A letter sent from the chat screen shows no mark when the server takes it and the failed mark when it refuses it;
 * the reopened conversation shows the letters sent without the failed mark.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Adapter rows(Activity activity) {
        Adapter adapter = ((PtrWrapListView) activity.findViewById(R.id.poco_person_letter_refreshlayout)).getListView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Opens the conversation with memberId (bo's name in the title). */
    private static Activity chat(int memberId) throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), ChatActivity.class);
        intent.putExtra("member_id", memberId);
        intent.putExtra("user_id", 100001);
        intent.putExtra("nickname", "bo");
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle(1000);
        return activity;
    }

    /** Whether row i of the conversation shows the failed mark that offers a resend. */
    private static boolean failedMark(Adapter adapter, int i) {
        View row = adapter.getView(i, null, null);
        return row.findViewById(R.id.msg_send_err) != null && row.findViewById(R.id.msg_send_err).getVisibility() == View.VISIBLE;
    }

    /** Sends a letter to memberId and tells, once it is no longer "sending", whether it shows the failed mark. */
    private static boolean send(int memberId, String text) throws Exception {
        Activity activity = chat(memberId);
        ((EditText) activity.findViewById(R.id.poco_person_letter_editor)).setText(text);
        activity.findViewById(R.id.poco_person_letter_send_btn).performClick();
        Adapter adapter = rows(activity);
        ChatItem sent = (ChatItem) adapter.getItem(adapter.getCount() - 1);
        assertEquals(text, sent.getContent());
        long end = System.currentTimeMillis() + 15000;
        while (sent.getStatus() == 1 && System.currentTimeMillis() < end) idle(20);
        return failedMark(adapter, adapter.getCount() - 1);
    }

    @Test
    public void sendMarksSentOrFailed() throws Exception {
        StubServer.start();
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PartnerAccountManager(handler).login(MyApplication.getRequestQueue(), "poco", "ann", "123456");
        long end = System.currentTimeMillis() + 15000;
        while (what[0] == 0 && System.currentTimeMillis() < end) idle(20);

        assertFalse(send(100002, "你好"));
        // The server refuses a letter to oneself.
        assertTrue(send(100001, "给自己"));

        // Reopened, the conversation comes from the server: the letter sent shows no failed mark.
        Adapter history = rows(chat(100002));
        assertEquals("你好", ((ChatItem) history.getItem(history.getCount() - 1)).getContent());
        for (int i = 0; i < history.getCount(); i++) assertFalse(failedMark(history, i));
    }
}
