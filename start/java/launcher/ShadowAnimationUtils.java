package launcher;

import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The device's animation clock: on a device time passes while the main thread works, so a view that posts itself
 * until its scroller's time is up (ultra-ptr's pull-to-refresh header) stops. Robolectric's clock stands still
 * while tasks run; here each reading of the animation clock on the main thread takes a millisecond.
 * Named in src/test/resources/robolectric.properties, so tests and the start both run with it.
 */
@Implements(AnimationUtils.class)
public class ShadowAnimationUtils {
    @Implementation
    protected static long currentAnimationTimeMillis() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        return SystemClock.uptimeMillis();
    }
}
