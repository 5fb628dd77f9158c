package com.gardenix.lib.common.gifview;

import android.graphics.Bitmap;

/**
 * One decoded frame and how long it shows, in milliseconds.
 */
public class GifDecoderFrame {
	public int delay;
	private Bitmap image;

	public GifDecoderFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}

	public Bitmap getImage() {
		return image;
	}
}
