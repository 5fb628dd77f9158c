package cn.garmevio.photo.ui.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RadioButton;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.ui.blog.activity.BlogDeleteRequest;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.login.account.PartnerAccountManager;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** A work opened from a link: its rows come from the server, and a like is counted there. */
@RunWith(RobolectricTestRunner.class)
public class BlogDetailActivityTest {

    /**
     * Runs the main looper frame by frame (16 ms of clock each, at most 100 due tasks a frame, so an
     * animation that reposts itself moves on) until done holds, for at most 15 s of real time.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            for (int i = 0; i < 100; i++) {
                Duration next = main.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) break;
                main.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until nothing is due within 100 ms (pull-to-refresh animations end). */
    public static void settle() throws Exception {
        final ShadowLooper main = shadowOf(Looper.getMainLooper());
        waitFor(() -> main.getNextScheduledTaskTime().isZero()
                || main.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 100);
    }

    /** Signs in through the app's own account call, as the login screen does. */
    public static void login(String name) throws Exception {
        StubServer.start();
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new PartnerAccountManager(handler).login(MyApplication.getRequestQueue(), "poco", name, "123456");
        waitFor(() -> what[0] != 0);
    }

    /** Deletes the work as its owner does from its detail, with the signed-in user's token. */
    public static void deleteWork(int actId, int userId) throws Exception {
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new BlogDeleteRequest(handler).deleteBlog(MyApplication.getRequestQueue(), actId, userId,
                TokenStore.getInstance().getAccessToken());
        waitFor(() -> what[0] != 0);
        assertEquals(8204, what[0]);
    }

    /** Opens the detail of the work, as a tap on it in a list does. */
    public static BlogDetailActivity openWork(int actId, int userId) {
        ListItem item = new ListItem();
        item.setActId(actId);
        item.setUserId(userId);
        Intent intent = new Intent(MyApplication.getAppContext(), BlogDetailActivity.class);
        intent.putExtra("item_blog", item);
        return Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsWorkAndLikesIt() throws Exception {
        login("chen");
        // 山口, the third work of the seed, by bo (100002).
        BlogDetailActivity activity = openWork(206, 100002);

        final RadioButton like = activity.findViewById(R.id.blog_text_ok);
        waitFor(() -> like.getText().length() > 0);
        final String liked = String.valueOf(Integer.parseInt(like.getText().toString()) + 1);
        // head, photos, text, tags, count, ann's comment and "all comments", below the list's own rows
        PtrWrapRecyclerView list = activity.findViewById(R.id.pull_refresh_listview);
        assertTrue(list.getRecyclerView().getAdapter().getItemCount() >= 7);

        like.performClick();
        waitFor(() -> liked.contentEquals(like.getText()));
        assertEquals(liked, like.getText().toString());
        assertTrue(like.isSelected());
    }
}
