/*
 * Wraps an Android VideoView in a FrameLayout with an ImageView overlay, and plays either a plain
 * path or URL or an m3u8 playlist through the URL that m3u8Server returns. Private MediaPlayer
 * listeners catch platform callbacks, update shared state (mediaPlayer, live, playing) and forward
 * events to the caller's IM3u8Player listeners, wrapped in MediaPlayerWrapper. When an m3u8 stream
 * completes before its playlist has ended, that counts as waiting for live data: a worker thread
 * polls m3u8Server, then the main-thread handler reloads videoUri and resumes. setVideoUrl or
 * setVideoPath must come before start or seekTo, and a worker thread grabs a frame for the
 * thumbnail overlay.
 */
package com.gardenix.lib.m3u8;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.gardenix.lib.utils.FETVirtualServer;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;

import java.io.FileInputStream;
import java.net.URI;
import java.util.HashMap;

public class M3u8VideoView extends FrameLayout implements IM3u8Player {
	private int videoWidth;
	private int videoHeight;
	private VideoView videoView;
	private ImageView thumbnailView;
	private Bitmap thumbnail;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Bound to the main looper so the polling and thumbnail threads can post view changes and
	 * listener calls back onto the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private M3u8VirtualServer m3u8Server = new M3u8VirtualServer();
	private FETVirtualServer fetServer = FETVirtualServer.getInstance();
	/**
	 * False after setVideoUrl, so the URI reaches VideoView only on the first start or seekTo;
	 * setVideoPath and restart hand it over at once.
	 */
	private boolean sourceSet = false;
	private boolean m3u8;
	private String videoToken;
	private String videoUrl;
	private Uri videoUri;
	private float rotation;
	
	private OnBufferingUpdateListener 	 bufferingUpdateListener;
	private OnPreparedListener 			 preparedListener;
	private OnCompletionListener 		 completionListener;
	private OnSeekCompleteListener		 seekCompleteListener;
	private OnInfoListener				 infoListener;
	private OnErrorListener				 errorListener;
	private IMediaController			 mediaController;
	
	private MediaPlayerWrapper		mediaPlayer;
	
	/**
	 * Volatile because the polling thread reads it while the main thread clears it in onPrepared
	 * or stopPlayback; while true, the next onPrepared is treated as resuming a live stream.
	 */
	private volatile boolean checkingNext;
	private boolean playing;
	private boolean pausing;
	private boolean live;
	/**
	 * Written by the polling thread and read on the main thread; liveOffsetMs is the playlist time
	 * already played, added to the player position while live.
	 */
	private volatile int 	tsStartIndex;
	private volatile int 	liveOffsetMs;
	
