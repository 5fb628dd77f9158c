/*
 * Inflates one zlib stream completely into a byte array. It returns null on corrupt input,
 * truncated input, or input that needs a dictionary.
 */
package com.gardenix.lib.common.mqttchat;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the zlib blocks in which the IM server packs offline history.
 */
public class ZipHelper {

	public static byte[] unZipByte(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// Starts at 4 times the input size; the stream grows if the data inflates more.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				// A truncated stream would otherwise loop forever, since inflate keeps returning 0
				// while finished stays false.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, count);
			}
			if (!inflater.finished()) {
				return null;
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			return null;
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
