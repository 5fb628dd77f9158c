package com.gardenix.lib.common.gifview;

import java.util.ArrayList;

/**
 * The frames of a GIF as far as they are decoded, and its size in pixels.
 */
public class GifResource {
	public final ArrayList<GifDecoderFrame> frames = new ArrayList<GifDecoderFrame>();
	public int width;
	public int height;
}
