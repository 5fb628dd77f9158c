package launcher;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part for Fresco's native-library loader: Robolectric's device has no native library folder for the
 * app, so SoLoader starts with no library sources (its own test mode), as the image pipeline's Java paths need.
 * Named in src/test/resources/robolectric.properties, so tests and the start both run with it.
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
