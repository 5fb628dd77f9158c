/*
 * Adapts the platform VideoView's MediaPlayer callbacks to PLMediaPlayer listener types. Each
 * setter installs a platform listener that wraps the callback's MediaPlayer in a PLMediaPlayer and
 * forwards the call.
 */
package com.gardenix.lib.m3u8;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.pili.pldroid.player.PLMediaPlayer;

/**
 * The video view of IjkM3u8VideoView: a VideoView that reports to PLMediaPlayer listeners.
 */
public class IjkVideoView extends VideoView {

	public IjkVideoView(Context context) {
		super(context);
	}


	/**
	 * These overload, not override, the inherited setters, because the parameter types differ.
	 * Calling the inherited MediaPlayer-typed setter afterwards replaces this wrapper.
	 */
	public void setOnPreparedListener(final PLMediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A new wrapper is built on each callback, so player objects from different
				// callbacks are not the same instance.
				if(listener != null) listener.onPrepared(new PLMediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final PLMediaPlayer.OnCompletionListener listener) {
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(listener != null) listener.onCompletion(new PLMediaPlayer(mp));
			}
		});
	}

	public void setOnErrorListener(final PLMediaPlayer.OnErrorListener listener) {
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The extra code is dropped. Returning false when no listener is set tells
				// VideoView the error was not handled, so its own default error handling runs.
				return listener != null && listener.onError(new PLMediaPlayer(mp), what);
			}
		});
	}

	public void setOnInfoListener(final PLMediaPlayer.OnInfoListener listener) {
		super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener != null && listener.onInfo(new PLMediaPlayer(mp), what, extra);
			}
		});
	}
}
