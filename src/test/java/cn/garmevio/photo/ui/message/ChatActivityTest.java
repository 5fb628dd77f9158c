package cn.garmevio.photo.ui.message;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.chat.list.ChatItem;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A letter sent from the chat screen is marked sent when the server takes it, and failed when it refuses it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** Sends a letter to memberId and returns its status once it is no longer "sending" (1). */
    private static int send(int memberId, String text) throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), ChatActivity.class);
        intent.putExtra("member_id", memberId);
        intent.putExtra("user_id", 100001);
        intent.putExtra("nickname", "bo");
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        ((EditText) activity.findViewById(R.id.poco_person_letter_editor)).setText(text);
        activity.findViewById(R.id.poco_person_letter_send_btn).performClick();
        Adapter adapter = ((PtrWrapListView) activity.findViewById(R.id.poco_person_letter_refreshlayout)).getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        final ChatItem sent = (ChatItem) adapter.getItem(adapter.getCount() - 1);
        assertEquals(text, sent.getContent());
        waitFor(() -> sent.getStatus() != 1);
        return sent.getStatus();
    }

    @Test
    public void sendMarksSentOrFailed() throws Exception {
        login("ann");

        assertEquals(2, send(100002, "你好"));
        // The server refuses a letter to oneself.
        assertEquals(0, send(100001, "给自己"));
    }
}
