package launcher;

import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The device's part for the video view: Robolectric's own VideoView plays nothing. On the device the view's surface is
 * made as its window shows it, and the platform's VideoView then opens its MediaPlayer on it (MediaPlayers gives the
 * file's length); the picture stays blank. Named in src/test/resources/robolectric.properties, so tests and the start
 * both run with it.
 */
@Implements(VideoView.class)
public class ShadowVideoView extends ShadowSurfaceView {
    @Implementation
    protected void onAttachedToWindow() {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
