/*
 * Opens an activity's detail through its router link with a token saved for user 100001, waits for
 * its content, and follows the take-part flow. Every test here runs on a 360 by 1600 dp screen set
 * by Config. Taking part starts the photo picker for a result; the test hands back one ImageRecord
 * as the picked photo, and the screen must then start the send screen carrying the link's title.
 */
package cn.garmevio.photo.ui.discover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.competition.detail.CompActItem;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.photo.pick.PickFolderActivity;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.send.SendBlogActivity;
import cn.garmevio.photo.ui.send.history.ImageRecord;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;

/** An activity's detail shows the server's activity and its works; taking part picks photos and sends them under its tag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CompetitionDetailActivityTest {

    @Test
    public void activeDetailLinkShowsTheActivityAndTakesPart() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The expiry is one hour ahead, in seconds: current milliseconds divided by 1000, plus
        // 3600.
        TokenStore.getInstance(from).saveToken(100001, "token", "refresh", System.currentTimeMillis() / 1000 + 3600);
        LinkNavigator.route(from, "poco://active/detail.php?active_id=31&title=风光");
        Intent next = shadowOf(from).getNextStartedActivity();
        CompetitionDetailActivity screen = Robolectric.buildActivity(CompetitionDetailActivity.class, next).setup().get();
        View page = screen.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 20000;
        // The first work row shows up only once the server's reply has been bound, so its presence
        // marks the page as loaded.
        while (System.currentTimeMillis() < end && page.findViewById(R.id.detail_competition_row_1) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("风光摄影月赛", ((TextView) page.findViewById(R.id.competition_detail_title)).getText().toString());
        // Each work row carries the CompActItem it shows as its tag.
        assertEquals("山口", ((CompActItem) page.findViewById(R.id.detail_competition_row_1).getTag()).getTitle());
        // The share button is found by its content description.
        assertEquals("分享", page.findViewById(R.id.right_img_btn).getContentDescription());

        page.findViewById(R.id.competition_detail_take_photo).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The picker is started for a result, so it is taken from the for-result queue;
        // getNextStartedActivity would not return it here.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(PickFolderActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<ImageRecord> photos = new ArrayList<>();
        photos.add(new ImageRecord());
        // receiveResult delivers the result to the screen as the picker's reply; the extra must be
        // named "selected_photos" for the screen to find the list.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selected_photos", photos));
        Intent send = shadow.getNextStartedActivity();
        assertEquals(SendBlogActivity.class.getName(), send.getComponent().getClassName());
        // The send screen gets the title from the link, "风光", not the server's full name checked
        // above.
        assertEquals("风光", send.getStringExtra("competition_title"));
    }
}
