package stub.nativelib;

import com.gardenix.lib.utils.JniUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the plug-in's own native library (libdw_utilitys, which can't be had), as a Robolectric shadow: the class loads no
 * library, and the image filter that the photo pickers call drops only what is not a file on the device. The
 * library's other functions (its crypto) are not stood in for: called, they fail as the missing library does. Named in src/test/resources/robolectric.properties, so tests
 * and the start both run with it.
 */
@Implements(value = JniUtils.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowJniUtils {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean imgFilter(String filePath) {
        return filePath == null || !new File(filePath).isFile();
    }
}
