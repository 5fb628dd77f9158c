/*
 * Each loadGif call starts its own thread. It decodes through android.graphics.Movie and draws one
 * bitmap per 100 ms step of the animation into a GifResource. The first frame is announced while
 * decoding goes on, so the main thread may read frames while more are appended. Both listener
 * calls go through a main-thread Handler. When the movie can't be read, onFinish still arrives,
 * with an empty resource.
 */
package com.gardenix.lib.common.gifview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Decodes a GIF on a worker thread into frames taken every FRAME_DELAY ms, shrunk by sampleSize.
 * The listener hears of the first frame as soon as it exists, then of the end, on the main thread.
 */
public class GifLoader {

	public interface GifLoaderListener {
		void onFirstFrame(GifResource gifResource);
		void onFinish(GifResource gifResource);
	}

	private static final int FRAME_DELAY = 100;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadGif(final String path, final int sampleSize, final GifLoaderListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// decodeFile may give null for an unreadable file; decode treats that as an empty
				// GIF.
				decode(Movie.decodeFile(path), sampleSize, listener);
			}
		}).start();
	}

	public void loadGif(final Resources res, final int resId, final int sampleSize, final GifLoaderListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Movie movie = null;
				try {
					InputStream in = res.openRawResource(resId);
					movie = Movie.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				decode(movie, sampleSize, listener);
			}
		}).start();
	}

	private void decode(Movie movie, int sampleSize, final GifLoaderListener listener) {
		final GifResource gif = new GifResource();
		// A null or zero-sized movie skips straight to onFinish; onFirstFrame is never sent.
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			int sample = Math.max(1, sampleSize);
			gif.width = movie.width() / sample;
			gif.height = movie.height() / sample;
			// A duration of 0, as for a still image, becomes 1, so the frame at time 0 is still
			// drawn. Duration 250 gives frames at 0, 100 and 200.
			int duration = Math.max(movie.duration(), 1);
			for (int time = 0; time < duration; time += FRAME_DELAY) {
				// Dividing by a large sample can give 0, which createBitmap rejects; the bitmap is
				// at least 1 px.
				Bitmap frame = Bitmap.createBitmap(Math.max(gif.width, 1), Math.max(gif.height, 1), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(frame);
				canvas.scale(1f / sample, 1f / sample);
				movie.setTime(time);
				movie.draw(canvas, 0, 0);
				// Locked because the main thread may be reading frames after onFirstFrame; readers
				// need the same lock.
				synchronized (gif.frames) {
					gif.frames.add(new GifDecoderFrame(frame, FRAME_DELAY));
				}
				// Only the frame at time 0 is announced; later frames appear in the list silently.
				if (time == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFirstFrame(gif);
						}
					});
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(gif);
			}
		});
	}
}
