package launcher;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's clock for the main thread: Robolectric's clock stands still while tasks run, so a view that posts
 * itself until an animation's time is up (a scroller, a pull-to-refresh header) would run forever. Here time moves
 * on a millisecond for every 10 tasks run at one instant, as it does on a device while the main thread works.
 */
public final class DeviceClock {
    private DeviceClock() {
    }

    /**
     * Runs the main looper's tasks that are due now or within the next ms milliseconds, moving the clock as they
     * run; a main thread that stays busy past that is left to go on at the next call, after one more second.
     */
    public static void run(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        int atOneInstant = 0;
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > Math.max(now, end) || now > end + 1000) {
                break;
            }
            if (next > now) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
                atOneInstant = 0;
            }
            looper.runOneTask();
            if (++atOneInstant == 10) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                atOneInstant = 0;
            }
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }
}
