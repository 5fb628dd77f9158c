/*
 * Computes MD5 digests of files and of strings and renders them as lowercase hex, two characters
 * per byte. getFileMD5String uses its own MessageDigest on each call. md5sum shares the static
 * digest created once at class load and is synchronized for it.
 */
package com.gardenix.lib.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	protected static char HEX_DIGITS[] =
		{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f'};
			
	/**
	 * This stays null if the platform lacks MD5, in which case md5sum fails inside its try block
	 * and returns the empty string.
	 */
	protected static MessageDigest digest = null;
	
	
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	private static String toHex(byte bytes[]) {

		return toHex(bytes, 0, bytes.length);

	}

	private static String toHex(byte bytes[], int start, int len) {

		StringBuffer sb = new StringBuffer(len * 2);
		int end = start + len;
		for (int i = start; i < end; i++) {
			appendHexByte(bytes[i], sb);
		}
		return sb.toString();

	}

	private static void appendHexByte(byte b, StringBuffer sb) {
		// Masking before shifting drops the sign bits of a negative byte, so 0xAB (-85) yields 'a'
		// then 'b'.
		char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
		char c1 = HEX_DIGITS[b & 0xf];
		sb.append(c0);
		sb.append(c1);
	}

	public static String getFileMD5String(String path) {
		String result = null;
		DigestInputStream dis = null;
		FileInputStream fis = null;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(path);
			dis = new DigestInputStream(fis, md5);
			byte[] buffer = new byte[256 * 1024];
			while (dis.read(buffer) > 0);
			md5 = dis.getMessageDigest();
			byte[] bytes = md5.digest();
			result = toHex(bytes);
		} catch (Exception ex) {
		} finally {
			try {
				// Either stream may still be null if opening failed; the resulting exception is
				// swallowed.
				dis.close();
			} catch (Exception ex) {
			}

			try {
				fis.close();
			} catch (Exception ex) {
			}
		}
		
	
		return result;
	}
	
    public static String md5ToHexString(byte[] md5) {
        StringBuilder hexValue = new StringBuilder(md5.length * 2);
        for (int i = 0; i < md5.length; i++) {
            hexValue.append(HEX_DIGITS[(md5[i] & 0xf0) >>> 4]);//高四位
            hexValue.append(HEX_DIGITS[md5[i] & 0x0f]);//低四位
        }
        return hexValue.toString();
    }
    
    /**
     * Hashes the bytes of the string itself, not a file at that path. Null or empty input gives
     * "". digest() resets the shared digest for the next call; one thread at a time uses it.
     */
    public static synchronized String md5sum(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String md5sum = "";
        try {
            byte[] stream = path.getBytes();
            digest.update(stream);

            byte[] result = digest.digest();
            md5sum = md5ToHexString(result);
        } catch (Exception e) {
        }
        return md5sum;
    }
	
}
