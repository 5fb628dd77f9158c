package cn.garmevio.photo.ui.more;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.chat.list.ListChatSet;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.message.presenter.ChatListPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import launcher.WifiNetwork;

/** Feedback from the settings goes to the service account as a letter with the device's details; then the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void feedbackIsSent() throws Exception {
        login("bo");

        WifiNetwork.install(); // the device is on Wi-Fi (the feedback names the network type)
        final Activity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.poco_suggess_text_edit)).setText("上传速度有点慢");
        activity.findViewById(R.id.poco_command_suggess).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());

        // bo's letters with the service account, as the chat screen loads them: the feedback is the last one.
        final ListChatSet[] letters = new ListChatSet[1];
        new ChatListPresenter(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) letters[0] = (ListChatSet) msg.obj;
            }
        }).loadChats(100002, 175162620, 0, 10, TokenStore.getInstance().getAccessToken());
        waitFor(() -> letters[0] != null);
        String letter = letters[0].getList().get(0).getContent();
        assertTrue(letter, letter.startsWith("上传速度有点慢 (版本") && letter.endsWith(", WiFi)"));
    }
}
