package cn.garmevio.photo.ui.message;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.presenter.AddChatPresenter;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A letter sent from the chat screen shows no mark when the server takes it and the failed mark when it refuses it;
 * the reopened conversation shows the letters sent without the failed mark.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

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
        settle();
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
        final ChatItem sent = (ChatItem) adapter.getItem(adapter.getCount() - 1);
        assertEquals(text, sent.getContent());
        waitFor(() -> sent.getStatus() != 1);
        return failedMark(adapter, adapter.getCount() - 1);
    }

    @Test
    public void sendMarksSentOrFailed() throws Exception {
        login("ann");

        assertFalse(send(100002, "你好"));
        // The server refuses a letter to oneself.
        assertTrue(send(100001, "给自己"));

        // Reopened, the conversation comes from the server: the letter sent shows no failed mark.
        Adapter history = rows(chat(100002));
        assertEquals("你好", ((ChatItem) history.getItem(history.getCount() - 1)).getContent());
        for (int i = 0; i < history.getCount(); i++) assertFalse(failedMark(history, i));
    }

    @Test
    public void olderLettersGoAboveInTheirOrder() throws Exception {
        login("ann");
        final int[] answered = {0};
        AddChatPresenter sender = new AddChatPresenter(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answered[0]++;
            }
        });
        // Twelve letters to chen, one after another: the chat shows the newest ten, a pull brings the two older ones.
        for (int i = 0; i < 12; i++) {
            final int n = i + 1;
            sender.sendChat(MyApplication.getRequestQueue(), "第" + i + "封", 100003, 100001,
                    TokenStore.getInstance().getAccessToken(), n);
            waitFor(() -> answered[0] == n);
        }
        final Activity activity = chat(100003);
        assertEquals(10, rows(activity).getCount());
        ((PtrWrapListView) activity.findViewById(R.id.poco_person_letter_refreshlayout)).autoRefresh(true);
        waitFor(() -> rows(activity).getCount() == 12);
        Adapter rows = rows(activity);
        for (int i = 0; i < 12; i++) assertEquals("第" + i + "封", ((ChatItem) rows.getItem(i)).getContent());
    }

    @Test
    public void twoLettersSentInOneSecondAreBothTaken() throws Exception {
        login("ann");
        Activity activity = chat(100002);
        EditText editor = activity.findViewById(R.id.poco_person_letter_editor);
        editor.setText("一");
        activity.findViewById(R.id.poco_person_letter_send_btn).performClick();
        editor.setText("二");
        activity.findViewById(R.id.poco_person_letter_send_btn).performClick();
        Adapter adapter = rows(activity);
        final ChatItem first = (ChatItem) adapter.getItem(adapter.getCount() - 2);
        final ChatItem second = (ChatItem) adapter.getItem(adapter.getCount() - 1);
        // 1 is "sending"; the server takes both, so neither keeps it nor shows the failed mark.
        waitFor(() -> first.getStatus() != 1 && second.getStatus() != 1);
        assertEquals(0, first.getStatus());
        assertEquals(0, second.getStatus());
    }
}
