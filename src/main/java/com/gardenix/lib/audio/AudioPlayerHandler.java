/*
 * Runs one Speex decode at a time on a new thread and forwards play, pause, seek and position
 * queries to the current decoder. startPlay replaces any earlier playback, and stopPlayer drops
 * the decoder, after which the control methods do nothing. The completion callback is posted to
 * the main looper and runs only if that playback is still the current one.
 */
package com.gardenix.lib.audio;

import java.io.File;

import android.os.Handler;
import android.os.Looper;

/**
 * Plays a Speex file with SpeexDecoder on a thread of its own; the completion comes on the main thread.
 */
public class AudioPlayerHandler {
	private SpeexDecoder decoder;
	private Thread thread;
	private Runnable playCompleteCallback;
	private boolean stopped;

	public AudioPlayerHandler() {
	}

	public void setPlayCompleteCallback(Runnable callback) {
		playCompleteCallback = callback;
	}

	public void startPlay(String file) {
		stopPlayer();
		stopped = false;
		decoder = new SpeexDecoder(new File(file));
		// Pins this run's decoder so the completion can tell whether a later startPlay or
		// stopPlayer has replaced it.
		final SpeexDecoder d = decoder;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks this thread while decoding; an exception still leads on to the
					// completion post.
					d.decode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// the completion runs on the main thread, as its callers touch their views
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Runnable callback = playCompleteCallback;
						// Skipped when stopPlayer has run, or startPlay has put in another
						// decoder, since this run began.
						if(!stopped && decoder == d && callback != null) {
							callback.run();
						}
					}
				});
			}
		});
		thread.start();
	}

	public void play() {
		if(decoder != null) decoder.setPaused(false);
	}

	public void pause() {
		if(decoder != null) decoder.setPaused(true);
	}

	public boolean isPlaying() {
		// Playing means a live decode thread whose decoder is not paused.
		return decoder != null && thread != null && thread.isAlive() && !decoder.isPaused();
	}

	public int getCurrentPosition() {
		return decoder == null ? 0 : decoder.getCurrentPosition();
	}

	public void seekTo(int position) {
		if(decoder != null) decoder.seekTo(position);
	}

	public void stopPlayer() {
		stopped = true;
		if(thread != null) {
			// The thread is interrupted and forgotten; clearing decoder also makes the completion
			// check fail for it.
			thread.interrupt();
			thread = null;
		}
		decoder = null;
	}
}
