package cn.garmevio.photo.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.photo.ui.route.LinkNavigator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The discover home's rows, on the secondary page that a poco://template.php link opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SecondContainerActivityTest {

    @Test
    public void templateLinkOpensThePageWithTheServersRows() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LinkNavigator.route(from, "poco://template.php?title=Pixa&page_id=3");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SecondContainerActivity.class.getName(), next.getComponent().getClassName());

        SecondContainerActivity page = Robolectric.buildActivity(SecondContainerActivity.class, next).setup().get();
        long end = System.currentTimeMillis() + 20000;
        String texts = "";
        while (System.currentTimeMillis() < end && !texts.contains("页面 3")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            texts = texts(page.getWindow().getDecorView());
        }
        texts += " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertTrue(texts, texts.contains("Pixa"));
        assertTrue(texts, texts.contains("推荐摄影师"));
        assertTrue(texts, texts.contains("页面 3"));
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
