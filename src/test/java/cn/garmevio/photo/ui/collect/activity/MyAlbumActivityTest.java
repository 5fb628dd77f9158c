/*
 * Calls the album models directly on the app's request queue, then checks MyAlbumActivity's list
 * of albums. Each model reports through a main-looper Handler whose message is copied into a
 * one-slot array; the test polls that slot and clears it between calls. A request listener records
 * every queued URL so the first one can be checked. Two albums are made, one photo is collected
 * into the first, and the album screen is built with the member id as an extra; its rows are found
 * by title and counted, and tapping the filled one must open the detail screen editable for that
 * topic.
 */
package cn.garmevio.photo.ui.collect.activity;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.collect.album.CollectModel;
import cn.garmevio.photo.ui.collect.album.CreateAlbumModel;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * An album made and filled as the photo viewer does shows among my albums, with an empty one, and opens editable.
 * The album is made without the access token in the URL.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {

    @Test
    public void listsMyAlbumsAndOpensOne() throws Exception {
        login("ann");
        // An array slot lets the handler and the waiting lambdas share a value that a plain local,
        // which must be effectively final, could not.
        final Message[] result = {null};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message after handleMessage returns, so a copy is kept
                // instead of the message itself.
                result[0] = Message.obtain(msg);
            }
        };
        final List<String> urls = new ArrayList<>();
        // The listener is added just before the first request, so urls.get(0) is the album
        // creation call.
        MyApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CreateAlbumModel(host, handler).createAlbum(MyApplication.getRequestQueue(), "猫片", 100001);
        waitFor(() -> result[0] != null);
        // Checks the reply's what code before topicId is read from its data.
        assertEquals(8196, result[0].what);
        // The access token goes in the request's body, not in its URL.
        assertEquals("http://gallery.example/mobile/v3.0/collect/create_topic.php", urls.get(0));
        int topicId = result[0].getData().getInt("topicId");
        // Clearing the slot makes the next wait block for the new reply instead of passing at once
        // on the old one.
        result[0] = null;
        new CreateAlbumModel(host, handler).createAlbum(MyApplication.getRequestQueue(), "空的", 100001);
        waitFor(() -> result[0] != null);
        // Only the arrival of the second album's reply is awaited; the album stays empty.
        result[0] = null;
        // the first photo of 午后 (act 201, item 202)
        new CollectModel(handler).addCollect(MyApplication.getRequestQueue(), 202, 201, topicId, 100001);
        waitFor(() -> result[0] != null);
        assertEquals(8194, result[0].what);

        Intent intent = new Intent(host, MyAlbumActivity.class);
        intent.putExtra("member_id", 100001);
        final MyAlbumActivity albums = Robolectric.buildActivity(MyAlbumActivity.class, intent).setup().get();
        // Slot 0 takes the filled album's row and slot 1 the empty one's.
        final View[] row = {null, null};
        waitFor(() -> {
            PtrWrapRecyclerView list = albums.findViewById(R.id.fragment_my_album_pull_refresh_view);
            // The null checks let the lookup run again on the next poll while the list or its rows
            // are not there yet.
            RecyclerView rv = list == null ? null : list.getRecyclerView();
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                TextView title = rv.getChildAt(i).findViewById(R.id.tv_title);
                if (title != null && "猫片".contentEquals(title.getText())) row[0] = rv.getChildAt(i);
                if (title != null && "空的".contentEquals(title.getText())) row[1] = rv.getChildAt(i);
            }
            return row[0] != null && row[1] != null;
        });
        // The filled album counts its one collected photo and the empty album shows zero.
        assertEquals("1", ((TextView) row[0].findViewById(R.id.tv_count)).getText().toString());
        assertEquals("0", ((TextView) row[1].findViewById(R.id.tv_count)).getText().toString());
        row[0].performClick();

        Intent detail = shadowOf(albums).getNextStartedActivity();
        assertEquals(MyAlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, and the id must equal the one the creation
        // reply returned.
        assertEquals(topicId, detail.getIntExtra("topic_id", 0));
        assertTrue(detail.getBooleanExtra("editable", false));
    }
}