	private MediaPlayer.OnInfoListener		mediaInfoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (infoListener != null) {
				infoListener.onInfo(new MediaPlayerWrapper(mp), what, extra);
			}
			// Returning false reports the event as not handled.
			return false;
		}
	};
	
	// Polls the playlist every 5 seconds until new segments appear or the list ends
	private Runnable checkNextTsTask = new Runnable() {
		
		@Override
		public void run() {
			
			// Snapshot taken before polling; getDuration is in seconds, so for example 12.5
			// becomes a liveOffsetMs of 12500.
			tsStartIndex = m3u8Server.getTsCount();
			liveOffsetMs = (int)(m3u8Server.getDuration() * 1000.0);
			
			m3u8Server.setStartIndex(tsStartIndex);
			while (checkingNext) {
				if (m3u8Server.checkChange() || isEndList()) {
					// onNextTsReady touches the VideoView, so it is posted to the main thread, and
					// the loop stops after a single post.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							onNextTsReady();
						}
					});
					break;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};
	
	private MediaPlayer.OnSeekCompleteListener mediaSeekListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (seekCompleteListener != null) {
				seekCompleteListener.onSeekComplete(mediaPlayer);			
			}
		}
	};
	
	private MediaPlayer.OnErrorListener		mediaErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Clearing playing releases the wake lock; the caller receives the stored wrapper,
			// which is null before the first prepare, and only the what code.
			setPlaying(false);
			if (errorListener != null) {
				return errorListener.onError(mediaPlayer, what);
			}
			
			return false;
		}
	};
	
	private MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			PLog.out("hwq", "onCompletion");
			if (mediaController != null) {
				// Dropping the controller's player and mediaPlayer keeps getCurrentPosition and
				// getDuration off the finished player; while live, getCurrentPosition then returns
				// liveOffsetMs alone.
				mediaController.setMediaPlayer(null);
			}
			mediaPlayer = null;
			// Real end of media, either a non-m3u8 source or a playlist that has ended: the start
			// index and offset are reset so the next play begins at the first segment.
			if (!m3u8 || (m3u8 && isEndList())) {
				m3u8Server.setStartIndex(0);
				liveOffsetMs = 0;
				live = false;
				setPlaying(false);
				if (completionListener != null) {
					completionListener.onCompletion(new MediaPlayerWrapper(mp));				
				}
			} else if (playing){
				live = true;
				if (infoListener != null) {
					infoListener.onInfo(new MediaPlayerWrapper(mp), MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
				}
				startCheckingNext();
			}
		}
	};
	
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = new MediaPlayerWrapper(mp);
			// Prepared after onNextTsReady reloaded the source: polling ends, and BUFFERING_END
			// pairs with the BUFFERING_START sent on completion.
			if (checkingNext) {
				checkingNext = false;
				live = true;			
				if (infoListener != null) {
					infoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);				
				}
			} else {
				// For a fresh source, a player duration of zero or less marks the stream as live.
				live = mp.getDuration() > 0? false : true;
			}
			if (mediaController != null) {
				mediaController.setMediaPlayer(mediaPlayer);
				mediaController.show(3000);
			}
			// The thumbnail covers the video only until the first prepare.
			thumbnailView.setVisibility(View.GONE);
			videoHeight = mp.getVideoHeight();
			videoWidth = mp.getVideoWidth();
			// Seek, info and buffering listeners go straight onto the MediaPlayer, because
			// initViews registers only completion, prepared and error on the VideoView.
			mp.setOnSeekCompleteListener(mediaSeekListener);
			mp.setOnInfoListener(mediaInfoListener);
			mp.setOnBufferingUpdateListener(mediaBufferingListener);
			if (preparedListener != null) {					
				preparedListener.onPrepared(mediaPlayer);			
			}
		}
	};
	
	private MediaPlayer.OnBufferingUpdateListener mediaBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (bufferingUpdateListener != null) {
				bufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);			
			}
		}
	};
	public M3u8VideoView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * time is in microseconds for getFrameAtTime; an m3u8 source uses its first segment from
	 * resolveTsUrl, any exception yields null, and the retriever is released in every case.
	 */
	private Bitmap getFrameAt(long time) {
		Bitmap bitmap = null;
		if (videoUrl != null) {
			MediaMetadataRetriever retriever = null;
			try {				
				retriever = new MediaMetadataRetriever();
				if (!m3u8) {
					retriever.setDataSource(fetServer.getVUrl(videoUrl, videoToken), new HashMap<String, String>());	
				} else {
					String url = resolveTsUrl(videoUrl);
					if (url != null) {
						retriever.setDataSource(fetServer.getVUrl(url, videoToken), new HashMap<String, String>());					
					}
				}
				Bitmap frame = retriever.getFrameAtTime(time);
				bitmap = frame;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (retriever != null) {
					try {
						retriever.release();
					} catch (Exception e) {
					}
				}
			}				
		}
		
		return bitmap;
	}
	
	private String resolveTsUrl(String listUrl) {
		String index = null;
		String url = null;
		if (listUrl.startsWith("http")) {
			url = listUrl;
			index = new HttpExecutor().openUrl(url, "GET", null, null, null);	
		} else if (listUrl.startsWith("file://")) {
			url = listUrl.replace("file://", "");
			try {
				FileInputStream fis = new FileInputStream(url);
				byte[] data = Utils.getBytesFromInputStream(fis);
				index = new String(data);
				fis.close();
			} catch (Exception e) {
			}
		}
		if (index != null) {
			// A negative fromIndex is treated as 0, so the search starts at the beginning.
			int start = index.indexOf("#EXTINF:", -1);
			if (start != -1) {
				// Moves to the newline ending the #EXTINF line, because the segment URI is on the
				// following line.
				start = index.indexOf("\n", start);
			}
			if (start != -1) {
				int end = index.indexOf("\n", start + 1);
				if (end == -1) {
					end = index.length();
				}
				// Strips the carriage return from playlists that use CRLF line endings.
				if (end > 0 && index.charAt(end - 1) == '\r') {
					end--;
				}
				index = index.substring(start + 1, end);
				if (!index.startsWith("http")) {
					if (listUrl.startsWith("http")) {
						index = URI.create(listUrl).resolve(index).toString();
					} else {
						index = "file://" + index;					
					}
				}
				return index;
			} 
		}
		
		return null;
	}
	
	private void startCheckingNext() {
		// Keeps the polling thread to one at a time.
		if (!checkingNext) {
			checkingNext = true;			
			PLog.out("hwq", "checkNextTs");
			new Thread(checkNextTsTask).start();
		}
	}
	
	private void loadThumbnail(final int position) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Sleeps two seconds on the worker thread before reading the frame, then posts
					// the bitmap together with the rotation current at that moment.
					Thread.sleep(2000);
				} catch (InterruptedException e) {}
				thumbnail = getFrameAt(position);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						thumbnailView.setRotation(rotation);
						thumbnailView.setImageBitmap(thumbnail);
					}
				});
			}
		}).start();
	}
	
	private void initViews(Context context) {
		// Both children fill the layout; the thumbnail is added second, so it is drawn above the
		// video.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		videoView = new VideoView(context);
		addView(videoView, lp);
		videoView.setOnCompletionListener(mediaCompletionListener);
		videoView.setOnPreparedListener(mediaPreparedListener);
		videoView.setOnErrorListener(mediaErrorListener);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thumbnailView = new ImageView(context);
		addView(thumbnailView, lp);
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	private void onNextTsReady() {
		PLog.out("hwq", "checkNextTs complete");
		// Setting the same URI again makes VideoView prepare again, which reaches onPrepared while
		// checkingNext is still true.
		videoView.setVideoURI(videoUri);
		if (playing) {
			// The playlist has ended and holds no segment beyond the snapshot count, so completion
			// is reported instead of restarting.
			if (isEndList() && tsStartIndex == m3u8Server.getTsCount()) {
				setPlaying(false);
				if (completionListener != null) {			
					completionListener.onCompletion(mediaPlayer);				
				}
			} else {
				PLog.out("hwq", "start");
				videoView.start();
			}
		}
	}
	
	private void setPlaying(boolean playing) {
		// Created on the first call; the isHeld checks keep acquire and release from stacking,
		// since wake locks are reference counted by default.
		if (wakeLock == null) {
			wakeLock = ((PowerManager)getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "VideoPlayer Lock");
		}
		this.playing = playing;
		if (playing) {
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();			
			}
		} else {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();			
			}
		}
	}
	
	@Override
	public int getCurrentPosition() {
		// Live example: an offset of 12500 with the player at 3000 gives 15500; between segments
		// mediaPlayer is null and the offset alone is returned, and player exceptions give 0.
		try {
			if (!isLive() && mediaPlayer != null) {				
				return mediaPlayer.getCurrentPosition();
			} else if (isLive() && mediaPlayer != null){
				return liveOffsetMs + mediaPlayer.getCurrentPosition();
			} else if (isLive()){
				return liveOffsetMs;
			}
		} catch (Exception e) {}
		
		return 0;
	}
	
	/**
	 * 0 when no player is prepared, as between live segments.
	 */
	public int getDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		
		
		return 0;
	}
	
	@Override
	public int getVideoHeight() {
		return videoHeight;
	}
	@Override
	public int getVideoWidth() {
		return videoWidth;
	}
	
	public boolean isEndList() {
		return m3u8Server.isEndList();
	}
		
	@Override
	public boolean isLive() {
		return live;
	}
	
	@Override
	public boolean isM3u8() {
		return m3u8;
	}
	
	@Override
	public boolean isPausing() {
		return pausing;
	}
		
	@Override
	public boolean isPlaying() {
		return playing;
	}
			
	@Override
	public void pause() {
		// pausing lets callers tell a pause apart from a stop, which clears it.
		if (isPlaying()) {
			videoView.pause();
			setPlaying(false);
			pausing = true;
		}
	}
	
	@Override
	public void release() {
		// stopPlayback clears checkingNext, so the polling thread leaves its loop after its
		// current sleep of up to 5 seconds.
		stopPlayback();
		m3u8Server.closeServer();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();			
		}
	}
	
	@Override
	public void restart() {
		PLog.out("hwq", "restart");
		videoView.stopPlayback();
		// Rebuilds the URI from the stored url and token by the same rules as setVideoUrl; after
		// setVideoPath, videoUrl is null and the existing videoUri is replayed.
		if (videoUrl != null) {			
			Uri uri = Uri.parse(videoUrl);
			// For http the path must end in ".m3u8", while for file any path ending in "m3u8"
			// matches.
			if ((uri.getScheme().startsWith("http") && uri.getPath().endsWith(".m3u8")) ||
				(uri.getScheme().startsWith("file") && uri.getPath().endsWith("m3u8"))) {
				m3u8 = true;
				live = true;
				uri = Uri.parse(m3u8Server.getVUrl(videoUrl, videoToken));
			} else if (videoToken != null && videoToken.length() > 0){
				uri = Uri.parse(fetServer.getVUrl(videoUrl, videoToken));
			} 
			videoUri = uri;
		}
		sourceSet = true;
		videoView.setVideoURI(videoUri);
		start();
	}
		
	@Override
	public void seekTo(int msec) {
		PLog.out("hwq", "seekTo:" + msec);
		if (!sourceSet) {			
			videoView.setVideoURI(videoUri);
			sourceSet = true;
		}
		videoView.seekTo(msec);
	}
	
	@Override
	public void setMediaController(IMediaController mc) {
		this.mediaController = mc;
	}
	
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		this.bufferingUpdateListener = listener;
	}
	
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}
	
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		this.infoListener = listener;
	}
	
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}
	
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		this.seekCompleteListener = listener;
	}
	
	@Override
	public void setVideoPath(String path) {
		sourceSet = true;
		// With videoUrl null, getFrameAt returns null, so the thumbnail is cleared and restart
		// replays this path.
		this.videoUrl = null;
		this.videoUri = Uri.parse(path);		
		videoView.setVideoURI(videoUri);
		loadThumbnail(0);
	}
	
	@Override
	public void setVideoRotation(float degree) {
		rotation = degree;
		videoView.setRotation(degree);
	}
	
	@Override
	public void setVideoUrl(String url, String token) {
		PLog.out("hwq", "setVideoUrl:" + url);
		live = false;
		m3u8 = false;
		Uri uri = Uri.parse(url);
		if ((uri.getScheme().startsWith("http") && uri.getPath().endsWith(".m3u8")) ||
				(uri.getScheme().startsWith("file") && uri.getPath().endsWith("m3u8"))) {
			m3u8 = true;
			live = true;
			uri = Uri.parse(m3u8Server.getVUrl(url, token));
		} else if (token != null && token.length() > 0){
			uri = Uri.parse(fetServer.getVUrl(url, token));
		} 
		videoUrl = url;
		videoUri = uri;
		videoToken = token;
		// The URI is handed to VideoView later, in start or seekTo.
		sourceSet = false;
		loadThumbnail(0);
	}
	
	@Override
	public void start() {
		if (!sourceSet) {			
			videoView.setVideoURI(videoUri);
			sourceSet = true;
		}
		videoView.start();
		setPlaying(true);
		pausing = false;
	}
	
	@Override
	public void stopPlayback() {
		videoView.stopPlayback();
		// Clearing playing releases the wake lock, and clearing checkingNext stops any polling
		// thread.
		setPlaying(false);
		pausing = false;
		checkingNext = false;
	}
	
	/**
	 * Exposes only the position, duration and seek of the raw MediaPlayer to listeners.
	 */
	private static class MediaPlayerWrapper implements IM3u8MediaPlayer {
		
		private MediaPlayer player;
		
		public MediaPlayerWrapper(MediaPlayer mp) {
			this.player = mp;
		}
		
		@Override
		public int getCurrentPosition() {
			return player.getCurrentPosition();
		}
		
		@Override
		public int getDuration() {
			return player.getDuration();
		}
		
		@Override
		public void seekTo(int msec) {
			player.seekTo(msec);
			
		}
	}
}
