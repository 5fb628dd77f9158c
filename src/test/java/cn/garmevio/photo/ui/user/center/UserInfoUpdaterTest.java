/*
 * Calls UserInfoUpdater against the server as bo and reads each result off a Handler on the main
 * looper. Each call ends with a message: its what code tells which call finished, and its obj
 * carries the result. The handler copies that message into a shared one-slot array, and waitFor
 * polls the slot. The avatar test then reuses the same handler and slot for a visitor's feed
 * fetch, so the slot has to be emptied between the two calls.
 */
package cn.garmevio.photo.ui.user.center;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.data.model.center.User;
import cn.garmevio.photo.data.model.center.UserInfoSet;
import cn.garmevio.photo.data.model.feed.FeedItem;
import cn.garmevio.photo.data.model.feed.FeedSet;
import cn.garmevio.photo.ui.feed.viewmodel.FeedListViewModel;
import cn.garmevio.photo.ui.login.TokenStore;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What edit profile saves (bo's): the chosen region comes back named, and an uploaded avatar becomes the user's for everyone. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoUpdaterTest {
    private final Context context = MyApplication.getAppContext();
    /**
     * A one-slot holder lets the anonymous Handler pass its message to the test; null means no
     * result has come yet.
     */
    private final Message[] got = {null};
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) takes a copy, because the looper recycles the original after
            // handleMessage returns, which would clear what and obj before the test reads them.
            got[0] = Message.obtain(msg);
        }
    };

    @Test
    public void savedRegionComesBackNamed() throws Exception {
        login("bo");
        // The user id and access token read here belong to the user that login just set, and both
        // calls need them.
        TokenStore token = TokenStore.getInstance(context);
        // 朝阳区 of 北京, as EditCityActivity picks it from the app's city.json
        new UserInfoUpdater(context, handler, MyApplication.getRequestQueue())
                .updateUserInfo(token.getUserId(), "bo", "走路拍风景", "male", 101003, token.getAccessToken());
        waitFor(() -> got[0] != null);
        // A finished profile update arrives with what 4132, and its obj is a UserInfoSet.
        assertEquals(4132, got[0].what);
        User user = ((UserInfoSet) got[0].obj).getUser();
        // The request sent only the id 101003, so a returned name of 朝阳区 shows that the server
        // looked the region up.
        assertEquals(101003, user.getLocationId());
        assertEquals("朝阳区", user.getLocation());
    }

    @Test
    public void uploadedAvatarBecomesTheUsers() throws Exception {
        login("bo");
        TokenStore token = TokenStore.getInstance(context);
        // A blank 48x48 PNG in the cache serves as the picked photo; ImageIO can write it because
        // the test runs on the desktop JVM.
        File picked = new File(context.getCacheDir(), "head.png");
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", picked);
        new UserInfoUpdater(context, handler, MyApplication.getRequestQueue())
                .uploadAvatar(picked.getPath(), token.getUserId(), token.getAccessToken());
        waitFor(() -> got[0] != null);
        // The upload's result arrives with what 4130, and its obj is the new avatar address as a
        // String.
        assertEquals(4130, got[0].what);
        String avatar = (String) got[0].obj;

        // Another user sees it: bo's works in a visitor's feed carry the new avatar.
        got[0] = null;
        // The feed view model posts to the same handler, so its FeedSet lands in the emptied slot.
        new FeedListViewModel(handler).fetchByNotLogin(0, 20, 0);
        waitFor(() -> got[0] != null);
        int seen = 0;
        for (FeedItem item : ((FeedSet) got[0].obj).getList()) {
            // Items without act data are skipped, and only works by user 100002 are compared.
            if (item.getActData() != null && item.getActData().getUserId() == 100002) {
                assertEquals(avatar, item.getActData().getAvatar());
                seen++;
            }
        }
        // Requiring at least one match stops the test from passing on a feed that holds none of
        // bo's works.
        assertTrue(seen > 0);
    }
}
