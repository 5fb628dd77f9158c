package cn.garmevio.photo.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

/** A letter sent from the chat screen is marked sent when the server takes it, and failed when it refuses it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sends a letter to memberId and returns its status once it is no longer "sending" (1). */
    private static int send(int memberId, String text) throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), ChatActivity.class);
        intent.putExtra("member_id", memberId);
        intent.putExtra("user_id", 100001);
        intent.putExtra("nickname", "bo");
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle(1000);
        ((EditText) activity.findViewById(R.id.poco_person_letter_editor)).setText(text);
        activity.findViewById(R.id.poco_person_letter_send_btn).performClick();
        Adapter adapter = ((PtrWrapListView) activity.findViewById(R.id.poco_person_letter_refreshlayout)).getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        ChatItem sent = (ChatItem) adapter.getItem(adapter.getCount() - 1);
        assertEquals(text, sent.getContent());
        long end = System.currentTimeMillis() + 15000;
        while (sent.getStatus() == 1 && System.currentTimeMillis() < end) idle(20);
        return sent.getStatus();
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

        assertEquals(2, send(100002, "你好"));
        // The server refuses a letter to oneself.
        assertEquals(0, send(100001, "给自己"));
    }
}
