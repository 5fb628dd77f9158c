/*
 * Wraps a video view (IjkM3u8VideoView or M3u8VideoView, chosen at construction) in a layout with
 * a thin bottom progress strip and a touch-driven controller overlay, and gives the host play,
 * pause, restart, retry, seek and stop calls. The inner controller is handed the media player
 * through setMediaPlayer and then polls it every 100 ms on a shared Handler. Each poll refreshes
 * the time texts and bars, enforces an optional play-time limit and reports progress to a
 * PlayTimePersistence. Player callbacks set the shared prepared flag and the controller's loading
 * and playing states, which together decide what the overlay shows. Horizontal drags seek,
 * vertical drags set the music stream volume, and taps toggle the overlay; detaching pauses and
 * marks the position, and reattaching calls play again.
 */
package com.gardenix.lib.common.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.ctrls.AlertDialog;
import com.gardenix.lib.ctrls.HorizontalSeekBar;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.LoadingBar;
import com.gardenix.lib.m3u8.IM3u8Player;
import com.gardenix.lib.m3u8.IjkM3u8VideoView;
import com.gardenix.lib.m3u8.M3u8VideoView;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

/**
 * Positions from the player are in milliseconds, while both seek bars count whole seconds. Code
 * that moves a value between them divides or multiplies by 1000.
 */
public class VideoPlayerView extends RelativeLayout {
    /**
     * A single Handler created on the constructing thread runs the controller's hide and
     * progress-polling runnables. Both runnables touch views, so the view must be built on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once in initViews and never replaced. The controller keeps its own IM3u8MediaPlayer
     * reference, received through setMediaController and setMediaPlayer.
     */
    private IM3u8Player player;
    private RelativeLayout container;
    private MediaControllerView controller;
    private HorizontalSeekBar progressBar;
    private IM3u8Player.OnErrorListener errorListener;
    /**
     * True only between onPrepared and the next error, completion, stop or new path or url. It
     * decides whether the bottom bar may appear and whether play and restart show the loading
     * indicator.
     */
    private boolean prepared = false;
    /**
     * Seek target in seconds, written by horizontal drags in onTouchEvent and handed to finishSeek
     * when the finger lifts.
     */
    private int seekTarget = 0;
    /**
     * Stays true until the user either confirms the mobile-network dialog or starts playback while
     * it is not shown. After that, the dialog never appears again for this view.
     */
    private boolean mobileWarningPending = true;
    /**
     * Set by the progress poll when the position reaches limitTime. While it is set, play goes
     * through resumeFromLimit, and the poll stops checking the limit.
     */
    private boolean limitReached = false;
    /**
     * True after setVideoUrl and false after setVideoPath. It enables the mobile-network dialog
     * and picks which message showError displays.
     */
    private boolean urlMode = false;
    private float videoRotation;
    /**
     * Limit in milliseconds, compared directly with getCurrentPosition. A value of zero or less
     * turns the limit check off.
     */
    private int limitTime;
    private OnLimitListener limitListener;
    private PlayTimePersistence playTimePersistence;
    /**
     * Millisecond position used by retry and by play after a limit stop. It is written by onError
     * from the controller's last polled position and by the poll when the limit trips.
     */
    private int lastPosition;
    /**
     * Set by savePosition when the view detaches while playing. While it is set, updateProgress
     * shows savedPosition instead of the live position, and the next play seeks there, but only
     * for M3u8VideoView.
     */
    private boolean pendingSavedPosition = false;
    /**
     * Last positive polled position in milliseconds. Zero readings leave it unchanged, so a player
     * that resets to 0 does not erase the resume point.
     */
    private int savedPosition;

    /**
     * useIjk picks the player implementation for the lifetime of this view. No other constructor
     * is shown, so the view must be created from code rather than inflated from XML.
     */
    public VideoPlayerView(Context context, boolean useIjk) {
        super(context);
        initViews(context, useIjk);
    }

    /**
     * Restarts playback after a limit stop, or after any call that arrives while limitReached is
     * false. A paused player is started again, and a stopped one is restarted with the loading
     * indicator shown. After a limit stop the flag is cleared first: live streams restart, while
     * on-demand video seeks to 0 and starts. Any exception from the player is swallowed, so
     * setPlaying(true) always runs.
     */
    private void resumeFromLimit() {
        try {
            if (!limitReached) {
                if (player.isPausing()) {
                    player.start();
                } else {
                    player.restart();
                    controller.setLoading(true);
                }
            } else {
                limitReached = false;
                if (player.isLive()) {
                    player.restart();
                    controller.setLoading(true);
                } else {
                    player.seekTo(0);
                    player.start();
                }
            }
            controller.show(3000);
        } catch (Exception e) {

        }

        controller.setPlaying(true);
    }

