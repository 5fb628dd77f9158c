package cn.garmevio.photo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startsWithItsLibraries() {
        assertSame(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull(MyApplication.getRequestQueue());
        assertNotNull(Fresco.getImagePipeline());
    }
}
