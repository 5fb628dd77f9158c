/*
 * Cuts strings longer than length to that many characters plus "...", so ("abcdef", 3) gives
 * "abc...".
 */
package cn.garmevio.photo.ui.route;

public class StringUtil {

    public static String truncate(String value, int length) {
        if (value.length() > length) {
            return String.format("%s...", value.substring(0, length));
        } else {
            return value;
        }
    }

}
