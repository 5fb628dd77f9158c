/*
 * Declares the playback contract with nested listener and controller types. Every callback hands
 * back an IM3u8MediaPlayer rather than the full player. That view only reads position and duration
 * and seeks, so a listener or controller can show progress and move playback but cannot start,
 * pause or release it.
 */
package com.gardenix.lib.m3u8;

/**
 * A video player for local, http and m3u8 sources (M3u8VideoView, IjkM3u8VideoView), with
 * MediaPlayer-like listeners.
 */
public interface IM3u8Player {
	/**
	 * The reduced player view given to callbacks and to the media controller, enough to drive a
	 * progress bar.
	 */
	public interface IM3u8MediaPlayer {
		public int getCurrentPosition();
		public int getDuration();
		public void seekTo(int msec);
	}

	/**
	 * The controller gets its player through setMediaPlayer and shows itself for a default time or
	 * a given timeout.
	 */
	public interface IMediaController {
		public void setMediaPlayer(IM3u8MediaPlayer player);
		public void show();
		public void show(int timeout);
		public void hide();
	}

	public interface OnPreparedListener {
		public void onPrepared(IM3u8MediaPlayer mp);
	}

	public interface OnCompletionListener {
		public void onCompletion(IM3u8MediaPlayer mp);
	}

	public interface OnErrorListener {
		/**
		 * Unlike the platform error callback, only the what code is passed, with no extra code.
		 */
		public boolean onError(IM3u8MediaPlayer mp, int what);
	}

	public interface OnInfoListener {
		public boolean onInfo(IM3u8MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(IM3u8MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		public void onSeekComplete(IM3u8MediaPlayer mp);
	}

	public void start();
	public void pause();
	public void restart();
	public void release();
	public void stopPlayback();
	public void seekTo(int msec);
	public int getCurrentPosition();
	public int getVideoWidth();
	public int getVideoHeight();
	public boolean isPlaying();
	public boolean isPausing();
	public boolean isLive();
	public boolean isM3u8();
	public void setVideoPath(String path);
	public void setVideoUrl(String url, String token);
	public void setVideoRotation(float degree);
	public void setMediaController(IMediaController controller);
	public void setOnPreparedListener(OnPreparedListener listener);
	public void setOnCompletionListener(OnCompletionListener listener);
	public void setOnErrorListener(OnErrorListener listener);
	public void setOnInfoListener(OnInfoListener listener);
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
}
