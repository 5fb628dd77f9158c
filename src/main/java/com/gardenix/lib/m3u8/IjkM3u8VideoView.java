/*
 * Plays video inside a FrameLayout that stacks an IjkVideoView under a thumbnail ImageView. An
 * http or https URL whose path ends in .m3u8 is routed through a local M3u8VirtualServer, and any
 * other URL with a non-empty param goes through FETVirtualServer. setVideoUrl only records the
 * resulting URI; start, seekTo or restart later hands it to the view, gated by uriPrepared. The
 * PLMediaPlayer callbacks are forwarded to the IM3u8Player listeners. For an m3u8 playlist that
 * has not ended, completion starts a background poll that waits for new segments, then reloads the
 * URI and resumes. A wake lock follows the playing flag, and a background frame grab fills the
 * thumbnail until the player is prepared.
 */
package com.gardenix.lib.m3u8;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.gardenix.lib.utils.FETVirtualServer;
import com.gardenix.lib.utils.HttpExecutor;
import com.gardenix.lib.utils.PLog;

import java.util.HashMap;

public class IjkM3u8VideoView extends FrameLayout implements IM3u8Player {
    /**
     * Carries results from the thumbnail and segment-polling threads back to the UI thread before
     * they touch views or playback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its segment count, duration, start index and end-list flag drive the polling and the live
     * position offset.
     */
    private M3u8VirtualServer m3u8Server = new M3u8VirtualServer();
    private FETVirtualServer virtualServer = FETVirtualServer.getInstance();

    private IjkVideoView videoView;
    private ImageView thumbnailView;

    private int videoWidth, videoHeight;
    private float videoRotation;
    private boolean isM3u8Source;//是否是M3u8数据源
    /**
     * Set for m3u8 URLs in setVideoUrl, recomputed in onPrepared from the player's duration, and
     * cleared on the final completion.
     */
    private boolean live;
    private boolean playing;
    private boolean pausing;
    private Uri videoUri;
    private String videoUrl;
    private String videoParam;
    /**
     * setVideoUrl clears this so the URI reaches the view only at the first start or seekTo;
     * setVideoPath and restart set the URI at once and mark it true.
     */
    private boolean uriPrepared = false;

    /**
     * Segment count taken when polling began; onNextTsLoaded compares it with the current count to
     * tell whether the playlist grew.
     */
    private int tsCountAtStart;
    /**
     * Volatile because the UI thread clears it in stopPlayback and onPrepared while the polling
     * thread reads it on each loop pass.
     */
    private volatile boolean checkingNextTs;
    /**
     * Playlist duration in milliseconds at poll start, e.g. 12.5 s becomes 12500;
     * getCurrentPosition adds it for live sources.
     */
    private int m3u8Duration;

    private PowerManager.WakeLock wakeLock;
    private Bitmap thumbnail;

    private IMediaController mediaController;
    private PLMediaPlayerAdapter mediaPlayer;

    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;

    public IjkM3u8VideoView(Context context) {
        super(context);

        initPlayer(context);
    }

