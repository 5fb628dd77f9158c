/*
 * Encrypts a byte array with a key: bytes are packed into 32-bit little-endian words with the byte
 * length as an extra last word, the words are mixed in place over several rounds, and every word
 * is unpacked back to bytes. For 5 data bytes that gives 2 words plus the length word, so 12
 * output bytes; empty data is returned as-is.
 */
package cn.garmevio.photo.util;

public class XteaCipher {
    private static final int DELTA = 0x9e3779b9;
    private static final int MIN_KEY_LENGTH = 4;

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        } else {
            return toBytes(encryptWords(toWords(data, true), toWords(key, false)), false);
        }
    }

    public static int[] encryptWords(int[] v, int[] key) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }

        // A key under four words is zero-padded; only key[0] to key[3] are ever indexed, so key
        // bytes past 16 are ignored.
        if (key.length < MIN_KEY_LENGTH) {
            int[] tmp = new int[MIN_KEY_LENGTH];
            System.arraycopy(key, 0, tmp, 0, key.length);
            key = tmp;
        }

        int z = v[n], y = v[0], sum = 0;
        int p, rounds, e;
        int mx;
        // Fewer words get more rounds: with 3 words n is 2 and rounds is 6 + 52 / 3 = 23.
        rounds = 6 + 52 / (n + 1);

        while ((rounds-- > 0)) {
            sum += DELTA;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                mx = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[p & 3 ^ e] ^ z));
                z = v[p] += mx;
            }
            y = v[0];
            mx = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[p & 3 ^ e] ^ z));
            z = v[n] += mx;
        }
        return v;
    }

    private static int[] toWords(byte[] bytes, boolean includeLength) {
        int n = (((bytes.length & 3) == 0) ? (bytes.length >>> 2)
                : ((bytes.length >>> 2) + 1));
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = bytes.length;
        } else {
            result = new int[n];
        }
        n = bytes.length;
        for (int i = 0; i < n; ++i) {
            result[i >>> 2] |= (0x000000ff & bytes[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toBytes(int[] ints, boolean includeLength) {
        int n = ints.length << 2;
        if (includeLength) {
            int m = ints[ints.length - 1];
            // With includeLength, the stored length must fit in the words' byte capacity, or null
            // is returned.
            if (m > n) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; ++i) {
            result[i] = (byte) ((ints[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return result;
    }
}
