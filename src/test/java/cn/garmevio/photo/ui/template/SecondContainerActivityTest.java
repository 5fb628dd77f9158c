package cn.garmevio.photo.ui.template;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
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
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.ui.route.LinkNavigator;
import cn.garmevio.photo.ui.template.data.TemplateLoader;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The discover home's rows: the loader fetches the server's template page (and caches it), and the
 * page that a poco://template.php link opens shows those rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SecondContainerActivityTest {

    @Test
    public void templateLinkOpensThePageWithTheServersRows() throws Exception {
        StubServer.start();
        final Message[] got = new Message[1];
        new TemplateLoader(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }).loadTemplates(3, 3);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && got[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(100, got[0].what);
        int rows = ((TemplateWrap) got[0].obj).getList().size();
        assertTrue(rows > 5);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://template.php?title=Pixa&page_id=3");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SecondContainerActivity.class.getName(), next.getComponent().getClassName());
        SecondContainerActivity page = Robolectric.buildActivity(SecondContainerActivity.class, next).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        String texts = texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Pixa"));
        assertTrue(texts, texts.contains("推荐摄影师"));
        assertTrue(texts, texts.contains("页面 3"));
    }

    @Test
    public void eachPullLoadsTheRowsAgain() throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("extra_in_secondcon_title", "Pixa").putExtra("extra_in_secondcon_pageid", "3");
        SecondContainerActivity page = Robolectric.buildActivity(SecondContainerActivity.class, intent).setup().get();
        final PtrWrapRecyclerView list = page.findViewById(R.id.fragment_container_rv);
        waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() > 5);
        for (int pull = 0; pull < 2; pull++) {
            settle();
            list.autoRefresh();
            waitFor(() -> list.isRefreshing());
            waitFor(() -> !list.isRefreshing());
            assertFalse("pull " + pull, list.isRefreshing());
        }
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
