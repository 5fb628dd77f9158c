/*
 * Starts a scroll-mode blog search against the stub server and checks what reaches the main-thread
 * handler: a message with code 106 whose object is a BlogListSet holding one work.
 */
package cn.garmevio.photo.ui.search.task;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.photo.data.model.blog.BlogListSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** A page loaded on scroll (mode 1) reaches the list with its works, like the first page does. */
@RunWith(RobolectricTestRunner.class)
public class BlogSearchTaskTest {

    @Test
    public void scrollPageCarriesItsWorks() throws Exception {
        StubServer.start();
        final Message[] got = {null};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message because the looper recycles the original once handleMessage
                // returns, which would clear what and obj before the test reads them.
                got[0] = Message.obtain(msg);
            }
        };
        new BlogSearchTask(handler).loadBlogs(0, "风光", 1, 15, 1);
        waitFor(() -> got[0] != null);
        assertEquals(106, got[0].what);
        BlogListSet page = (BlogListSet) got[0].obj;
        assertTrue(page != null && page.getList().size() == 1);
    }
}
