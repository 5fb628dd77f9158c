package cn.garmevio.photo.ui.template;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static cn.garmevio.photo.ui.discover.activity.PhotographyActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.TemplateWrap;
import cn.garmevio.photo.data.parse.TemplateParse;
import cn.garmevio.photo.ui.blog.BlogListActivity;
import cn.garmevio.photo.ui.search.activity.SearchTopicsActivity;
import cn.garmevio.photo.ui.template.data.TemplateLoader;
import cn.garmevio.photo.ui.template.tiledimg.TiledImgView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

import com.gardenix.lib.msgs.ChatGroupPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The discover home's rows: the loader fetches the server's template page (and caches it), and its tiles open their
 * screens; the poco://template.php one opens a second page with rows of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SecondContainerActivityTest {

    @Test
    public void discoverTilesOpenTheirScreensAndTheSecondPage() throws Exception {
        StubServer.start();
        final Message[] got = new Message[1];
        new TemplateLoader(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }).loadTemplates(1, 3);
        waitFor(() -> got[0] != null);
        assertEquals(100, got[0].what);
        int rows = ((TemplateWrap) got[0].obj).getList().size();
        assertTrue(rows > 5);

        // The discover home (page 1), as the discover tab shows it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondContainerActivity.class);
        intent.putExtra("extra_in_secondcon_pageid", "1");
        SecondContainerActivity home = open(intent);
        String[][] tiles = {{"#风光", BlogListActivity.class.getName()}, {"搜：练习", BlogListActivity.class.getName()},
                {"专题：摄影", SearchTopicsActivity.class.getName()}, {"精选专题", SecondContainerActivity.class.getName()}};
        Intent next = null;
        for (String[] tile : tiles) {
            View v = null;
            for (TextView t : ChatGroupPageTest.find(home.getWindow().getDecorView(), TextView.class)) {
                if (tile[0].contentEquals(t.getText())) v = t;
            }
            assertNotNull(tile[0], v);
            while (!v.isClickable()) v = (View) v.getParent();
            v.performClick();
            next = shadowOf(home).getNextStartedActivity();
            assertEquals(tile[0], tile[1], next.getComponent().getClassName());
        }
        String texts = texts(open(next).getWindow().getDecorView());
        assertTrue(texts, texts.contains("精选专题"));
        assertTrue(texts, texts.contains("推荐摄影师"));
        assertTrue(texts, texts.contains("摄影师访谈：ann")); // every topic, not the home's skills only
        assertTrue(texts, texts.contains("页面 2"));
        assertFalse(texts, texts.contains("照片广场")); // the home's tiles stay on the home
    }

    private static SecondContainerActivity open(Intent intent) {
        SecondContainerActivity page = Robolectric.buildActivity(SecondContainerActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return page;
    }

    @Test
    public void eachPullLoadsTheRowsAgain() throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("extra_in_secondcon_pageid", "1");
        SecondContainerActivity page = Robolectric.buildActivity(SecondContainerActivity.class, intent).setup().get();
        final PtrWrapRecyclerView list = page.findViewById(R.id.fragment_container_rv);
        waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() > 5);
        pull(list);
        pull(list);
    }

    /** A refresh that brings other tiles shows them in the rows that the last result drew, an empty title as empty. */
    @Test
    public void aRefreshShowsTheNewTilesInTheSameRows() throws Exception {
        StubServer.start();
        SecondContainerActivity page = open(new Intent().putExtra("extra_in_secondcon_pageid", "1"));
        assertEquals("|甲|乙|甲|乙|甲|乙|甲|2026-12-17|20|", result(page, "甲", "乙"));
        assertEquals("||丙||丙||丙||2026-12-17|20|", result(page, "", "丙"));
    }

    /**
     * Hands the page a template result, as its loader does: a tile bar, a tag bar and an entry bar of the two titles,
     * and a skill bar of the first; returns the page's texts.
     */
    private static String result(SecondContainerActivity page, String first, String second) throws Exception {
        String items = "[{\"title\":\"" + first + "\",\"img_url\":\"x\"},{\"title\":\"" + second + "\",\"img_url\":\"x\"}]";
        String json = "{\"list\":[{\"type\":\"rect_image_bar\",\"extra\":{\"max_number\":2,\"items\":" + items + "}},"
                + "{\"type\":\"mobile_tag_bar\",\"extra\":{\"items\":" + items + "}},"
                + "{\"type\":\"entry_bar\",\"extra\":{\"max_number\":2,\"items\":" + items + "}},"
                + "{\"type\":\"skill_bar\",\"extra\":{\"img_url\":\"x\",\"add_time\":1797508800,\"hit_count\":\"20\",\"title\":\"" + first + "\"}}]}";
        Field handler = ContainerFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Object fragment = page.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
        ((Handler) handler.get(fragment)).obtainMessage(100, TemplateParse.parseJson(json)).sendToTarget();
        settle();
        return texts(page.getWindow().getDecorView());
    }

    /** A bar of three tiles on a screen 0 px wide gets a plan, of height 0. */
    @Test
    @Config(qualifiers = "w1dp-ldpi")
    public void threeTilesOnAZeroWidthScreenGetAPlan() {
        String item = "{\"title\":\"甲\",\"width\":300,\"height\":200}";
        TiledImgView view = new TiledImgView(RuntimeEnvironment.getApplication());
        view.bindBar(TemplateParse.parseJson("{\"list\":[{\"type\":\"yxy_tiled_img_bar\",\"extra\":{\"items\":["
                + item + "," + item + "," + item + "]}}]}").getList().get(0).getTiledImgBar());
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);
    }

    /** Turning the screen keeps one page of rows, not the restored page with a new one on top. */
    @Test
    public void turningTheScreenKeepsOnePage() throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("extra_in_secondcon_pageid", "1");
        SecondContainerActivity page = Robolectric.buildActivity(SecondContainerActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.containerLayout)).getChildCount());
    }

    /** Pulls the list down to refresh, as a finger does, and waits until the refresh ends. */
    public static void pull(PtrFrameLayout list) throws Exception {
        settle();
        list.autoRefresh();
        waitFor(() -> list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        assertFalse(list.isRefreshing());
    }
}
