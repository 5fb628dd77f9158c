package com.pili.pldroid.player;

import android.media.MediaPlayer;

/**
 * Stand-in for the PLDroid player's media player (native, not served): it hands on to
 * android.media.MediaPlayer, which plays HLS too.
 */
public class PLMediaPlayer {
	public interface OnPreparedListener {
		public void onPrepared(PLMediaPlayer mp);
	}

	public interface OnCompletionListener {
		public void onCompletion(PLMediaPlayer mp);
	}

	public interface OnErrorListener {
		public boolean onError(PLMediaPlayer mp, int errorCode);
	}

	public interface OnInfoListener {
		public boolean onInfo(PLMediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(PLMediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		public void onSeekComplete(PLMediaPlayer mp);
	}

	private final MediaPlayer player;

	/**
	 * Wraps a MediaPlayer the caller supplies, while the PLDroid player builds its own native
	 * player from a Context. Only the buffering and seek listeners can be set here.
	 */
	public PLMediaPlayer(MediaPlayer player) {
		this.player = player;
	}

	public int getDuration() {
		return player.getDuration();
	}

	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(PLMediaPlayer.this, percent);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		player.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(PLMediaPlayer.this);
			}
		});
	}
}
