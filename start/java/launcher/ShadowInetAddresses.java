package launcher;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part for InetAddresses.isNumericAddress: Robolectric's device answers it by resolving the name, so
 * every host name that resolves counts as an IP address, and the OSS SDK (yun/AliYun) sends its uploads as to a
 * bare IP with no Host header. A device answers true only for an IPv4 or IPv6 literal.
 * Named in src/test/resources/robolectric.properties, so tests and the start both run with it.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}")
                || address.indexOf(':') >= 0 && address.matches("[0-9A-Fa-f:.]+(%\\w+)?");
    }
}