	/**
	 * timeUs is in microseconds, as getFrameAtTime expects. A playlist cannot be read by the
	 * retriever, so m3u8 sources use their first segment instead. Returns null when videoUrl is
	 * null (the setVideoPath case) or when any step throws.
	 */
	private Bitmap captureFrame(long timeUs) {
		Bitmap frame = null;
		if (videoUrl != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				if (!isM3u8Source) {
					String url = virtualServer.getVUrl(videoUrl, videoParam);
					retriever.setDataSource(url, new HashMap<String, String>());
				} else {
					String tsUrl = fetchFirstTsUrl(videoUrl);
					if (tsUrl != null) {
						retriever.setDataSource(virtualServer.getVUrl(tsUrl, videoParam), new HashMap<String, String>());
					}
				}

				Bitmap frameAtTime = retriever.getFrameAtTime(timeUs);
				frame = frameAtTime;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Release runs in finally so native retriever resources are freed even after a
				// failed read; a failure to release is only logged.
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return frame;
	}

	/**
	 * Downloads the playlist synchronously, so it must run off the UI thread, as it does from
	 * loadThumbnail. It returns the line after the first #EXTINF tag, as written. Example:
	 * "#EXTINF:10,\r\nseg0.ts\r\n" gives lineStart at 's' and the next '\n' as the end; stepping
	 * back over '\r' yields "seg0.ts". Returns null when the download fails or there is no tag or
	 * newline after it.
	 */
	private String fetchFirstTsUrl(String url) {
		String firstTsUrl = null;
		HttpExecutor httpExecutor = new HttpExecutor();
		String m3u8 = httpExecutor.openUrl(url, "GET", null, null, null);
		if (m3u8 != null) {
			int infStart = m3u8.indexOf("#EXTINF:", 0);
			int urlStart = infStart == -1 ? -1 : m3u8.indexOf("\n", infStart);

			if (urlStart != -1) {
				int lineStart = urlStart + 1;
				int firstNextline = m3u8.indexOf("\n", lineStart);
				// A segment line at the very end of the text, with no newline, runs to the end of
				// the string.
				if (firstNextline == -1) {
					firstNextline = m3u8.length();
				}
				// Strips the carriage return of CRLF playlists so it is not part of the URL.
				if (firstNextline > 0 && m3u8.charAt(firstNextline - 1) == '\r') {
					firstNextline--;
				}
				firstTsUrl = m3u8.substring(lineStart, firstNextline);
			}
		}

		return firstTsUrl;
	}

	/**
	 * The flag keeps a second poll thread from starting while one is active; clearing it elsewhere
	 * ends the loop.
	 */
	private void startCheckNextTs() {
        if (!checkingNextTs) {
            this.checkingNextTs = true;
            PLog.out("player", "checkNextTs");
            new Thread(checkNextTsTask).start();
        }
    }

    /**
     * Snapshots the segment count and duration, and gives the count to the server as its start
     * index before polling. It then checks every 5 s until checkChange reports a change or the
     * playlist has ended, and posts onNextTsLoaded to the main thread. An interrupt or a cleared
     * flag ends the loop without posting.
     */
    private Runnable checkNextTsTask = new Runnable() {
        @Override
        public void run() {
            IjkM3u8VideoView.this.tsCountAtStart = m3u8Server.getTsCount();
            m3u8Duration = (int) (m3u8Server.getDuration() * 1000.0);
            m3u8Server.setStartIndex(tsCountAtStart);

            while (checkingNextTs) {
                if (m3u8Server.checkChange() || isEndList()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNextTsLoaded();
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

    /**
     * Waits 2 s on a new thread before grabbing the frame at position (microseconds), then posts
     * the bitmap and current rotation to the thumbnail view. An interrupted sleep still proceeds
     * to the capture.
     */
    private void loadThumbnail(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				thumbnail = captureFrame(position);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						thumbnailView.setImageBitmap(thumbnail);
						thumbnailView.setRotation(videoRotation);
					}
				});
			}
		}).start();
	}

    private void initPlayer(Context context) {
		// Both children fill the layout; the thumbnail is added second so it draws above the video
		// until onPrepared hides it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		videoView = new IjkVideoView(context);
        addView(videoView, params);
        videoView.setOnCompletionListener(plCompletionListener);
        videoView.setOnPreparedListener(plPreparedListener);
        videoView.setOnErrorListener(plErrorListener);
        videoView.setOnInfoListener(plInfoListener);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		thumbnailView = new ImageView(context);
        addView(thumbnailView, params);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Runs on the main thread. It reloads the same proxied URI so the player sees the new
     * segments. If the list has ended and the count equals the poll-start snapshot, nothing new
     * arrived, so completion is reported instead of resuming.
     */
    private void onNextTsLoaded() {
        PLog.out("player", "checkNextTs complete");
        videoView.setVideoURI(videoUri);

        if (playing) {
            if (isEndList() && tsCountAtStart == m3u8Server.getTsCount()) {
                setPlaying(false);
                if (completionListener != null) {
                    completionListener.onCompletion(mediaPlayer);
                }
            } else {
                PLog.out("player", "start");
                videoView.start();
            }
        }
    }

    /**
     * Creates one full wake lock lazily, which keeps the screen on and wakes the device. The
     * isHeld checks stop repeated calls from stacking acquires or releasing a lock not held.
     */
    private void setPlaying(boolean playing) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "VideoPlayer Lock");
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

    /**
     * For live sources the position is m3u8Duration plus the player's position, e.g. 30000 + 4000
     * = 34000. Between completion and the next prepare, with no player, it stays at m3u8Duration.
     * Non-live without a player, or any exception, gives 0.
     */
    @Override
    public int getCurrentPosition() {
        try {
            if (!isLive() && mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            } else if (isLive() && mediaPlayer != null) {
                return m3u8Duration + mediaPlayer.getCurrentPosition();
            } else if (isLive()) {
                return m3u8Duration;
            }
        } catch (Exception e) {}

        return 0;
    }

    /**
     * 0 before prepare and after completion, because the completion callback nulls mediaPlayer.
     */
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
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
        return isM3u8Source;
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
        // Acts only while playing; pausing lets callers tell a pause from a stop, and start clears
        // it.
        if (isPlaying()) {
            videoView.pause();
            this.setPlaying(false);
            this.pausing = true;
        }
    }

    @Override
    public void release() {
        // Also ends any segment poll, since stopPlayback clears checkingNextTs; the isHeld check
        // makes the second release harmless.
        stopPlayback();
        m3u8Server.closeServer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void restart() {
        PLog.out("player", "restart");
        videoView.stopPlayback();

        // Rebuilds the URI from the stored url and param using the same routing as setVideoUrl.
        // When videoUrl is null (a local path), the existing videoUri is kept.
        Uri uri = null;
        if (videoUrl != null) {
            uri = Uri.parse(videoUrl);
            if (uri.getScheme().startsWith("http") && uri.getPath().endsWith(".m3u8")) {
                isM3u8Source = true;
                live = true;
                uri = Uri.parse(m3u8Server.getVUrl(videoUrl, videoParam));
            } else if (videoParam != null && videoParam.length() > 0) {
                uri = Uri.parse(virtualServer.getVUrl(videoUrl, videoParam));
            }
            videoUri = uri;
        }

        uriPrepared = true;
        videoView.setVideoURI(videoUri);
        start();
    }

    @Override
    public void seekTo(int msec) {
        PLog.out("player", "seekTo:" + msec);
        // A seek before any start still needs a source on the view, so the pending URI is set
        // first.
        if (!uriPrepared) {
            videoView.setVideoURI(videoUri);
            uriPrepared = true;
        }
        videoView.seekTo(msec);
    }

    @Override
    public void setMediaController(IMediaController mediaCtrl) {
        this.mediaController = mediaCtrl;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        this.bufferingUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        this.completionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        this.errorListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        this.infoListener = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        this.preparedListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        // A local path is set on the view immediately. Clearing videoUrl makes the thumbnail
        // capture return null, so a null bitmap is posted.
        uriPrepared = true;
        videoUri = Uri.parse(path);
        videoUrl = null;
        isM3u8Source = false;
        videoView.setVideoURI(videoUri);
        loadThumbnail(0);
    }

	@Override
	public void setVideoRotation(float degree) {
		// The stored angle is also applied to the thumbnail and, via the view's rotation, decides
		// the width/height swap in onPrepared.
		this.videoRotation = degree;
		videoView.setRotation(degree);
	}

    @Override
    public void setVideoUrl(String url, String param) {
        PLog.out("player", "setVideoUrl:" + url);
        // Both flags are reset first so a previous m3u8 source does not leak into a plain URL.
        live = false;
        isM3u8Source = false;
        Uri uri = Uri.parse(url);
        if (uri.getScheme().startsWith("http") && uri.getPath().endsWith(".m3u8")) {
            isM3u8Source = true;
            live = true;
            uri = Uri.parse(m3u8Server.getVUrl(url, param));
        } else if (param != null && param.length() > 0) {
            uri = Uri.parse(virtualServer.getVUrl(url, param));
        }

        this.videoUrl = url;
        this.videoUri = uri;
        this.videoParam = param;
        // Deferred: the view gets this URI only on start, seekTo or restart.
        uriPrepared = false;
        loadThumbnail(0);
    }

    @Override
    public void start() {
        // The stored URI is handed to the view on the first start after setVideoUrl.
        if (!uriPrepared) {
            videoView.setVideoURI(videoUri);
            uriPrepared = true;
        }
        videoView.start();
        setPlaying(true);
        pausing = false;
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
        setPlaying(false);
        pausing = false;
        // Ends a running poll loop at its next check and makes onPrepared treat the next prepare
        // as a normal one.
        checkingNextTs = false;
    }

    private PLMediaPlayer.OnInfoListener plInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                // A new adapter wraps mp on each call; returning false reports the info as not
                // handled.
                infoListener.onInfo(new PLMediaPlayerAdapter(mp), what, extra);
            }
            return false;
        }
    };

    private PLMediaPlayer.OnSeekCompleteListener plSeekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PLMediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mediaPlayer);
            }
        }
    };

    private PLMediaPlayer.OnErrorListener plErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // Playback is marked stopped and the wake lock released before the listener decides
            // the return value, false by default.
            IjkM3u8VideoView.this.setPlaying(false);
            if (errorListener != null) {
                return errorListener.onError(mediaPlayer, errorCode);
            }
            return false;
        }
    };

    private PLMediaPlayer.OnCompletionListener plCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            PLog.out("player", "onCompletion");

            // The finished player is detached from the controller and cleared, so position and
            // duration fall back until the next prepare.
            if (mediaController != null) {
                mediaController.setMediaPlayer(null);
            }
            mediaPlayer = null;

            // A plain source, or a playlist marked ended, is a real finish: the server start index
            // and position offset reset. Otherwise, if still playing, the end of the known
            // segments is reported as buffering start and polling begins. An unfinished m3u8 that
            // is not playing does nothing more.
            if (!isM3u8Source || isEndList()) {
                m3u8Server.setStartIndex(0);
                m3u8Duration = 0;
                live = false;
                IjkM3u8VideoView.this.setPlaying(false);
                if (completionListener != null) {
                    completionListener.onCompletion(new PLMediaPlayerAdapter(mp));
                }
            } else if (IjkM3u8VideoView.this.playing) {
                live = true;
                // 701: buffering start
                if (infoListener != null) {
                    infoListener.onInfo(new PLMediaPlayerAdapter(mp), 701, 0);
                }
                startCheckNextTs();
            }
        }
    };

    private PLMediaPlayer.OnPreparedListener plPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp) {
            // A prepare that follows a poll reload stops the poll and sends buffering end (702) to
            // pair with the earlier 701. Otherwise a duration of 0 or less marks the source as
            // live.
            if (checkingNextTs) {
                checkingNextTs = false;
                live = true;
                // 702: buffering end
                if (infoListener != null) {
                    infoListener.onInfo(new PLMediaPlayerAdapter(mp), 702, 0);
                }
            } else {
                live = mp.getDuration() > 0 ? false : true;
            }

            mediaPlayer = new PLMediaPlayerAdapter(mp);

            if (mediaController != null) {
                mediaController.setMediaPlayer(mediaPlayer);
                // The controller is attached to the new player and shown for 3000 ms.
                mediaController.show(3000);
            }

            thumbnailView.setVisibility(View.GONE);

            // swap height & width when video is rotated 90 degrees (also 270 and -90)
            if (Math.abs(videoView.getRotation() % 180) == 90) {
                videoWidth = mp.getVideoHeight();
                videoHeight = mp.getVideoWidth();
            } else {
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
            }

            // Seek and buffering callbacks are attached to each prepared player, so they also
            // apply after a reload.
            mp.setOnSeekCompleteListener(plSeekCompleteListener);
            mp.setOnBufferingUpdateListener(plBufferingUpdateListener);

            if (preparedListener != null) {
                preparedListener.onPrepared(IjkM3u8VideoView.this.mediaPlayer);
            }
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener plBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
            }
        }
    };

    /**
     * Exposes position, duration and seek of a PLMediaPlayer as IM3u8MediaPlayer. Long millisecond
     * values are cast to int, which holds up to 2147483647 ms, about 24.8 days.
     */
    private static class PLMediaPlayerAdapter implements IM3u8MediaPlayer {

        private PLMediaPlayer player;

        public PLMediaPlayerAdapter(PLMediaPlayer player) {
            this.player = player;
        }

        @Override
        public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return (int) player.getDuration();
        }

        @Override
        public void seekTo(int msec) {
            player.seekTo(msec);
        }
    }
}
