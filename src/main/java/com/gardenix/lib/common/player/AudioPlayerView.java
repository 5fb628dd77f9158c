/*
 * Shows a playback panel for the shared SpeexPlayer: a top strip with a play/pause button and an
 * AudioWaveView, a bottom row with elapsed time, a seek bar and total time, and a shadow strip
 * along the bottom edge. setAudioFile loads a path into the player and the wave view, sets the
 * seek bar's range to the duration in milliseconds, and then either starts playback or mirrors the
 * player's current position. While playing, a 200 ms handler loop moves the seek bar, the elapsed
 * time and the optional PlayTimePersistence, and it pauses once the optional time limit is
 * reached. Call release when the view is discarded, because init registers a completion callback
 * on the singleton player.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.audio.SpeexPlayer;
import com.gardenix.lib.ctrls.HorizontalSeekBar;
import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.utils.AudioFocusUtils;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;
import com.gardenix.lib.utils.PLog;

import java.io.InputStream;
import java.util.Locale;

public class AudioPlayerView extends RelativeLayout{
	/**
	 * Singleton shared with any other user of SpeexPlayer, so its file, position and playing state
	 * may already be set before this view exists.
	 */
	private SpeexPlayer player;
	
	private Handler handler = new Handler();
	
	private HorizontalSeekBar seekBar;
	
	private TextView currentTimeText;
	
	private TextView totalTimeText;
	
	private ImageButton playButton;
	
	private AudioWaveView waveView;
	
	/**
	 * Playback limit in milliseconds; zero or less means no limit.
	 */
	private int timeLimit;
	
	private OnLimitListener limitListener;
	
	/**
	 * Set when the progress loop pauses at the limit, so the listener fires only once; every play
	 * call clears it.
	 */
	private boolean limitReached = false;
	
	private MediaPlayerView.OnBtnClickListener btnClickListener;
	private PlayTimePersistence playTimePersistence;
	
	/**
	 * Registered with the player in init and removed in release. It snaps the seek bar to the full
	 * duration and reports a finished position to the persistence, then reset stops the loop and
	 * restores the play icon.
	 */
	private Runnable playCompleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			seekBar.setProgress((int)player.getDuration());
			if (playTimePersistence != null)
				playTimePersistence.onProgress(player.getDuration(), player.getDuration());
			reset();
		}
	};
	
	
	/**
	 * Reschedules itself before doing any work, so the loop keeps running every 200 ms until
	 * stopProgressUpdates removes it. Positions are in milliseconds, matching the seek bar's max
	 * set in setAudioFile.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int sec = player.getCurrentPosition() / 1000;
			
			handler.postDelayed(progressRunnable, 200);
			
			seekBar.setProgress(player.getCurrentPosition());
			
			currentTimeText.setText(formatTime(sec));
			
			if (playTimePersistence != null)
				playTimePersistence.onProgress(player.getCurrentPosition(), player.getDuration());
			// Example: with a limit of 30000, the first tick at or past 30000 ms pauses, which
			// also cancels this loop, and notifies the listener once.
			if (timeLimit > 0 && !limitReached && player.getCurrentPosition() >= timeLimit){
				pause();
				limitReached = true;
				if (limitListener != null)
					limitListener.onLimitReached();
			}
		}
	};
	
	/**
	 * Converts seconds to mm:ss with minutes uncapped: 125 gives "02:05" and 3700 gives "61:40".
	 */
	private String formatTime(int sec){
		int min = sec / 60;
		sec = sec % 60;
		
		return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
	}
	
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Created lazily once and reused. acquire is skipped while the lock is already held, so
	 * repeated play calls take it one time and a single releaseWakeLock drops it.
	 */
	private void acquireWakeLock(){
		if(wakeLock == null){
			wakeLock = ((PowerManager)getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Recorder Lock");
		}
		
		if(wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}
	
	private void init(Context context){
		player = SpeexPlayer.getInstance();
		// Paired with removePlayCompleteCallback in release.
		player.addPlayCompleteCallback(playCompleteRunnable);
		setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams params;
		// Top panel: full width and 380 scaled pixels tall; it needs its id so the bottom row can
		// be placed below it.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(380));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		addView(relativeLayout, params);
		relativeLayout.setBackgroundColor(0xfff8f8f9);
		relativeLayout.setId(Utils.generateViewId());
		
		params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(70), Utils.getRealPixel2(70));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = Utils.getRealPixel2(30);
		playButton = new ImageButton(context);
		playButton.setButtonImage(R.drawable.dw_audio_play_normal, R.drawable.dw_audio_play_normal);
		relativeLayout.addView(playButton, params);
		playButton.setId(Utils.generateViewId());
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles on the player's real state rather than on the icon shown.
				if(player.isPlaying())
					pause();
				else
					play();
			}
		});
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, playButton.getId());
		params.leftMargin = Utils.getRealPixel2(25);
		params.rightMargin = Utils.getRealPixel2(25);
		waveView = new AudioWaveView(context);
		relativeLayout.addView(waveView, params);
		
		
		
		
		// Bottom row below the top panel, holding the elapsed time, the seek bar stretched by
		// weight 1, and the total time.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		params.addRule(RelativeLayout.BELOW, relativeLayout.getId());
		LinearLayout bottomLayout = new LinearLayout(context);
		addView(bottomLayout, params);
		bottomLayout.setBackgroundColor(Color.WHITE);
		
		
		LinearLayout.LayoutParams lParams;
		
		
		lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = Utils.getRealPixel2(30);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		currentTimeText = new TextView(context);
		currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		currentTimeText.setTextColor(0xff999999);
		currentTimeText.setText("00:00");
		bottomLayout.addView(currentTimeText, lParams);
		
		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(60), 1.0f);
		lParams.leftMargin = Utils.getRealPixel2(24);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		seekBar = new HorizontalSeekBar(context, Utils.getRealPixel2(14));
		bottomLayout.addView(seekBar, lParams);
		// Placeholder range until setAudioFile replaces it with the duration in milliseconds.
		seekBar.setMax(100);
		seekBar.setThumbSize(Utils.getRealPixel2(44), Utils.getRealPixel2(44));
		// The thumb is decoded from the raw resource stream; the finally block closes the stream
		// whether decoding succeeds or throws.
		InputStream thumbStream = getResources().openRawResource(R.drawable.dw_player_audioslider_thumb);
		try {
			seekBar.setThumb(Drawable.createFromStream(thumbStream, null));
		} finally {
			Utils.closeQuietly(thumbStream);
		}
		
		GradientDrawable progress = new GradientDrawable();
		progress.setColor(0xfffebf27);
		progress.setCornerRadius(Utils.getRealPixel2(10));
		seekBar.setProgressDrawable(progress);
		
		GradientDrawable secondaryProgress = new GradientDrawable();
		secondaryProgress.setColor(0x99dddddd);
		secondaryProgress.setCornerRadius(Utils.getRealPixel2(10));
		seekBar.setSecondaryProgressDrawable(secondaryProgress);
		
		GradientDrawable progressBackground = new GradientDrawable();
		progressBackground.setColor(0xffe9e9ea);
		progressBackground.setCornerRadius(Utils.getRealPixel2(10));
		seekBar.setProgressBackground(progressBackground);
		
		// Keeps parent scrolling containers from taking the drag while the finger is down;
		// returning false lets the seek bar still handle the event.
		seekBar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					requestDisallowInterceptTouchEvent(true);
				}else if (MotionEvent.ACTION_UP == event.getAction()){
					requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new HorizontalSeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(HorizontalSeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(HorizontalSeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(HorizontalSeekBar seekBar, int progress,
					boolean autoProgress) {
				// Acts only when the listener reports autoProgress as true; other progress
				// changes, such as those set by the progress loop, are ignored here.
				if(autoProgress){
					// A target at or past the limit shows a centered long toast and leaves
					// playback where it is; any other target moves the player, the wave view and
					// the elapsed text to the new position.
					if(timeLimit > 0 && progress >= timeLimit){
						Toast toast = Toast.makeText(getContext(), "拖拽进度超过时长限制,购买后可取消限制", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						player.seekTo(progress);
						
						waveView.setCurrentPosition(progress);
						
						currentTimeText.setText(formatTime(progress / 1000));
					}
				}
			}
		});
		
		lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.leftMargin = Utils.getRealPixel2(24);
		lParams.rightMargin = Utils.getRealPixel2(30);
		totalTimeText = new TextView(context);
		totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		totalTimeText.setTextColor(0xff999999);
		totalTimeText.setText("00:00");
		bottomLayout.addView(totalTimeText, lParams);
		
		bottomLayout.setId(Utils.generateViewId());
		
		// Shadow strip aligned to this view's bottom edge; it is added after the other children so
		// it draws on top.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(30));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View view = new View(context);
		view.setBackgroundResource(R.drawable.dw_audio_play_shadow);
		addView(view, params);
	}
	
	private void releaseWakeLock(){
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
	}
	
	/**
	 * Runs from the completion callback: releases the lock, pauses if still playing, zeros the
	 * wave position, shows the play icon and ends the progress loop.
	 */
	private void reset(){
		PLog.out("hwq", "reset");
		releaseWakeLock();
		
		if(player.isPlaying()){
			player.pause();
		}
		
		waveView.reset();
		playButton.setButtonImage(R.drawable.dw_audio_play_normal, R.drawable.dw_audio_play_normal);
		stopProgressUpdates();
	}
	
	private void startProgressUpdates(){
		// Removing first keeps a single pending loop even when play is called while already
		// playing.
		handler.removeCallbacks(progressRunnable);
		handler.postDelayed(progressRunnable, 200);
	}
	
	private void stopProgressUpdates(){
		handler.removeCallbacks(progressRunnable);
	}
	
	public AudioPlayerView(Context context) {
		super(context);
		init(context);
	}
	
	public AudioPlayerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public boolean isPlaying(){
		return player.isPlaying();
	}
	
	/**
	 * Also tells the button listener and stops the wave timer. The player keeps its position, so a
	 * later play resumes from it.
	 */
	public void pause() {
		if(player.isPlaying())
			player.pause();
		if(btnClickListener != null)
			btnClickListener.onPause();
		waveView.stop();
		
		releaseWakeLock();
		
		playButton.setButtonImage(R.drawable.dw_audio_play_normal, R.drawable.dw_audio_play_normal);
		
		stopProgressUpdates();
	}
	
	public void play() {
		play(false);
	}
	
	/**
	 * isRepeat restarts from zero. The seek comes after player.play, so playback begins at the
	 * player's current position and then jumps back.
	 */
	public void play(boolean isRepeat) {
		if (limitReached)
			limitReached = false;
		
		waveView.start();
		// Aligns the wave view with the player before the wave view's own timer starts advancing
		// it.
		waveView.setCurrentPosition(player.getCurrentPosition());
		player.play();
		if(isRepeat)
			player.seekTo(0);
		
		acquireWakeLock();
		
		playButton.setButtonImage(R.drawable.dw_audio_pause_normal, R.drawable.dw_audio_pause_normal);
		
		startProgressUpdates();
		
		AudioFocusUtils.getInstanse().requestAudioFocus();
	}
	
	/**
	 * Detaches from the shared player and stops the timers and the wake lock, but does not stop
	 * the player itself.
	 */
	public void release() {
		player.removePlayCompleteCallback(playCompleteRunnable);
		waveView.stop();
		
		releaseWakeLock();
		
		stopProgressUpdates();
	}
	
	public void seekTo(int position) {
		// Ignored while the player has no file loaded; the seek bar and the elapsed text are not
		// updated here.
		if (player.getSpxFile() != null){
			player.seekTo(position);
			waveView.setCurrentPosition(position);
		}
	}
	
	public void setAudioFile(String  path) {
		setAudioFile(path, true);
	}
	
	/**
	 * Playback starts if needPlay is set or if the shared player was already playing. Otherwise
	 * the UI is synced to the player's current position; for example, 65000 ms sets the seek bar
	 * there and shows "01:05".
	 */
	public void setAudioFile(String  path, boolean needPlay) {
		player.setSpxFile(path);
		
		waveView.setAudioFile(path);
		
		// Duration is a long, cast to int for the seek bar's max.
		seekBar.setMax((int)player.getDuration());
		
		totalTimeText.setText(formatTime((int)(player.getDuration()/1000)));
		
		if(player.isPlaying() || needPlay){
			play();
		}else{
			int pos = player.getCurrentPosition();
			waveView.setCurrentPosition(pos);
			seekBar.setProgress(pos);
			currentTimeText.setText(formatTime(pos/1000));
		}
		
		
	}
	
	public void setOnBtnClickListener(MediaPlayerView.OnBtnClickListener listener) {
		this.btnClickListener = listener;
	}
	
	public void setPlayTimePersistence(PlayTimePersistence timePersistence) {
		this.playTimePersistence = timePersistence;
	}
	
	public void setTimeLimit(int limitMillisecond, OnLimitListener listener){
		this.limitListener = listener;
		timeLimit = limitMillisecond;
		// Example: 500 becomes 1000, 0 leaves the limit disabled, and 45000 stays as it is.
		if(timeLimit > 0 && timeLimit < 1000)
			timeLimit = 1000;
	}
	
	public void setTopCircleStyle(boolean isCircle){
		waveView.setTopCircelStyle(isCircle);
	}
	
	/**
	 * Unlike pause, this calls player.stop and does not notify the button listener.
	 */
	public void stop() {
		releaseWakeLock();
		
		waveView.stop();
		player.stop();
		
		stopProgressUpdates();
		
		playButton.setButtonImage(R.drawable.dw_audio_play_normal, R.drawable.dw_audio_play_normal);
	}
	
	public interface OnLimitListener{
		public void onLimitReached();
	}
}