    /**
     * Children are added in drawing order, so the player sits at the bottom, the 6-unit progress
     * strip lies over its lower edge, and the controller overlay covers both. The listeners
     * registered here translate player events into the controller's loading and playing states.
     */
    private void initViews(Context context, boolean useIjk) {
        setBackgroundColor(0xFF111111);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(context);
        addView(container, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (useIjk)
            player = new IjkM3u8VideoView(context);
        else
            player = new M3u8VideoView(context);
        // The cast assumes every IM3u8Player implementation used here is also a View.
        container.addView((View) player, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(6));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressBar = new HorizontalSeekBar(context);
        container.addView(progressBar, params);
        // The real max is set later in setMediaPlayer from the duration, in seconds. The value 100
        // applies only until then.
        progressBar.setMax(100);
        progressBar.setThumb(null);
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(0xFFFEBF27);
        int cornerRadius = Utils.getRealPixel2(10);
        progressDrawable.setCornerRadius(cornerRadius);
        progressBar.setProgressDrawable(progressDrawable);

        GradientDrawable bufferedProgressDrawable = new GradientDrawable();
        bufferedProgressDrawable.setColor(0x99DDDDDD);
        bufferedProgressDrawable.setCornerRadius(cornerRadius);
        progressBar.setSecondaryProgressDrawable(bufferedProgressDrawable);

        GradientDrawable progressBackground = new GradientDrawable();
        progressBackground.setColor(0x4CDDDDDD);
        progressBackground.setCornerRadius(cornerRadius);
        progressBar.setProgressBackground(progressBackground);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controller = new MediaControllerView(context);
        container.addView(controller, params);
        // Starts hidden. The first show comes from onPrepared, an error or a user tap.
        controller.hide();
        // Registering the controller lets the player call setMediaPlayer on it, which starts the
        // 100 ms progress poll.
        player.setMediaController(controller);
        player.setOnPreparedListener(new IM3u8Player.OnPreparedListener() {
            @Override
            public void onPrepared(IM3u8Player.IM3u8MediaPlayer mediaPlayer) {
                PLog.out("hwq", "onPrepared");
                prepared = true;
                controller.setLoading(false);
                // Shows the controls for 3 seconds. The auto-hide is only scheduled if the player
                // already reports playing, as show(int) checks.
                controller.show(3000);
            }
        });
        player.setOnInfoListener(new IM3u8Player.OnInfoListener() {
            @Override
            public boolean onInfo(IM3u8Player.IM3u8MediaPlayer mediaPlayer, int what, int extra) {
                PLog.out("hwq", "onInfo:" + what + ",extra:" + extra);
                switch (what) {
                    // buffering start
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        controller.setLoading(true);
                        break;
                    // buffering end
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        controller.setLoading(false);
                        break;
                }
                // Returning false reports the info event as not consumed. Only the two buffering
                // codes change the loading indicator.
                return false;
            }
        });
        player.setOnErrorListener(new IM3u8Player.OnErrorListener() {
            @Override
            public boolean onError(IM3u8Player.IM3u8MediaPlayer player, int what) {
                PLog.out("hwq", "onError:" + what);
                prepared = false;
                controller.setPlaying(false);
                controller.setLoading(false);
                // A host listener that returns true takes over error display, and the built-in
                // error view stays hidden. A null listener or a false return shows the
                // controller's error panel.
                if (errorListener == null || !errorListener.onError(player, what)) {
                    controller.showError();
                }
                // Keeps the last polled position in milliseconds so that retry can seek back to it
                // after restarting.
                lastPosition = controller.getLastPosition();
                return true;
            }
        });
        player.setOnSeekCompleteListener(new IM3u8Player.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IM3u8Player.IM3u8MediaPlayer mediaPlayer) {
                PLog.out("hwq", "onSeekComplete");
                controller.setLoading(false);
            }
        });
        player.setOnCompletionListener(new IM3u8Player.OnCompletionListener() {
            @Override
            public void onCompletion(IM3u8Player.IM3u8MediaPlayer mediaPlayer) {
                PLog.out("hwq", "onCompletion");
                // Clearing prepared means the bottom bar is not shown again on later show calls
                // until the player prepares once more.
                prepared = false;
                controller.setPlaying(false);
                controller.show();
                if (playTimePersistence != null)
                    playTimePersistence.onComplete();
            }
        });
        player.setOnBufferingUpdateListener(new IM3u8Player.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IM3u8Player.IM3u8MediaPlayer mediaPlayer, int percent) {

            }
        });
    }

    /**
     * Both size getters pass straight through to the player. They do not apply videoRotation,
     * unlike the full-screen callback.
     */
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    /**
     * Pauses without touching pendingSavedPosition or limitReached, so the next play resumes with
     * start.
     */
    public void pause() {
        player.pause();
        controller.setPlaying(false);
    }

    public void play() {
        play(false);
    }

    /**
     * If isFromStart is true, playback begins at 0 and any pending saved-position seek is dropped.
     * Otherwise a limit stop resumes at lastPosition for on-demand video, and a detach/reattach
     * cycle resumes at savedPosition.
     */
    public void play(boolean isFromStart) {
        if (limitReached) {
            PLog.out("hwq", "limit reached");
            resumeFromLimit();
            // resumeFromLimit has just cleared limitReached and seeked to 0, so this second seek
            // moves on-demand playback to where the limit stopped it. Live streams are not seeked.
            if (!isFromStart && !player.isLive()) {
                player.seekTo(lastPosition);
            }
        } else {
            // A paused player resumes in place. Any other state, such as stopped, completed or
            // failed, goes through restart.
            if (player.isPausing()) {
                player.start();
            } else {
                player.restart();
            }
            controller.setPlaying(true);
            if (isFromStart) {
                pendingSavedPosition = false;
                player.seekTo(0);
            } else if (pendingSavedPosition) {
                pendingSavedPosition = false;
                // The saved position is applied only to M3u8VideoView. With the Ijk player it is
                // discarded, and playback continues wherever restart or start leaves it.
                if (player instanceof M3u8VideoView) {
                    player.seekTo(savedPosition);
                }
                savedPosition = 0;
            }
            // Until onPrepared fires, the loading indicator covers the video. onPrepared hides it
            // again.
            if (!prepared) {
                controller.setLoading(true);
            }
        }
    }

    public void release() {
        player.release();
    }

    /**
     * Restarts without seeking. The loading indicator is shown only when the player has not
     * prepared yet, for example after an error cleared the prepared flag.
     */
    public void restart() {
        PLog.out("hwq", "restart");
        player.restart();
        controller.setPlaying(true);
        if (!prepared) {
            controller.setLoading(true);
        } else {
            controller.setLoading(false);
        }
    }

    /**
     * Used by the error view's retry button. It restarts the stream and then seeks to the
     * millisecond position recorded in onError.
     */
    public void retry() {
        PLog.out("hwq" , "retry");
        restart();
        player.seekTo(lastPosition);
    }

    /**
     * Only sets the flag. The position itself comes from savedPosition, which the progress poll
     * keeps current.
     */
    public void savePosition() {
        pendingSavedPosition = true;
    }

    /**
     * Passes the value straight to the player's seekTo, which elsewhere in this class receives
     * milliseconds.
     */
    public void seekTo(int secondTime) {
        player.seekTo(secondTime);
    }

    public void setFullScreen(boolean fullScreen) {
        controller.setFullScreenIcon(fullScreen);
    }

    public void setOnErrorListener(IM3u8Player.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * A null listener hides the full-screen button. Any other value shows it.
     */
    public void setOnFullScreenClickListener(OnFullScreenClickListener onFullScreenClickListener) {
        controller.setFullScreenListener(onFullScreenClickListener);
    }

    public void setPlayTimePersistence(PlayTimePersistence timePersistence) {
        playTimePersistence = timePersistence;
    }

    /**
     * The limit is in milliseconds and is read by the running progress poll. Setting it while
     * playing takes effect within about 100 ms.
     */
    public void setTimeLimit(int limit, OnLimitListener listener) {
        limitListener = listener;
        limitTime = limit;
    }

    public void setVideoPath(String path) {
        setVideoPath(path, false);
    }

    /**
     * Resets prepared and urlMode before loading the path, so the error text and mobile dialog
     * follow local-file behaviour. Without autoPlay it seeks to position 1 and shows the paused
     * state instead of starting.
     */
    public void setVideoPath(String path, boolean autoPlay) {
        prepared = false;
        urlMode = false;
        player.setVideoPath(path);
        if (autoPlay) {
            play();
            controller.setLoading(true);
        } else {
            player.seekTo(1);
            controller.setPlaying(false);
        }
    }

    /**
     * The angle is stored so that the full-screen callback can swap width and height. The player
     * receives it as well.
     */
    public void setVideoRotation(float degree) {
        videoRotation = degree;
        player.setVideoRotation(degree);
    }

    /**
     * Loads a network stream but does not start it. The controls are shown in the paused state so
     * that the user's first tap goes through the mobile-network check.
     */
    public void setVideoUrl(String url, String userAgent) {
        prepared = false;
        urlMode = true;
        player.setVideoUrl(url, userAgent);
        controller.setPlaying(false);
        controller.show();
    }

    /**
     * Clears prepared so the next play shows the loading indicator and hides the bottom bar until
     * preparation finishes.
     */
    public void stop() {
        player.stopPlayback();
        controller.setPlaying(false);
        prepared = false;
    }

    /**
     * Overlay that holds the bottom bar, the centre play button, the loading bar, the volume
     * panel, the seek info box and the error view. It reads and writes the outer view's flags
     * directly. show and hide decide visibility from playing, loading and the outer prepared flag.
     */
    private class MediaControllerView extends FrameLayout implements IM3u8Player.IMediaController {
        /**
         * The media player supplied by setMediaPlayer. When it is null, the poll stops
         * rescheduling itself and the touch gestures do nothing.
         */
        private IM3u8Player.IM3u8MediaPlayer player;
        private boolean playing;
        private LinearLayout bottomBar;
        private HorizontalSeekBar seekBar;
        private TextView totalTimeText, currentTimeText, seekTimeText, seekTotalText;
        private ImageButton bottomPlayButton, fullScreenButton, centerButton;
        private FrameLayout controlsLayout;
        private LinearLayout volumeLayout;
        private VerticalSeekBar volumeSeekBar;
        /**
         * Finger position at ACTION_DOWN. It is also moved to the current finger position when a
         * gesture is clamped at either end.
         */
        private PointF touchStart = new PointF();

        /**
         * Seek-bar progress in seconds when a seek began. The direction icon compares against it,
         * and it is reset when a drag is clamped.
         */
        private int seekStartProgress;

        private LoadingBar loadingBar;
        private RelativeLayout seekInfoLayout;
        private RetryOrBuyView errorView;
        private ImageView seekIcon;
        private AudioManager audioManager;
        private int volumeStartProgress;
        /**
         * While true, the poll skips updateProgress so that it does not overwrite the bar the user
         * is dragging.
         */
        private boolean seeking;
        private boolean seekingForward;
        private boolean horizontalSeeking;
        private boolean verticalSeeking;
        /**
         * While loading is true, hide keeps the loading bar visible; show clears it only until the
         * next hide.
         */
        private boolean loading;
        /**
         * Recorded on detach. If the player was playing then, reattaching calls play so that
         * playback resumes.
         */
        private boolean resumeOnAttach;
        /**
         * Last position read by updateProgress, in milliseconds. It includes savedPosition while a
         * saved position is pending.
         */
        private int currentPosition;
        private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the volume bar in step with hardware-key changes, but only while the
                // volume panel is on screen. show otherwise refreshes it.
                if (isControlsVisible() && volumeLayout.getVisibility() == View.VISIBLE) {
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSeekBar.setProgress(streamVolume);
                }
            }
        };

        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        /**
         * Polls every 100 ms for as long as the media player is set. The limit check runs only
         * when a positive limit exists and has not yet tripped; it pauses playback, records the
         * position and notifies the listener once.
         */
        private Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    if (!seeking) {
                        updateProgress();
                    }
                    // The next poll is scheduled before the limit check, so a failing check does
                    // not stop the loop.
                    handler.postDelayed(this, 100L);
                    if (limitTime > 0 && !limitReached) {
                        try {
                            int currentPosition = VideoPlayerView.this.player.getCurrentPosition();
                            // With limitTime = 60000, a reading of 60050 ms trips the limit on
                            // that poll. Overshoot is bounded by the 100 ms polling interval.
                            if (currentPosition >= limitTime) {
                                VideoPlayerView.this.player.pause();
                                setPlaying(false);
                                limitReached = true;
                                lastPosition = currentPosition;
                                if (limitListener != null)
                                    limitListener.onLimitReached();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        };

        public MediaControllerView(Context context) {
            super(context);
            initLayout(context);
        }

        /**
         * Takes whole seconds. Minutes are not capped at 59, so 3725 seconds formats as "62:05".
         */
        @SuppressLint("DefaultLocale")
        private String formatTime(int seconds) {
            int minute = seconds / 60;
            int second = seconds % 60;
            return String.format("%02d:%02d", minute, second);
        }

        /**
         * Builds all controller views. The context must be an Activity, because the cast makes
         * hardware volume keys adjust the music stream.
         */
        private void initLayout(Context context) {
            // Being clickable makes View.onTouchEvent claim ACTION_DOWN, so this view also
            // receives the MOVE and UP events that its gesture handling needs.
            setClickable(true);
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

            LayoutParams params;
            LinearLayout.LayoutParams linearParams;
            FrameLayout.LayoutParams frameParams;
            GradientDrawable drawableProgress, drawableBuffered, drawableBackground, drawableThumb;
            int radius;

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            controlsLayout = new FrameLayout(context);
            addView(controlsLayout, params);

            //底部工具条
            params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
            params.gravity = Gravity.BOTTOM;
            bottomBar = new LinearLayout(context);
            bottomBar.setOrientation(LinearLayout.HORIZONTAL);
            controlsLayout.addView(bottomBar, params);
            bottomBar.setVisibility(View.GONE);
            bottomBar.setBackgroundResource(R.drawable.dw_video_btmbar_mask);
            //底部播放按钮
            linearParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(44), Utils.getRealPixel2(44));
            linearParams.leftMargin = Utils.getRealPixel2(30);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            bottomPlayButton = new ImageButton(context);
            bottomPlayButton.setButtonImage(R.drawable.dw_videoplayer_playerbtn1_play, R.drawable.dw_videoplayer_playerbtn1_play);
            bottomBar.addView(bottomPlayButton, linearParams);
            bottomPlayButton.setOnClickListener(clickListener);
            //当前播放时间
            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = Utils.getRealPixel2(20);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            currentTimeText = new TextView(context);
            currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            currentTimeText.setTextColor(0xFFFFFFFF);
            currentTimeText.setText("00:00");
            bottomBar.addView(currentTimeText, linearParams);
            //播放进度条
            linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(28), 1);
            linearParams.leftMargin = Utils.getRealPixel2(24);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            seekBar = new HorizontalSeekBar(context);
            bottomBar.addView(seekBar, linearParams);
            seekBar.setMax(100);

            radius = Utils.getRealPixel2(10);
            seekBar.setThumbSize(Utils.getRealPixel2(28), Utils.getRealPixel2(28));

            drawableThumb = new GradientDrawable();
            drawableThumb.setColor(0xFFFFFFFF);
            drawableThumb.setShape(GradientDrawable.OVAL);
            seekBar.setThumb(drawableThumb);

            drawableProgress = new GradientDrawable();
            drawableProgress.setColor(0xFFFEBF27);
            drawableProgress.setCornerRadius(radius);
            seekBar.setProgressDrawable(drawableProgress);

            drawableBuffered = new GradientDrawable();
            drawableBuffered.setColor(0x99DDDDDD);
            drawableBuffered.setCornerRadius(radius);
            seekBar.setSecondaryProgressDrawable(drawableBuffered);

            drawableBackground = new GradientDrawable();
            drawableBackground.setColor(0x4CDDDDDD);
            drawableBackground.setCornerRadius(radius);
            seekBar.setProgressBackground(drawableBackground);

            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Stops ancestors from taking over a drag that starts on the bar.
                        // Returning false lets the seek bar handle the event as usual.
                        requestDisallowInterceptTouchEvent(true);
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
            seekBar.setOnSeekBarChangeListener(new HorizontalSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {

                    // Only user drags update the seek box. The direction icon is swapped only when
                    // the direction flips, and each move pushes the auto-hide back by 3 seconds.
                    if (fromUser) {
                        boolean forward = progress > seekStartProgress;
                        if (seekingForward != forward) {
                            if (!forward) {
                                seekIcon.setImageResource(R.drawable.dw_video_seekinfo_back);
                            } else {
                                seekIcon.setImageResource(R.drawable.dw_video_seekinfo_forward);
                            }
                            seekingForward = forward;
                        }
                        seekTimeText.setText(formatTime(progress));
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, 3000L);
                    }
                }

                // Without a media player, tracking does not start a seek. finishSeek still runs on
                // release, but it does nothing except hide.
                @Override
                public void onStartTrackingTouch(HorizontalSeekBar seekBar) {
                    if (player != null) {
                        startSeek(seekBar.getProgress());
                    }
                }

                @Override
                public void onStopTrackingTouch(HorizontalSeekBar seekBar) {
                    // For live streams, finishSeek skips the seek, and this toast tells the user
                    // that dragging is unavailable.
                    finishSeek(seekBar.getProgress());
                    if (VideoPlayerView.this.player.isLive()) {
                        Toast.makeText(getContext(), "当前为直播模式，不可拖动", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //结束时间
            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            linearParams.leftMargin = Utils.getRealPixel2(30);
            linearParams.rightMargin = Utils.getRealPixel2(30);
            totalTimeText = new TextView(context);
            totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            totalTimeText.setTextColor(0xFFFFFFFF);
            totalTimeText.setText("00:00");
            bottomBar.addView(totalTimeText, linearParams);
            //全屏播放
            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = Utils.getRealPixel2(-10);
            fullScreenButton = new ImageButton(context);
            bottomBar.addView(fullScreenButton, linearParams);
            fullScreenButton.setButtonImage(R.drawable.dw_screen_btn_full, R.drawable.dw_screen_btn_full);
            fullScreenButton.setOnClickListener(clickListener);
            fullScreenButton.setVisibility(View.GONE);

            //中间播放按钮
            frameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(130), Utils.getRealPixel2(130));
            frameParams.gravity = Gravity.CENTER;
            centerButton = new ImageButton(context);
            centerButton.setButtonImage(R.drawable.dw_video_pause_btn_normal, R.drawable.dw_video_pause_btn_press);
            controlsLayout.addView(centerButton, frameParams);
            centerButton.setOnClickListener(clickListener);

            //loading
            frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER;
            loadingBar = new LoadingBar(context);
            addView(loadingBar, frameParams);
            loadingBar.setTextColor(0xFFFFFFFF);
            loadingBar.setVisibility(View.GONE);

            //音量调节
            frameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(80), LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER_VERTICAL;
            frameParams.leftMargin = Utils.getRealPixel2(20);

            volumeLayout = new LinearLayout(context);
            volumeLayout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable volumeLayoutBackground = new GradientDrawable();
            volumeLayoutBackground.setColor(0xC8000000);
            volumeLayoutBackground.setCornerRadius(Utils.getRealPixel2(10));
            volumeLayout.setBackgroundDrawable(volumeLayoutBackground);
            controlsLayout.addView(volumeLayout, frameParams);
            volumeLayout.setVisibility(View.GONE);

            linearParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(28), Utils.getRealPixel2(200));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            linearParams.topMargin = Utils.getRealPixel2(20);
            volumeSeekBar = new VerticalSeekBar(context);
            volumeSeekBar.setThumb(null);
            drawableProgress = new GradientDrawable();
            drawableProgress.setColor(0xFFFEBF27);
            radius = Utils.getRealPixel2(10);
            drawableProgress.setCornerRadius(radius);
            volumeSeekBar.setProgressDrawable(drawableProgress);

            drawableBuffered = new GradientDrawable();
            drawableBuffered.setColor(0x99DDDDDD);
            drawableBuffered.setCornerRadius(radius);
            volumeSeekBar.setSecondaryProgressDrawable(drawableBuffered);

            drawableBackground = new GradientDrawable();
            drawableBackground.setColor(0x4CDDDDDD);
            drawableBackground.setCornerRadius(radius);
            volumeSeekBar.setProgressBackground(drawableBackground);
            volumeLayout.addView(volumeSeekBar, linearParams);

            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            linearParams.topMargin = Utils.getRealPixel2(15);
            linearParams.bottomMargin = Utils.getRealPixel2(20);
            ImageView volumeIcon = new ImageView(context);
            volumeIcon.setImageResource(R.drawable.dw_volume_icon);
            volumeLayout.addView(volumeIcon, linearParams);

            // The volume bar's range is the music stream's maximum index, so bar progress maps one
            // to one onto volume steps.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            //中央的接头放大拖动层
            frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(150));
            frameParams.gravity = Gravity.CENTER;
            seekInfoLayout = new RelativeLayout(context);
            controlsLayout.addView(seekInfoLayout, frameParams);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xBC000000);
            drawable.setCornerRadius(Utils.getRealPixel2(10));
            seekInfoLayout.setBackgroundDrawable(drawable);
            seekInfoLayout.setVisibility(View.GONE);


            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParams.topMargin = Utils.getRealPixel2(30);
            seekIcon = new ImageView(context);
            seekIcon.setImageResource(R.drawable.dw_video_seekinfo_forward);
            seekInfoLayout.addView(seekIcon, relativeParams);
            // The generated id lets the time row be placed below the icon with the BELOW rule.
            int id = Utils.generateViewId();
            seekIcon.setId(id);

            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relativeParams.topMargin = Utils.getRealPixel2(12);
            relativeParams.leftMargin = Utils.getRealPixel2(30);
            relativeParams.rightMargin = Utils.getRealPixel2(30);
            relativeParams.addRule(RelativeLayout.BELOW, id);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            LinearLayout innerLayout = new LinearLayout(context);
            seekInfoLayout.addView(innerLayout, relativeParams);

            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            seekTimeText = new TextView(context);
            seekTimeText.setTextColor(0xFFFEBF27);
            seekTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            innerLayout.addView(seekTimeText, linearParams);
            seekTimeText.setText("00:00");

            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            seekTotalText = new TextView(context);
            seekTotalText.setTextColor(0xFFFFFFFF);
            seekTotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            innerLayout.addView(seekTotalText, linearParams);
            seekTotalText.setText("/00:00");

            // The error view is added last, so it covers the controls and the loading bar when
            // shown.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            errorView = new RetryOrBuyView(context);
            addView(errorView, params);
            errorView.setText("网络连接异常，请检查设置");
            errorView.setVisibility(View.GONE);
            errorView.setStyle(2);
            errorView.setRetryButton("重试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    retry();
                }
            });
        }

        /**
         * first is the starting progress in seconds. The icon is reset to forward and
         * seekingForward is set to match, so the first backward move switches the icon.
         */
        private void startSeek(int first) {
            seeking = true;
            seekInfoLayout.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.GONE);
            seekStartProgress = first;

            seekIcon.setImageResource(R.drawable.dw_video_seekinfo_forward);
            seekingForward = true;
            show(3000);
        }

        /**
         * Converts progress back to milliseconds in proportion to the bar. For example, a duration
         * of 120000 ms with max 120 and progress 30 gives 120000 * 30 / 120 = 30000 ms.
         */
        private void finishSeek(int progress) {
            seeking = false;
            seekInfoLayout.setVisibility(View.GONE);
            if (player != null && !VideoPlayerView.this.player.isLive()) {
                int lastPosition = (int) (player.getDuration() * ((double) progress / seekBar.getMax()));
                // A target at or beyond the limit is refused with a toast and no seek happens.
                // Targets below the limit seek and show loading until onSeekComplete clears it.
                if (limitTime > 0 && lastPosition >= limitTime) {
                    Toast toast = Toast.makeText(getContext(), "拖拽进度超过时长限制,购买后可取消限制", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    player.seekTo(lastPosition);
                    setLoading(true);
                }
            }
            // Called on both paths. While setLoading(true) is in effect, hide leaves the loading
            // bar showing.
            hide();
        }

        private void showVolumePanel() {
            // Records the current volume as the base that vertical drags offset from.
            volumeStartProgress = volumeSeekBar.getProgress();
            centerButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.VISIBLE);
            show(3000);
        }

        private void hideVolumePanel() {
            volumeLayout.setVisibility(GONE);
            hide();
        }

        /**
         * Shared by the centre and bottom play buttons. The full-screen branch is empty because
         * setFullScreenListener replaces that button's listener.
         */
        private OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == centerButton || v == bottomPlayButton) {
                    if (VideoPlayerView.this.player.isPlaying()) {
                        VideoPlayerView.this.player.pause();
                        setPlaying(false);
                        show();
                    } else {
                        // The confirmation dialog appears only for url streams on a mobile
                        // network, and only while the warning is pending. Cancelling leaves the
                        // warning pending, so the next tap asks again.
                        if (mobileWarningPending && urlMode && Utils.isMobile(getContext())) {
                            final AlertDialog dialog = new AlertDialog(getContext());
                            dialog.setMessage("当前处于移动网络，继续播放可能消耗你的流量");
                            dialog.setPositiveButton("继续播放", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mobileWarningPending = false;
                                    play();
                                }
                            });
                            dialog.setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // Tapping play on any other path also clears the warning. A later
                            // switch to a url stream over mobile then plays without asking.
                            mobileWarningPending = false;
                            show(2000);
                            play();
                        }
                    }

                } else if (v == fullScreenButton) {

                }
            }
        };

        /**
         * Writes the same rounded second value to the time text, the seek bar and the bottom
         * strip, then reports the raw milliseconds to the persistence hook. Player exceptions are
         * swallowed, which leaves the previous display in place.
         */
        private void updateProgress() {
            if (player != null || VideoPlayerView.this.player.isM3u8()) {
                try {
                    int position;
                    if (pendingSavedPosition) {
                        position = savedPosition;
                    } else {
                        position = VideoPlayerView.this.player.getCurrentPosition();
                    }
                    // Rounds to the nearest second, so 1499 ms shows as 00:01 and 1500 ms as
                    // 00:02.
                    currentTimeText.setText(formatTime(Math.round((float) position / 1000)));
                    seekBar.setProgress(Math.round((float) position / 1000));
                    progressBar.setProgress(Math.round((float) position / 1000));
                    currentPosition = position;
                    if (position > 0) {
                        savedPosition = position;
                    }
                    // Receives milliseconds for both position and duration.
                    if (playTimePersistence != null) {
                        playTimePersistence.onProgress(position, player.getDuration());
                    }
                } catch (Exception e) {

                }
            } else if (!VideoPlayerView.this.player.isPlaying()) {
                currentTimeText.setText(formatTime(0));
                seekBar.setProgress(0);
                progressBar.setProgress(0);
            }
        }

        /**
         * Removing before posting keeps exactly one poll loop, however often setMediaPlayer and
         * onAttachedToWindow call this.
         */
        private void startProgressUpdates() {
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 100L);
        }

        private void stopProgressUpdates() {
            handler.removeCallbacks(progressRunnable);
        }

        /**
         * Returns the last polled position in milliseconds, not the player's live position.
         */
        public int getLastPosition() {
            return currentPosition;
        }

        /**
         * A null listener hides the button, but a listener that ignores nulls is still installed
         * on it.
         */
        public void setFullScreenListener(final OnFullScreenClickListener listener) {
            fullScreenButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            fullScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // At 90 or 270 degrees, width and height are swapped before being
                        // reported, but only for M3u8VideoView. Negative angles such as -90
                        // are swapped the same way.
                        if (Math.abs(videoRotation % 180) == 90 && VideoPlayerView.this.player instanceof M3u8VideoView) {
                            listener.onClick(VideoPlayerView.this.player.getVideoHeight(), VideoPlayerView.this.player.getVideoWidth());
                        } else {
                            listener.onClick(VideoPlayerView.this.player.getVideoWidth(), VideoPlayerView.this.player.getVideoHeight());
                        }
                    }
                }
            });
        }

        /**
         * If showRestore is true, the restore icon is shown; otherwise the full-screen icon is.
         */
        public void setFullScreenIcon(boolean showRestore) {
            if (showRestore) {
                fullScreenButton.setButtonImage(R.drawable.dw_screen_btn_restore, R.drawable.dw_screen_btn_restore);
            } else {
                fullScreenButton.setButtonImage(R.drawable.dw_screen_btn_full, R.drawable.dw_screen_btn_full);
            }
        }

        /**
         * Uses the network message for url streams and the cannot-play message for local paths.
         * The view stays visible until its retry button hides it.
         */
        public void showError() {
            if (urlMode) {
                errorView.setText("网络连接异常，请检查设置");
            } else {
                errorView.setText("无法播放该视频");
            }
            errorView.setVisibility(View.VISIBLE);
        }

        /**
         * Starting to load hides the controls and shows an indeterminate loading bar. Ending it
         * shows the controls for 3 seconds, and auto-hide applies only if the player is playing.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
            if (loading) {
                // indeterminate progress
                loadingBar.setProgress(-1);
                loadingBar.setVisibility(View.VISIBLE);
                hide();
            } else {
                loadingBar.setVisibility(View.GONE);
                show(3000);
            }
        }

        /**
         * The playing state drives both button icons. A paused state also dims the overlay and
         * shows the controls without a timeout.
         */
        public void setPlaying(boolean playing) {
            this.playing = playing;
            if (playing) {
                centerButton.setButtonImage(R.drawable.dw_video_pause_btn_normal, R.drawable.dw_video_pause_btn_press);
                centerButton.setVisibility(View.GONE);
                bottomPlayButton.setButtonImage(R.drawable.dw_videoplayer_playerbtn1_pause, R.drawable.dw_videoplayer_playerbtn1_pause);
                controlsLayout.setBackgroundColor(0);
            } else {
                centerButton.setButtonImage(R.drawable.dw_video_play_btn_normal, R.drawable.dw_video_play_btn_press);
                bottomPlayButton.setButtonImage(R.drawable.dw_videoplayer_playerbtn1_play, R.drawable.dw_videoplayer_playerbtn1_play);
                controlsLayout.setBackgroundColor(0x20000000);
                show();
            }
        }

        public boolean isControlsVisible() {
            return controlsLayout.getVisibility() == VISIBLE;
        }

        /**
         * Also cancels any pending auto-hide. While loading, the loading bar and dim stay visible;
         * while playing, the thin strip replaces the bottom bar.
         */
        @Override
        public void hide() {
            handler.removeCallbacks(hideRunnable);
            controlsLayout.setVisibility(View.GONE);
            if (loading) {
                loadingBar.setVisibility(View.VISIBLE);
                controlsLayout.setBackgroundColor(0x20000000);
            }
            if (playing) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The receiver registered here is unregistered in onDetachedFromWindow, so attach and
         * detach must stay paired. The poll restarts only if a media player was already set.
         */
        @Override
        protected void onAttachedToWindow() {
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            getContext().registerReceiver(volumeReceiver, filter);
            if (player != null) {
                startProgressUpdates();
            }
            if (resumeOnAttach) {
                play();
            }
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            getContext().unregisterReceiver(volumeReceiver);
            stopProgressUpdates();
            handler.removeCallbacks(hideRunnable);
            // Recording the playing state before pausing lets onAttachedToWindow tell whether to
            // resume.
            resumeOnAttach = VideoPlayerView.this.player.isPlaying();
            if (resumeOnAttach) {
                VideoPlayerView.this.pause();
                savePosition();
            }
            super.onDetachedFromWindow();
        }

        /**
         * Distinguishes three gestures after DOWN: a horizontal move past 20 units starts seeking
         * (on-demand only), a vertical move past 20 units opens the volume panel, and a release
         * without either toggles the controls. Once a gesture starts, later moves adjust only that
         * gesture until UP or CANCEL.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                touchStart.x = x;
                touchStart.y = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (player != null) {
                    if (horizontalSeeking) {
                        // A full-width drag moves one fifth of the bar's range, but bars shorter
                        // than 100 seconds use the whole range. With max 600 the step is 120, and
                        // with max 60 the step becomes 60.
                        int gestureStep = seekBar.getMax() / 5;
                        if (gestureStep < 20) {
                            gestureStep = seekBar.getMax();
                        }
                        // The product is taken before the division, so fractions of a second are
                        // kept until the end. With step 120, a 250-pixel drag on a 1000-pixel view
                        // adds 120 * 250 / 1000 = 30 seconds.
                        seekTarget = seekStartProgress + (gestureStep * (int) (x - touchStart.x) / getWidth());
                        // Clamping at either end also moves the drag origin and base to the clamp
                        // point. Reversing direction then responds at once instead of first having
                        // to undo the overshoot.
                        if (seekTarget < 0) {
                            touchStart.x = x;
                            seekTarget = 0;
                            seekStartProgress = seekTarget;
                        }
                        if (seekTarget > seekBar.getMax()) {
                            touchStart.x = x;
                            seekTarget = seekBar.getMax();
                            seekStartProgress = seekTarget;
                        }

                        // The icon shows direction relative to where this drag's base sits, not
                        // relative to the previous move.
                        boolean forward = seekTarget > seekStartProgress;
                        if (seekingForward != forward) {
                            if (!forward) {
                                seekIcon.setImageResource(R.drawable.dw_video_seekinfo_back);
                            } else {
                                seekIcon.setImageResource(R.drawable.dw_video_seekinfo_forward);
                            }
                            seekingForward = forward;
                        }
                        seekTimeText.setText(formatTime(seekTarget));
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, 3000L);
                    } else if (verticalSeeking) {
                        int gestureStep = volumeSeekBar.getMax();
                        // Upward movement raises volume, and a drag over the full view height
                        // spans the whole range. With max 15 and height 600, a 200-pixel upward
                        // drag adds 15 * 200 / 600 = 5 steps.
                        int gestureTarget = volumeStartProgress + gestureStep * (int) (touchStart.y - y) / getHeight();
                        if (gestureTarget < 0) {
                            touchStart.y = y;
                            volumeStartProgress = 0;
                            gestureTarget = 0;
                        }
                        if (gestureTarget > volumeSeekBar.getMax()) {
                            touchStart.y = y;
                            volumeStartProgress = volumeSeekBar.getMax();
                            gestureTarget = volumeStartProgress;
                        }
                        volumeSeekBar.setProgress(gestureTarget);
                        // Sets the music stream volume with FLAG_REMOVE_SOUND_AND_VIBRATE, which
                        // asks for no sound or vibration while it changes, and pushes the panel's
                        // auto-hide back.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gestureTarget, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, 3000L);
                    } else {
                        // Live streams never start a horizontal seek. The start position is
                        // converted from milliseconds to seconds so that it matches the bar.
                        if (Math.abs(x - touchStart.x) > Utils.getRealPixel2(20) && !horizontalSeeking && player != null && !VideoPlayerView.this.player.isLive()) {
                            horizontalSeeking = true;
                            try {
                                startSeek(player.getCurrentPosition() / 1000);
                            } catch (Exception e) {

                            }
                        }

                        // Both thresholds are tested on the same move, so a diagonal drag can set
                        // both flags. Later moves then follow the horizontal branch, because it is
                        // checked first.
                        if (Math.abs(y - touchStart.y) > Utils.getRealPixel2(20) && !verticalSeeking) {
                            showVolumePanel();
                            verticalSeeking = true;
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // A plain tap with no gesture toggles the controls. A tap that shows them
                // schedules auto-hide only if the player is playing.
                if (!horizontalSeeking && !verticalSeeking) {
                    if (isControlsVisible()) {
                        hide();
                    } else {
                        show(3000);
                    }
                }
                // Applies the dragged target, in seconds, through the same path as the seek bar,
                // including the limit check.
                if (horizontalSeeking) {
                    finishSeek(seekTarget);
                    horizontalSeeking = false;
                }
                if (verticalSeeking) {
                    hideVolumePanel();
                    verticalSeeking = false;
                }
            }
            // Passing the event on keeps the standard click handling that setClickable enabled.
            return super.onTouchEvent(event);
        }

        /**
         * Sets the bar ranges in seconds from the duration and starts polling. A null player stops
         * the poll.
         */
        @Override
        public void setMediaPlayer(IM3u8Player.IM3u8MediaPlayer player) {
            this.player = player;
            if (player != null) {
                startProgressUpdates();
                // Live streams get a fixed 7200-step range and placeholder time texts, because no
                // total duration is shown for them.
                if (VideoPlayerView.this.player.isLive()) {
                    totalTimeText.setText("--:--");
                    seekTotalText.setText("/--:--");
                    seekBar.setMax(7200);
                    progressBar.setMax(7200);
                } else {
                    int duration = player.getDuration();
                    // Durations of 1000 ms or less fall back to the 7200 range, while the total
                    // text still shows the rounded duration. For example, 95000 ms gives max 95
                    // and "01:35".
                    if (duration > 1000) {
                        seekBar.setMax(duration / 1000);
                        progressBar.setMax(duration / 1000);
                    } else {
                        seekBar.setMax(7200);
                        progressBar.setMax(7200);
                    }
                    int totalTime = Math.round((float) player.getDuration() / 1000);
                    totalTimeText.setText(formatTime(totalTime));
                    seekTotalText.setText("/" + formatTime(totalTime));
                }
            } else {
                stopProgressUpdates();
            }
        }

        /**
         * Shows the controls without scheduling auto-hide. It refreshes progress and volume, hides
         * the loading bar, and swaps the thin strip for the bottom bar once prepared.
         */
        @Override
        public void show() {
            handler.removeCallbacks(hideRunnable);
            controlsLayout.setVisibility(View.VISIBLE);
            updateProgress();
            loadingBar.setVisibility(View.GONE);
            if (playing && !loading) {
                controlsLayout.setBackgroundColor(0);
            } else {
                controlsLayout.setBackgroundColor(0x20000000);
            }
            // Before preparation, only the centre button and the other panels show; the bottom bar
            // stays hidden.
            if (prepared) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress(streamVolume);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * show already cancels pending hides. This call then reschedules one only while the player
         * reports playing, so a paused overlay stays visible.
         */
        @Override
        public void show(int timeout) {
            show();
            handler.removeCallbacks(hideRunnable);
            if (VideoPlayerView.this.player.isPlaying()) {
                handler.postDelayed(hideRunnable, timeout);
            }
        }
    }

    /**
     * Receives the displayed video size. For M3u8VideoView at 90 or 270 degrees, width and height
     * arrive swapped.
     */
    public interface OnFullScreenClickListener {
        void onClick(int videoWidth, int videoHeight);
    }

    /**
     * Called once each time the progress poll finds the position at or past the limit. Playback
     * has already been paused by then.
     */
    public interface OnLimitListener {
        void onLimitReached();
    }
}
