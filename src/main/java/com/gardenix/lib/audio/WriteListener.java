package com.gardenix.lib.audio;

/**
 * Receives the bytes of a recording as they are written.
 */
public interface WriteListener {
	public void onStart();
	public void onWrite(byte[] data);
	public void onWrite(byte[] data, int offset, int length);
	public void onClose();
}
