/*
 * Builds a 256-entry table once, at class load, then folds bytes into a CRC-32 one byte at a time,
 * most significant bit first.
 */
package com.gardenix.lib.audio;

/**
 * The CRC-32 of Ogg pages (polynomial 0x04c11db7, no reflection, initial value 0).
 */
public class OggCrc {
	private static final int[] TABLE = new int[256];
	static {
		for(int i = 0; i < 256; i++) {
			int r = i << 24;
			for(int j = 0; j < 8; j++) {
				r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
			}
			TABLE[i] = r;
		}
	}

	/**
	 * Pass 0 for a new page; passing a previous result continues the sum over more bytes.
	 */
	public static int checksum(int crc, byte[] data, int offset, int length) {
		int end = offset + length;
		for(int i = offset; i < end; i++) {
			crc = (crc << 8) ^ TABLE[((crc >>> 24) & 0xff) ^ (data[i] & 0xff)];
		}
		return crc;
	}
}
