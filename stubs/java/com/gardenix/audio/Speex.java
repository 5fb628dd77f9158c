package com.gardenix.audio;

/**
 * Stand-in for the native Speex codec, which is not available: every frame decodes to silence.
 */
public class Speex {
	private static Speex instance;

	public static synchronized Speex getInstance() {
		if(instance == null) {
			instance = new Speex();
		}
		return instance;
	}

	/**
	 * Decodes one frame of size samples into out; returns the number of samples.
	 */
	public int decode(byte[] in, short[] out, int size) {
		int n = Math.min(size, out.length);
		for(int i = 0; i < n; i++) out[i] = 0;
		return n;
	}
}
