/*
 * Returns the MD5 digest of a string's bytes, encoded with the platform default charset, as 32
 * lowercase hex digits.
 */
package cn.garmevio.photo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            throw new RuntimeException("md5");
        }

        byte[] digest = md5.digest(str.getBytes());
        return toHex(digest);
    }

    private static String toHex(byte digest[]) {
        String ret = null;
        if(digest == null) {
            ret = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < digest.length; i++) {
                // The mask drops sign extension: byte -85 (0xAB) shifts to -6, masks to 10 and
                // yields 'a', then the low nibble yields 'b'.
                int v = (digest[i] >> 4) & 0x0F;
                sb.append(Character.forDigit(v, 16));
                sb.append(Character.forDigit(digest[i] & 0x0F, 16));
            }
            ret = sb.toString();
        }
        return ret;
    }
}
