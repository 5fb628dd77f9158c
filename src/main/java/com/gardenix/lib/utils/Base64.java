package com.gardenix.lib.utils;

/**
 * Uses the standard alphabet (A-Z, a-z, 0-9, '+', '/') with '=' padding, and adds no line breaks
 * on output.
 */
public final class Base64 {
	private static final int ASCII_LIMIT = 128;/**< Limit on ASCII values */
	private static final int ALPHABET_SIZE = 64;/**< Number of characters in the alphabet */
	private static final int BITS_PER_BLOCK = 24;/**< Number of bits per block (3 * 8 bits) */
	private static final int BITS_PER_BYTE = 8;/**< Number of bits per byte */
	private static final int TWO_BYTES_BITS = 16;/**< Number of bits in two bytes */
	private static final int CHARS_PER_BLOCK = 4;/**< Number of characters per block (4 * 6 bits) */
	private static final int SIGN_BIT_MASK = -128;/**< Sign bit of a byte */
	private static final char PAD_CHAR = '=';/**< Character used for padding */
	private static final boolean URL_SAFE = false;
	private static final byte[] DECODE_TABLE = new byte[ASCII_LIMIT];
	private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];
	
	static {
		// Every entry starts at -1, so isBase64Char rejects any ASCII code not filled in below.
		for (int j = 0; j < ASCII_LIMIT; j++) {
			DECODE_TABLE[j] = -1;
		}
		for (int j = 'Z'; j >= 'A'; j--) {
			DECODE_TABLE[j] = (byte) (j - 'A');
		}
		for (int j = 'z'; j >= 'a'; j--) {
			DECODE_TABLE[j] = (byte) (j - 'a' + 26);
		}
		for (int j = '9'; j >= '0'; j--) {
			DECODE_TABLE[j] = (byte) (j - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		
		int i;
		int step;
		for (i = 0, step = 'Z' - 'A'; i <= step; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		// step is taken from the i left by the previous loop before i is reset, so the three
		// ranges end at 25, 51 and 61.
		for (step = i + 'z' - 'a', i = 26; i <= step; i++) {
			ENCODE_TABLE[i] = (char) ('a' + i - 26);
		}
		for (step = i + '9' - '0', i = 52; i <= step; i++) {
			ENCODE_TABLE[i] = (char) ('0' + i - 52);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}
	
	/**
	 * Removes white space from a char array in place. All
	 * non-whitespace characters are moved to the front of the
	 * array, keeping their order.
	 *
	 * @param chars Char array to clean of whitespace.
	 *
	 * @return The number of non-whitespace characters now at the front of the array.
	 */
	private static int stripWhitespace(final char[] chars) {
		int count = 0;
		if (chars!= null) {
			for (final char c : chars) {
				if (!isWhitespace(c)) {
					chars[count++] = c;
				}
			}
		}
		return count;
	}
	
	/**
	 * Tests a given character to see if it is deemed whitespace.
	 *
	 * @param c Character to test for whitespace.
	 *
	 * @return TRUE if the given character is a whitespace character;
	 *         FALSE otherwise.
	 */
	private static boolean isWhitespace(final char c) {
		switch (c) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				return true;
			default:
				return false;
		}
	}
	
	private static boolean isPadChar(final char c) {
		return c == PAD_CHAR;
	}
	
	/**
	 * Tests a given char to see if it is valid alphabet Base64 character.
	 *
	 * @param chr Character to test
	 *
	 * @return Returns TRUE if the given character is a valid Base64 character,
	 *         and FALSE otherwise.
	 */
	private static boolean isBase64Char(final char chr) {
		// The range check comes first because DECODE_TABLE has only 128 entries. A char at or
		// above that would index past it.
		return (chr < ASCII_LIMIT) && (DECODE_TABLE[chr] != -1);
	}
	
	/**
	 * Decode a string of Base64 characters and return a byte array.
	 *
	 * @param base64 String of Base64 characters to decode
	 *
	 * @return May return an empty byte array, non-empty byte array,
	 *         or NULL if given a NULL or non-Base64-alphabet string.
	 */
	public static byte[] decode(final String base64) {
		byte[] decoded = null;
		if (base64 != null) {
			final char[] chars = base64.toCharArray();
			// Whitespace is removed before the length check, so only the remaining characters must
			// be a multiple of four, otherwise null is returned. Empty or whitespace-only input
			// gives an empty array.
			final int charLen = stripWhitespace(chars);
			if ((charLen % CHARS_PER_BLOCK) == 0) {
				final int blocks = charLen / CHARS_PER_BLOCK;
				if (blocks == 0) {
					return new byte[0];
				}
				final byte[] byteArray = new byte[blocks * 3];
				int byteIdx = 0;
				int blockIdx = 0;
				// Every block but the last must be four alphabet characters. Only the last may
				// carry padding.
				for (; blockIdx < (blocks - 1); blockIdx++) {
					final char c1 = chars[byteIdx++];
					if (isBase64Char(c1)) {
						final char c2 = chars[byteIdx++];
						if (isBase64Char(c2)) {
							final char c3 = chars[byteIdx++];
							if (isBase64Char(c3)) {
								final char c4 = chars[byteIdx++];
								if (isBase64Char(c4)) {
									final byte b1 = DECODE_TABLE[c1];
									final byte b2 = DECODE_TABLE[c2];
									final byte b3 = DECODE_TABLE[c3];
									final byte b4 = DECODE_TABLE[c4];
									byteArray[blockIdx * 3 + 0] = (byte) (b1 << 2 | b2 >> 4);
									byteArray[blockIdx * 3 + 1] = (byte) ((b2 & 0x0F) << 4 | ((b3 >> 2) & 0x0F));
									byteArray[blockIdx * 3 + 2] = (byte) (b3 << 6 | b4);
								} else {
									return null;
								}
							} else {
								return null;
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
				final char c1 = chars[byteIdx++];
				if (isBase64Char(c1)) {
					final char c2 = chars[byteIdx++];
					if (isBase64Char(c2)) {
						// The last block may end with padding
						final byte b1 = DECODE_TABLE[c1];
						final byte b2 = DECODE_TABLE[c2];
						final char c3 = chars[byteIdx++];
						final char c4 = chars[byteIdx++];
						if (isBase64Char(c3) && isBase64Char(c4)) {
							final byte b3 = DECODE_TABLE[c3];
							final byte b4 = DECODE_TABLE[c4];
							byteArray[blockIdx * 3 + 0] = (byte) (b1 << 2 | b2 >> 4);
							byteArray[blockIdx * 3 + 1] = (byte) ((b2 & 0x0F) << 4 | ((b3 >> 2) & 0x0F));
							byteArray[blockIdx * 3 + 2] = (byte) (b3 << 6 | b4);
							decoded = byteArray;
						} else if (isPadChar(c3) && isPadChar(c4)) {
							// With "==" only 8 bits are kept, so the low 4 bits of b2 must be
							// zero. For example, "QQ==" gives Q=16, and 16<<2 | 16>>4 = 65, one
							// byte 0x41.
							if ((b2 & 0x0F) != 0) {
								return null;
							} else {
								decoded = new byte[blockIdx * 3 + 1];
								System.arraycopy(byteArray, 0, decoded, 0, blockIdx * 3);
								decoded[decoded.length - 1] = (byte) (b1 << 2 | b2 >> 4);
							}
						} else if (isBase64Char(c3) && isPadChar(c4)) {
							final byte b3 = DECODE_TABLE[c3];
							// With one "=" two bytes are kept, so the low 2 bits of b3 must be
							// zero.
							if ((b3 & 0x03) != 0) {
								return null;
							} else {
								decoded = new byte[blockIdx * 3 + 2];
								System.arraycopy(byteArray, 0, decoded, 0, blockIdx * 3);
								decoded[decoded.length - 2] = (byte) (b1 << 2 | b2 >> 4);
								decoded[decoded.length - 1] = (byte) ((b2 & 0x0F) << 4 | ((b3 >> 2) & 0x0F));
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return decoded;
	}
	
	/**
	 * Encode a byte array into its equivalent Base64 representation.
	 *
	 * @param binaryData Array containing binary data to encode.
	 *
	 * @return Base64-encoded string. May be an empty string if the incoming
	 *         array is empty. May return NULL if you provide NULL as the input.
	 */
	public static String encode(final byte[] binaryData) {
		String encoded = null;
		if (binaryData == null) {
			encoded = null;
		} else if (binaryData.length * BITS_PER_BYTE == 0) {
			encoded = "";
		} else {
			final int bits = binaryData.length * BITS_PER_BYTE;
			final int left_over = bits % BITS_PER_BLOCK;
			final int div = bits / BITS_PER_BLOCK;
			// Rounds up to whole 3-byte blocks. For example, 4 bytes are 32 bits, so div is 1,
			// left_over is 8, and there are 2 blocks and 8 chars. left_over can only be 0, 8 or
			// 16.
			final int blocks = (left_over != 0) ? div + 1 : div;
			int charIdx = 0;
			int byteIdx = 0;
			final char[] charArray = new char[blocks * CHARS_PER_BLOCK];
			for (int idx = 0; idx < div; idx++) {
				final byte b1 = binaryData[byteIdx++];
				final byte b2 = binaryData[byteIdx++];
				final byte b3 = binaryData[byteIdx++];
				
				final byte b2_20 = (byte) (b2 & 0x0F);
				final byte b1_20 = (byte) (b1 & 0x03);
				
				// Unsigned right shifts: clear the sign-extended high bits of negative bytes
				final byte b1_high = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
				final byte b2_high = ((b2 & SIGN_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
				final byte b3_high = ((b3 & SIGN_BIT_MASK) == 0) ? (byte) (b3 >> 6) : (byte) (b3 >> 6 ^ 0xFC);
				
				// For example, b1 = 0xFF is -1. -1 >> 2 stays -1, and XOR 0xC0 leaves 0x3F after
				// the cast, so the index is 63, not a negative index.
				charArray[charIdx++] = ENCODE_TABLE[b1_high];
				charArray[charIdx++] = ENCODE_TABLE[b2_high | b1_20 << 4];
				charArray[charIdx++] = ENCODE_TABLE[b3_high | b2_20 << 2];
				charArray[charIdx++] = ENCODE_TABLE[b3 & 0x3F];
			}
			// One leftover byte yields two characters plus "==". Its low two bits go into the
			// second character's high bits.
			if (left_over == BITS_PER_BYTE) {
				final byte b1 = binaryData[byteIdx];
				final byte b1_20 = (byte) (b1 & 0x03);
				final byte b1_high = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
				
				charArray[charIdx++] = ENCODE_TABLE[b1_high];
				charArray[charIdx++] = ENCODE_TABLE[b1_20 << 4];
				charArray[charIdx++] = PAD_CHAR;
				charArray[charIdx++] = PAD_CHAR;
			} else if (left_over == TWO_BYTES_BITS) {
				final byte b1 = binaryData[byteIdx];
				final byte b2 = binaryData[byteIdx + 1];
				
				final byte b2_20 = (byte) (b2 & 0x0F);
				final byte b1_20 = (byte) (b1 & 0x03);
				final byte b1_high = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
				final byte b2_high = ((b2 & SIGN_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
				
				charArray[charIdx++] = ENCODE_TABLE[b1_high];
				charArray[charIdx++] = ENCODE_TABLE[b2_high | b1_20 << 4];
				charArray[charIdx++] = ENCODE_TABLE[b2_20 << 2];
				charArray[charIdx++] = PAD_CHAR;
			}
			encoded = new String(charArray);
		}
		return encoded;
	}
}
