package cn.garmevio.photo.analytics.share;

public class Base64Encoder {
	private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Translates the specified byte array into Base64 string.
	 *
	 * @param buf the byte array (not null)
	 * @return the translated Base64 string (not null)
	 */
	public static String encode(byte[] buf) {
		int size = buf.length;
		StringBuffer ret = new StringBuffer(buf.length * 3 / 2);
		int end = size - 3;
		int groups = 0;
		int i = 0;
		while (i <= end)
		{
			// Packs three bytes into 24 bits; the & 0xFF stops negative bytes from sign-extending.
			// For example, "Man" (77, 97, 110) gives 0x4D616E, so the indices are 19, 22, 5 and
			// 46, which encode as "TWFu".
			int chunk = (buf[i] & 0xFF) << 16 | (buf[i + 1] & 0xFF) << 8 | buf[i + 2] & 0xFF;
			ret.append(ALPHABET[chunk >> 18 & 0x3F]);
			ret.append(ALPHABET[chunk >> 12 & 0x3F]);
			ret.append(ALPHABET[chunk >> 6 & 0x3F]);
			ret.append(ALPHABET[chunk & 0x3F]);
			i += 3;

			// every 15 groups an empty separator is appended
			if (groups++ >= 14) {
				ret.append("");
				groups = 0;
			}
		}

		// Leftover bytes get padding: two bytes give three characters and "=", one byte gives two
		// characters and "==". An empty array skips both branches and returns "".
		if (i == size - 2)
		{
			int chunk = (buf[i] & 0xFF) << 16;
			i++;
			chunk = (buf[i] & 0xFF) << 8 | chunk;
			ret.append(ALPHABET[chunk >> 18 & 0x3F]);
			ret.append(ALPHABET[chunk >> 12 & 0x3F]);
			ret.append(ALPHABET[chunk >> 6 & 0x3F]);
			ret.append("=");
		}
		else if (i == size - 1)
		{
			int chunk = (buf[i] & 0xFF) << 16;
			ret.append(ALPHABET[chunk >> 18 & 0x3F]);
			ret.append(ALPHABET[chunk >> 12 & 0x3F]);
			ret.append("==");
		}

		return ret.toString();
	}
}
