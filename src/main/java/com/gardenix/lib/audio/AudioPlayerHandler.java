package com.gardenix.lib.audio;

import java.io.File;

/**
 * Plays a Speex file with SpeexDecoder on a thread of its own.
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
		final SpeexDecoder d = decoder;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					d.decode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Runnable callback = playCompleteCallback;
				if(!stopped && callback != null) {
					callback.run();
				}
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
			thread.interrupt();
			thread = null;
		}
		decoder = null;
	}
}
