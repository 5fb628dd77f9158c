/*
 * A media area that shows one of four players (video, audio, image or file) inside a container,
 * with loading, pay-hint, error and preview-end overlays stacked over it. Content comes in through
 * setResource, which goes through applyCurrentResource to setMediaUrl, or directly through
 * setMediaFile for local files. Paid previews get a time limit whose end shows the preview-end
 * overlay. Buying runs buy, then startPurchase, then payResultListener, then onPurchaseDone, which
 * lifts the limit or rebuilds the player. The fields urls, key, localFiles and pendingRunnable
 * link downloadThenRun to its continuations, and release() must be called to unregister the global
 * event listener.
 */
package com.gardenix.lib.common.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenix.lib.ctrls.LoadingBar;
import com.gardenix.lib.encrypt.Decrypter;
import com.gardenix.lib.framework.Event;
import com.gardenix.lib.framework.EventId;
import com.gardenix.lib.m3u8.IM3u8Player;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.PayResultData;
import com.gardenix.lib.request.bean.ResourceDetailData;
import com.gardenix.lib.resource.upload.ResourceInfo;
import com.gardenix.lib.utils.PLog;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.utils.dn.DnReq;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class MediaPlayerView extends RelativeLayout{
	/**
	 * Resource type strings map "video", "image", "voice" and "file" to these values; any other
	 * string gives -1, which matches no branch in setMediaUrl or setMediaFile, so the container
	 * stays empty.
	 */
	public final static int TYPE_VIDEO = 1;
	public final static int TYPE_IMAGE = 2;
	public final static int TYPE_AUDIO = 3;
	public final static int TYPE_FILE = 4;
	private RelativeLayout container;
	private VideoPlayerView videoPlayer;
	private AudioPlayerView audioPlayer;
	private ImagePlayerView imagePlayer;
	private FilePlayerView filePlayer;
	private OnBtnClickListener btnClickListener;
	private OnPayListener payListener;
	/**
	 * Bound to the looper of the thread that builds the view; download progress, download
	 * completion and playlist checks post their view updates through it.
	 */
	private Handler mainHandler = new Handler();
	private int type;
	private LoadingBar loadingBar;
	private FrameLayout loadingContainer;
	private PayHintView payHint;
	/**
	 * Source that downloadThenRun fetches, always urls[0]; setResource overwrites it with the
	 * cover image for locked content.
	 */
	private String[] urls;
	/**
	 * Read by downloadThenRun when the download finishes, not when it starts, so a later
	 * assignment affects a download already in flight.
	 */
	private String key;
	private RetryOrBuyView errorView;
	private ImageView coverImage;
	private DnImg downloader = new DnImg();
	/**
	 * Result of the last downloadThenRun; it is null when the download or the decryption failed,
	 * and the pending runnables check for that.
	 */
	private String[] localFiles;
	/**
	 * Continuation run after a download, kept in a field so that the retry button can start the
	 * same download again with the same continuation.
	 */
	private Runnable pendingRunnable = null;
	/**
	 * Set by release(); the background playlist check reads it before and after posting, so that
	 * no video starts on a released view.
	 */
	private boolean released = false;
	/**
	 * Bumped on each setMediaUrl call. Example: call A takes id 1, call B takes id 2 before A's
	 * playlist thread finishes; A's posted runnable sees 1 != 2 and returns, so only B starts a
	 * video.
	 */
	private int videoRequestId = 0;
	private RetryOrBuyView previewEndView;
	private String payUrl;
	private ResourceDetailData resourceDetail;
	/**
	 * When true, audio resumes from the saved position, but only if the saved percent is between 1
	 * and 98.
	 */
	private boolean readPersistence;
	private PlayTimePersistence playTimePersistence;
	private VideoPlayerView.OnFullScreenClickListener fullScreenListener;
	/**
	 * One-shot flag: it is read and then reset to true when an audio file is loaded, so
	 * setPlaying(false) affects only the next audio load.
	 */
	private boolean autoPlay = true;
	/**
	 * Registered in initViews and removed in release. On PAY_FINISH it treats the current detail
	 * resource as bought; it does nothing when only upload info is set.
	 */
	private Event.OnEventListener eventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId id, Object[] params) {
			if(id == EventId.PAY_FINISH){
				if(resourceDetail != null)
					onPurchaseDone(null);
			}
		}
	}; 
	
	public MediaPlayerView(Context context) {
		super(context);
		
		initViews(context);
	}
	
	/**
	 * With a non-empty key, writes the first element read from the Decrypter into a new temp file
	 * and returns that path. Without a key it returns the input path unchanged. It returns null
	 * when the Decrypter yields no element or when any step throws.
	 */
	private String decryptFile(String filePath, String key) {
		String completeFile = null;
		
		if(key != null && key.length() > 0) {
			FileOutputStream fos = null;
			FileInputStream is = null;
			try {
				// The output goes to a temp file from AudioTempFile, so the encrypted source file
				// is never modified.
				completeFile = AudioTempFile.getTempFile();
				fos = new FileOutputStream(completeFile);
				is = new FileInputStream(filePath);
				Decrypter decrypter = new Decrypter(is, key.getBytes());
				Decrypter.InputElement element = decrypter.nextElement();
				if(element != null) {
					while(true) {
						byte[] buff = element.read();
						if(buff != null) {
							fos.write(buff);
						} else {
							break;
						}
					}
				}
				// The streams are closed here so that the temp file is complete before its path is
				// returned; the finally block closes them again quietly for the exception path.
				is.close();
				fos.close();
				// An input that gives no element counts as a failure even though an empty temp
				// file was created.
				if(element == null) {
					completeFile = null;
				}
			} catch (Exception e) {
				completeFile = null;
			} finally {
				Utils.closeQuietly(is);
				Utils.closeQuietly(fos);
			}
		} else {
			completeFile = filePath;
		}
		
		return completeFile;
	}
	
	/**
	 * Works out type, URLs, key and preview limit from whichever source is set. resourceInfo takes
	 * precedence and never gets a limit. Otherwise resourceDetail is used and must not be null.
	 * Bought detail resources play with limit 0.
	 */
	private void applyCurrentResource() {
		if(resourceInfo != null) {
			int type = -1;
			if(resourceInfo.resourceType != null) {
				if(resourceInfo.resourceType.equals("video"))
					type = TYPE_VIDEO;
				else if(resourceInfo.resourceType.equals("image"))
					type = TYPE_IMAGE;
				else if(resourceInfo.resourceType.equals("voice"))
					type = TYPE_AUDIO;
				else if(resourceInfo.resourceType.equals("file"))
					type = TYPE_FILE;
			}
			// An empty or missing file list is passed on as null URLs.
			setMediaUrl(resourceInfo.resourceFiles == null || resourceInfo.resourceFiles.size() <= 0 ? null : resourceInfo.resourceFiles.toArray(new String[resourceInfo.resourceFiles.size()]), resourceInfo.key, type);
		} else {
			int limit = 0;
			float price = 0;
			try {
				if(!TextUtils.isEmpty(resourceDetail.preview_end))
					limit = Integer.parseInt(resourceDetail.preview_end);
				if(!TextUtils.isEmpty(resourceDetail.price))
					price = Float.parseFloat(resourceDetail.price);
			} catch (Exception e) {
				// A parse failure in either field forces price to 0, so the check below also drops
				// the limit and the content plays in full.
				price = 0;
			}
			if(price == 0)
				limit = 0;
			int type = -1;
			if(resourceDetail.resource_type != null) {
				if(resourceDetail.resource_type.equals("video"))
					type = TYPE_VIDEO;
				else if(resourceDetail.resource_type.equals("image"))
					type = TYPE_IMAGE;
				else if(resourceDetail.resource_type.equals("voice"))
					type = TYPE_AUDIO;
				else if(resourceDetail.resource_type.equals("file"))
					type = TYPE_FILE;
			}
			// Example: preview_end "30000" and price "9.9" on an unbought resource give a 30000 ms
			// preview; once bought the limit is 0.
			setMediaUrl(resourceDetail.resource_urls == null || resourceDetail.resource_urls.size() <= 0 ? null : resourceDetail.resource_urls.toArray(new String[resourceDetail.resource_urls.size()]), resourceDetail.resource_key, type, resourceDetail.isBuy() ? 0 : limit);
		}
	}
	/**
	 * Overlay that fills the media area. It holds a rounded pill at the bottom right with two
	 * texts, and a lock icon in the centre. state decides which texts show, and only STATE_BUY
	 * reacts to taps on the pill, by calling buy.
	 */
	private class PayHintView extends FrameLayout {
		public static final int STATE_NONE = 0;
		public static final int STATE_BUY = 1;
		public static final int STATE_DOWNLOAD = 2;
		public static final int STATE_DOWNLOADED = 3;
		public static final int STATE_DOWNLOADING = 4;
		public static final int STATE_DOWNLOAD_FAILED = 5;
		private LinearLayout hintLayout;
		private TextView titleText, subText;
		/**
		 * Stays -1 until setState is first called; initViews sets STATE_NONE right after
		 * construction.
		 */
		private int state = -1;
		private ImageView lockIcon;
		
		public PayHintView(Context context) {
			super(context);
			
			LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
			lParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lParams.rightMargin = Utils.getRealPixel2(30);
			lParams.bottomMargin = Utils.getRealPixel2(30);
			hintLayout = new LinearLayout(context);
			hintLayout.setOrientation(LinearLayout.HORIZONTAL);
			GradientDrawable gd = new GradientDrawable();
			// Translucent black, with a corner radius equal to the pill height so both ends are
			// fully rounded.
			gd.setColor(0x70000000);
			gd.setCornerRadius(Utils.getRealPixel2(50));
			hintLayout.setBackgroundDrawable(gd);
			addView(hintLayout, lParams);
			
			hintLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps in the download states run empty branches and have no effect.
					if(state == STATE_BUY) {
						buy();
					} else if(state == STATE_DOWNLOAD) {
						
					} else if(state == STATE_DOWNLOAD_FAILED) {
						
					} else if(state == STATE_DOWNLOADED) {
						
					}
				}
			});
			
			LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lllParams.leftMargin = Utils.getRealPixel2(20);
			lllParams.gravity = Gravity.CENTER_VERTICAL;
			titleText = new TextView(context);
			titleText.setTextColor(0xffffffff);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			hintLayout.addView(titleText, lllParams);
			
			lllParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lllParams.gravity = Gravity.CENTER_VERTICAL;
			lllParams.rightMargin = Utils.getRealPixel2(20);
			lllParams.leftMargin = Utils.getRealPixel2(10);
			subText = new TextView(context);
			subText.setTextColor(0xfffebf27);
			subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			hintLayout.addView(subText, lllParams);
			
			lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER;
			lockIcon = new ImageView(context);
			lockIcon.setImageResource(R.drawable.dw_resourcedetail_lockicon);
			addView(lockIcon, lParams);
			lockIcon.setVisibility(View.GONE);
		}
		
		/**
		 * Used over the downloaded cover of locked image or video content: it shows the lock and
		 * dims the whole area with translucent black.
		 */
		public void showLock() {
			lockIcon.setVisibility(View.VISIBLE);
			setBackgroundColor(0x26000000);
		}
		
		public void hideLock() {
			lockIcon.setVisibility(View.GONE);
			setBackgroundColor(0);
		}
		
		/**
		 * Lifts the pill above the player controls: 120 scaled px for audio, 110 for video and 30
		 * otherwise.
		 */
		public void updateBottomMargin(int type) {
			LayoutParams lParams = (LayoutParams)hintLayout.getLayoutParams();
			if(type == TYPE_AUDIO) {
				lParams.bottomMargin = Utils.getRealPixel2(120);
			} else if(type == TYPE_VIDEO) {
				lParams.bottomMargin = Utils.getRealPixel2(110);
			} else {
				lParams.bottomMargin = Utils.getRealPixel2(30);
			}
			hintLayout.setLayoutParams(lParams);
		}
		
		public void setHintTexts(String text1, String text2) {
			titleText.setText(text1);
			subText.setText(text2);
		}
		
		/**
		 * Makes the view visible first; STATE_NONE and unknown values then hide it again and clear
		 * the lock and the dimming. BUY keeps the texts from setHintTexts, while the download
		 * states set their own. Changed margins take effect through setLayoutParams at the end.
		 */
		public void setState(int state) {
			this.state = state;
			setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)titleText.getLayoutParams();
			LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams)subText.getLayoutParams();
			switch (state) {
			case STATE_NONE:
			default:
				setVisibility(View.GONE);
				lockIcon.setVisibility(View.GONE);
				setBackgroundColor(0);
				break;
			case STATE_BUY:
				titleText.setVisibility(View.VISIBLE);
				subText.setVisibility(View.VISIBLE);
				titleParams.rightMargin = 0;
				subParams.leftMargin = Utils.getRealPixel2(10);
				break;
			case STATE_DOWNLOAD:
				titleText.setVisibility(View.GONE);
				subText.setVisibility(View.VISIBLE);
				subText.setText("  立即下载  ");
				subParams.leftMargin = Utils.getRealPixel2(20);
				break;
			case STATE_DOWNLOADED:
				titleText.setVisibility(View.VISIBLE);
				subText.setVisibility(View.VISIBLE);
				titleText.setText("下载完成");
				subText.setText("选择应用打开");
				titleParams.rightMargin = 0;
				subParams.leftMargin = Utils.getRealPixel2(10);
				break;
			case STATE_DOWNLOAD_FAILED:
				titleText.setVisibility(View.VISIBLE);
				subText.setVisibility(View.VISIBLE);
				titleText.setText("下载失败");
				subText.setText("点击重试");
				titleParams.rightMargin = 0;
				subParams.leftMargin = Utils.getRealPixel2(10);
				break;
			case STATE_DOWNLOADING:
				titleText.setVisibility(View.VISIBLE);
				subText.setVisibility(View.GONE);
				titleText.setText("下载中 0%");
				titleParams.rightMargin = Utils.getRealPixel2(20);
				break;
			}
			titleText.setLayoutParams(titleParams);
			subText.setLayoutParams(subParams);
		}
	}
	
	/**
	 * The container holds the cover or the current player. Each overlay is a sibling aligned to
	 * the container's top and bottom, so it covers exactly the media area at whatever height the
	 * current player gives it. This alignment needs the generated container id. Views added later
	 * draw on top, so preview-end is above error, which is above the pay hint and loading.
	 */
	private void initViews(Context context) {
		setBackgroundColor(0xfff8f8f8);
		RelativeLayout.LayoutParams lParams;
		
		lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container = new RelativeLayout(context);
		addView(container, lParams);
		container.setId(Utils.generateViewId());
		// The cover is square: its height is the screen width.
		lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenW());
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(coverImage, lParams);
		
		lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, container.getId());
		loadingContainer = new FrameLayout(context);
		addView(loadingContainer, lParams);
		loadingContainer.setVisibility(View.GONE);
		FrameLayout.LayoutParams flsParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flsParams.gravity = Gravity.CENTER;
		loadingBar = new LoadingBar(context);
		loadingContainer.addView(loadingBar, flsParams);
		
		lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, container.getId());
		payHint = new PayHintView(context);
		addView(payHint, lParams);
		payHint.setState(PayHintView.STATE_NONE);
		
		lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, container.getId());
		errorView = new RetryOrBuyView(context);
		addView(errorView, lParams);
		errorView.setText("网络连接异常，请检查设置");
		errorView.setVisibility(View.GONE);
		errorView.setStyle(2);
		
		lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, container.getId());
		previewEndView = new RetryOrBuyView(context);
		addView(previewEndView, lParams);
		previewEndView.setText("免费预览已经结束，后面还更加精彩哦！");
		previewEndView.setVisibility(View.GONE);
		previewEndView.setStyle(1);
		previewEndView.setRetryButton("重新试看", new OnClickListener() {
			@Override
			public void onClick(View v) {
				previewEndView.setVisibility(View.GONE);
				if(videoPlayer != null)
					videoPlayer.play(true);
				if(audioPlayer != null)
					audioPlayer.play(true);
			}
		});
		previewEndView.setBuyButton("立即购买", new OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();
			}
		});
		
		// Global listener; it stays registered until release() removes it.
		Event.addListener(eventListener );
	}
	
	/**
	 * Shows loading and downloads urls[0] only, so urls must hold at least one entry. On finish it
	 * decrypts the file with the key field's value at that moment and stores the result in
	 * localFiles (null on failure), then posts onDone to the main handler.
	 */
	private void downloadThenRun(final Runnable onDone) {
		loadingContainer.setVisibility(View.VISIBLE);
		loadingBar.setText("努力加载中");
		downloader.dnFile(urls[0], new DnReq.OnDnListener() {
			@Override
			public void onProgress(final String url, final int downloadSize, final int totalSize) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Integer percent; for example, 512 of 2048 bytes gives 512*100/2048 = 25.
						loadingBar.setProgress(downloadSize * 100 / totalSize);
					}
				});
			}
			
			@Override
			public void onFinish(String url, String filePath) {
				// Cleared first so that a failed download or decryption leaves null for onDone to
				// detect.
				localFiles = null;
				if(filePath != null) {
					filePath = decryptFile(filePath, key);
					if(filePath!= null)
						localFiles = new String[]{filePath};
				}
				mainHandler.post(onDone);
			}
		});
	}
	
	/**
	 * Builds a new VideoPlayerView, passes isM3u8End to it, applies any rotation, wires the error
	 * overlay and the fullscreen listener, and then sets the URL. With a positive timeLimit in ms
	 * it shows the preview hint and arms the limit callback that shows previewEndView.
	 */
	private void startVideo(String url, String key, float degree, boolean isM3u8End, int timeLimit) {
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(720));
		videoPlayer = new VideoPlayerView(getContext(), isM3u8End);
		
		if(degree != 0)
			videoPlayer.setVideoRotation(degree);
		container.addView(videoPlayer, lParams);
		videoPlayer.setVideoUrl(url, key);
		videoPlayer.setPlayTimePersistence(playTimePersistence);
		videoPlayer.setOnErrorListener(new IM3u8Player.OnErrorListener() {
			@Override
			public boolean onError(IM3u8Player.IM3u8MediaPlayer player, int error) {
				errorView.setVisibility(View.VISIBLE);
				errorView.setRetryButton("重试", new OnClickListener() {
					@Override
					public void onClick(View v) {
						errorView.setVisibility(View.GONE);
						videoPlayer.retry();
					}
				});
				
				return true;
			}
		});
		videoPlayer.setOnFullScreenClickListener(fullScreenListener);
		if(timeLimit > 0) {
			// Example: 90000 ms rounds to 90 s and becomes "1分30秒"; 45000 ms stays "45s"; 1500 ms
			// rounds to "2s".
			int seconds = Math.round(timeLimit / 1000f);
			String timeTxt = seconds + "s";
			if(seconds / 60 > 0) {
				timeTxt = String.format(Locale.getDefault(), "%d分%d秒", seconds / 60, seconds % 60);
			}
			payHint.setState(PayHintView.STATE_BUY);
			payHint.setHintTexts("免费试看" + timeTxt, "点播全部");
			// Left non-clickable so that taps outside the pill reach the player controls
			// underneath; the locked state in setResource sets it clickable instead.
			payHint.setClickable(false);
			videoPlayer.setTimeLimit(timeLimit, new VideoPlayerView.OnLimitListener() {
				@Override
				public void onLimitReached() {
					previewEndView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	// Downloads the playlist and reports whether it contains the end tag
	private boolean checkPlaylistComplete(String url) {
		// Called on a background thread from setMediaUrl. Any exception leaves the result false.
		boolean isComplete = false;
		int len = 0;
		InputStream is = null;
		byte[] buff =new byte[1024];
		// Only one playlist fetch is tracked; a new check disconnects the previous one, and
		// release() can abort the current one through this field.
		if(currentConnection != null){
			currentConnection.disconnect();
			currentConnection = null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			currentConnection = connection;
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			is = connection.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while (true) {
				len = is.read(buff);
				if(len == -1)
					break;
				else if(len > 0) {
					os.write(buff, 0, len);
				} else 
					Thread.sleep(1);
			}
			byte[] bytes = os.toByteArray();
			os.close();
			// The whole body is decoded with the default charset; only the presence of the end tag
			// matters.
			if(new String(bytes).contains("#EXT-X-ENDLIST"))
				isComplete = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(connection != null) {
			connection.disconnect();
		}
		
		if(is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// Cleared only if no newer check has already replaced the connection.
		if(currentConnection == connection)
			currentConnection = null;
		PLog.out("hwq", "isEnd:" + isComplete);
		return isComplete;
	}
	/**
	 * Written by the playlist thread and read by release() on the main thread.
	 */
	private HttpURLConnection currentConnection = null;
	
	/**
	 * Returns the last type set by a setter, -1 for an unknown resource type string.
	 */
	public int getType() {
		return type;
	}
	
	public void onStart() {
	}
	
	/**
	 * Only the video saves its position here; the audio keeps playing.
	 */
	public void onStop() {
		if(videoPlayer != null) {
			videoPlayer.pause();
			videoPlayer.savePosition();
		}
	}
	
	public void play() {
		if(videoPlayer != null)
			videoPlayer.play();
		if(audioPlayer != null)
			audioPlayer.play();
	}
	
	public void pause() {
		if(videoPlayer != null)
			videoPlayer.pause();
		if(audioPlayer != null)
			audioPlayer.pause();
	}
	
	/**
	 * Saves the play time, releases both players and sets released so that queued playlist results
	 * are dropped. It also unregisters the event listener and aborts any playlist fetch still
	 * running.
	 */
	public void release() {
		if(playTimePersistence != null) {
			playTimePersistence.save();
		}
		if(videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
		if(audioPlayer != null) {
			audioPlayer.release();
		}
		
		released = true;
		Event.removeListener(eventListener );
		if(currentConnection != null) {
			currentConnection.disconnect();
			currentConnection = null;
		}
	}
	
	/**
	 * Only video is seeked; audio ignores this call.
	 */
	public void seekTo(int msec) {
		if(videoPlayer != null)
			videoPlayer.seekTo(msec);
	}
	
	public void stop() {
		if(videoPlayer != null)
			videoPlayer.stop();
		
		if(audioPlayer != null)
			audioPlayer.stop();
	}
	
	/**
	 * Needs a current video player.
	 */
	public void setFullScreen(boolean b){
		videoPlayer.setFullScreen(b);
	}
	
	public void setMediaFile(String[] files, int type) {
		setMediaFile(files, type, null);
	}
	
	/**
	 * Local-file path: it tears down old players and builds the one for type from files[0], while
	 * images take the whole array. It sets no time limit, pay state or download. For audio, a
	 * non-null key first goes through decryptFile.
	 */
	public void setMediaFile(String[] files, int type, String key) {
		this.type = type;
		this.localFiles = files;
		container.removeAllViews();
		if(videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
		}
		if(audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		coverImage.setVisibility(View.GONE);
		audioPlayer = null;
		videoPlayer = null;
		imagePlayer = null;
		filePlayer = null;
		payHint.updateBottomMargin(type);
		if(type == TYPE_VIDEO) {
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(flsParams);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(720));
			videoPlayer = new VideoPlayerView(getContext(), false);
			container.addView(videoPlayer, lParams);
			videoPlayer.setVideoPath(files[0]);
		} else if(type == TYPE_AUDIO) {
			// For audio the loading bar sits horizontally centred, 140 scaled px from the top,
			// instead of in the middle of the media area.
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER_HORIZONTAL;
			flsParams.topMargin = Utils.getRealPixel2(140);
			loadingBar.setLayoutParams(flsParams);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(410));
			audioPlayer = new AudioPlayerView(getContext());
			container.addView(audioPlayer, lParams);
			String filePath = files[0];
			if(key != null) {
				filePath = decryptFile(filePath, key);
			}
			audioPlayer.setAudioFile(filePath, false);
		} else if(type == TYPE_IMAGE) {
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(flsParams);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(720));
			imagePlayer = new ImagePlayerView(getContext());
			container.addView(imagePlayer, lParams);
			imagePlayer.setImages(files, null);
		} else if(type == TYPE_FILE) {
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(flsParams);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(390));
			filePlayer = new FilePlayerView(getContext());
			container.addView(filePlayer, lParams);
			filePlayer.setFile(files[0]);
		}
	}
	
	public void setMediaUrl(String[] urls, String key, int type) {
		setMediaUrl(urls, key, type, 0);
	}
	
	/**
	 * Main entry for remote or resource content. For video it reads the rotation, checks playlists
	 * on a background thread and then starts the player. Audio is played from a local file when
	 * upload info is set, and otherwise downloaded first. Images get all URLs and the key, and
	 * files get urls[0] with the detail's size. A timeLimit above 0 limits video and audio to a
	 * preview.
	 */
	public void setMediaUrl(String[] urls, String key, int type, final int timeLimit) {
		// Captured so that asynchronous playlist results can tell whether a newer call has
		// replaced this one.
		final int requestId = ++videoRequestId;
		this.urls = urls;
		this.key = key;
		this.type = type;
		if(videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
		}
		if(audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		
		payHint.updateBottomMargin(type);
		coverImage.setImageBitmap(null);
		coverImage.setVisibility(View.GONE);
		audioPlayer = null;
		videoPlayer = null;
		imagePlayer = null;
		filePlayer = null;
		container.removeAllViews();
		if(type == TYPE_VIDEO) {
			previewEndView.setButtonText("重新试看", "立即购买");
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(flsParams);
			String videoUrl = urls != null && urls.length > 0 ? urls[0] : null;
			boolean isM3u8 = false;
			int rotate = 0;
			if(videoUrl != null) {
				// Reads a rotate=N query value. For example, "rotate=90&w=1" gives 90, "rotate=45"
				// falls back to 0 because it is not a multiple of 90, and non-numeric text keeps
				// 0.
				int start = videoUrl.indexOf("rotate=");
				if(start != -1) {
					start += "rotate=".length();
					int end = videoUrl.indexOf("&", start);
					if(end == -1)
						end = videoUrl.length();
					String rotatedString = videoUrl.substring(start, end);
					try {
						rotate = Integer.parseInt(rotatedString);
						if(rotate % 90 != 0)
							rotate = 0;
					} catch (Exception e) {
					}
				}
				isM3u8 = videoUrl.toLowerCase(Locale.getDefault()).contains(".m3u8");
			}
			// Without a URL there is nothing to play, and the media area stays empty.
			if(videoUrl == null)
				return;
			if(!videoUrl.startsWith("http")) {
				videoUrl = "file://" + videoUrl;
				isM3u8 = videoUrl.toLowerCase(Locale.getDefault()).contains("m3u8");
			}
			if(!isM3u8) {
				// Non-playlist sources skip the background check and are passed as ended.
				startVideo(videoUrl, key, rotate, true, timeLimit);
			} else {
				loadingContainer.setVisibility(VISIBLE);
				loadingBar.setText("努力加载中");
				final String videoUrl1 = videoUrl;
				final int rotate1 = rotate;
				Runnable task = new Runnable() {
					@Override
					public void run() {
						final boolean isM3u8End = checkPlaylistComplete(videoUrl1);
						// Skips posting once released; the posted runnable checks again because
						// release or a newer setMediaUrl can happen while it waits in the queue.
						if(!released) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if(released || requestId != videoRequestId)
										return;
									loadingContainer.setVisibility(View.GONE);
									startVideo(videoUrl1, key, rotate1, isM3u8End, timeLimit);
								}
							});
						}
					}
				};
				new Thread(task).start();
			}
		} else if(type == TYPE_AUDIO) {
			previewEndView.setButtonText("重新试听", "立即购买");
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER_HORIZONTAL;
			flsParams.topMargin = Utils.getRealPixel2(140);
			loadingBar.setLayoutParams(flsParams);
			
			int height = Utils.getRealPixel2(470);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			Context context = getContext();
			audioPlayer = new AudioPlayerView(context);
			audioPlayer.setOnBtnClickListener(btnClickListener);
			audioPlayer.setPlayTimePersistence(playTimePersistence);
			container.addView(audioPlayer, lParams);
			
			if(timeLimit > 0) {
				int seconds = Math.round(timeLimit / 1000f);
				String timeTxt = seconds + "s";
				if(seconds / 60 > 0) {
					timeTxt = String.format(Locale.getDefault(), "%d分%d秒", seconds / 60, seconds % 60);
				}
				payHint.setState(PayHintView.STATE_BUY);
				payHint.setHintTexts("免费试听" + timeTxt, "点播全部");
				payHint.setClickable(false);
				audioPlayer.setTimeLimit(timeLimit, new AudioPlayerView.OnLimitListener() {
					@Override
					public void onLimitReached() {
						previewEndView.setVisibility(View.VISIBLE);
					}
				});
			}
			// With upload info set, urls[0] is read directly as a file path, decrypted first if a
			// key is present, and no download happens.
			if(resourceInfo != null) {
				String file = urls[0];
				if(key != null)
					file = decryptFile(file, key);
				audioPlayer.setAudioFile(file, autoPlay);
				autoPlay = true;
				int percent = 0;
				if(playTimePersistence != null)
					percent = PlayerTimeRecoder.getPercent(playTimePersistence.getKey());
				// A saved percent of 99 or more counts as finished, so playback starts from the
				// beginning instead.
				if(readPersistence && percent > 0 && percent < 99) {
					audioPlayer.seekTo((int) PlayerTimeRecoder.getTime(playTimePersistence.getKey()));
					String text = String.format(Locale.getDefault(), "上次播放了%d%%,将继续播放", percent);
					Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			} else {
				// Runs after the download. For detail resources, playback starts on its own only
				// when the resource is bought or free, and then only if autoPlay allows it; an
				// unbought preview loads paused and never resumes a saved position.
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						loadingContainer.setVisibility(View.GONE);
						if(localFiles != null && localFiles.length > 0) {
							int percent = 0;
							boolean auth = true;
							if(resourceDetail != null) {
								auth = resourceDetail.isBuy() || resourceDetail.isFree();
							}
							if(auth) {
								auth = autoPlay;
								autoPlay = true;
							}
							audioPlayer.setAudioFile(localFiles[0], auth);
							if(playTimePersistence != null)
								percent = PlayerTimeRecoder.getPercent(playTimePersistence.getKey());
							if(auth && readPersistence && percent > 0 && percent < 99) {
								audioPlayer.seekTo((int) PlayerTimeRecoder.getTime(playTimePersistence.getKey()));
								String text = String.format(Locale.getDefault(), "上次播放了%d%%,将继续播放", percent);
								Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							// The download or the decryption failed: the error overlay's retry
							// runs the same download and continuation again.
							errorView.setVisibility(View.VISIBLE);
							errorView.setRetryButton("重试", new OnClickListener() {
								@Override
								public void onClick(View v) {
									errorView.setVisibility(View.GONE);
									downloadThenRun(pendingRunnable);
								}
							});
						}
					}
				};
				
				downloadThenRun(pendingRunnable);
			}
		} else if(type == TYPE_IMAGE) {
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(flsParams);
			int height = Utils.getRealPixel2(720);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			Context context = getContext();
			imagePlayer = new ImagePlayerView(context);
			container.addView(imagePlayer, lParams);
			imagePlayer.setImages(urls, key);
		} else if(type == TYPE_FILE) {
			FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
			flsParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(flsParams);
			int height = Utils.getRealPixel2(390);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			Context context = getContext();
			filePlayer = new FilePlayerView(context);
			container.addView(filePlayer, lParams);
			filePlayer.hideName();	
			// The size text comes from the detail resource, or is empty when none is set.
			filePlayer.setUrl(urls[0], resourceDetail != null ? resourceDetail.file_size : "");
		}
	}
	
	/**
	 * Stored so that audio players created later by setMediaUrl get the listener too.
	 */
	public void setOnBtnClickListener(OnBtnClickListener listener) {
		btnClickListener = listener;
		if(audioPlayer != null)
			audioPlayer.setOnBtnClickListener(listener);
	}
	
	/**
	 * Stored for video players created later in startVideo; setMediaFile does not pass it on.
	 */
	public void setOnFullScreenClickListener(VideoPlayerView.OnFullScreenClickListener fullScreenListener) {
		this.fullScreenListener = fullScreenListener;
		if(videoPlayer != null)
			videoPlayer.setOnFullScreenClickListener(fullScreenListener);
	}
	
	public void setPayListener(OnPayListener listener) {
		payListener = listener;
	}
	
	/**
	 * Affects only the current player; the next player built is 720 scaled px high again.
	 */
	public void setVideoHeight(int height) {
		if(videoPlayer != null) {
			ViewGroup.LayoutParams lParams = videoPlayer.getLayoutParams();
			lParams.height = height;
			videoPlayer.setLayoutParams(lParams);
		}
	}
	
	public static interface OnBtnClickListener{
		public void onPrev();
		public void onNext();
		public boolean onPlayPause();
		public void onPlayList();
		public void onPause();
		public void onDownload();
	}
	
	public static interface OnPayListener {
		public void onPaid(String orderId);
	}
	
	/**
	 * Does nothing unless payUrl is set. A logged-out user is sent to login. The resource's owner
	 * gets a toast and is treated as having bought it without any request; anyone else goes
	 * through startPurchase. This requires resourceDetail.user to be set.
	 */
	public void buy() {
		if(payUrl!=null){
			if(!Configure.isLogin()){
				Main.getInstance().openLoginPage();
				return;
			}
			if(resourceDetail!=null){
				//自己的私货不需要购买
				if(!resourceDetail.user.user_id.equals(Configure.getLoginUid())) {
					startPurchase();
				} else {
					Toast toast = Toast.makeText(getContext(), "自己的私货可直接查看", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					onPurchaseDone(null);
				}
			}
		}
	}
	
	/**
	 * Called after a successful buy, the owner path or a PAY_FINISH event, where orderId is null
	 * for the last two. It lifts the limit on the existing player, or rebuilds through
	 * applyCurrentResource when only a cover is shown, and then notifies payListener. This
	 * requires resourceDetail to be set.
	 */
	private void onPurchaseDone(String orderId) {
		previewEndView.setVisibility(View.GONE);
		if(resourceDetail.resource_type.equals("file")) {
			payHint.setState(PayHintView.STATE_DOWNLOAD);
		} else {
			payHint.setState(PayHintView.STATE_NONE);
		}
		
		if(videoPlayer != null)
			videoPlayer.setTimeLimit(0, null);
		else if (audioPlayer != null) 
			audioPlayer.setTimeLimit(0, null);
		else 
			applyCurrentResource();
		
		if(payListener != null)
			payListener.onPaid(orderId);
	}
	
	/**
	 * Hides the hint and shows loading; payResultListener handles the asynchronous reply.
	 */
	private void startPurchase() {
		if(resourceDetail != null) {
			payHint.setState(PayHintView.STATE_NONE);
			loadingContainer.setVisibility(View.VISIBLE);
			loadingBar.setText("正在购买私货...");
			RequestUtils.buyResource(resourceDetail.resource_id, resourceDetail.snapshot_id, payResultListener);
		}
	}
	
	/**
	 * Result "1" means bought. Result "2" restores the buy hint and opens payUrl. Any other result
	 * restores the buy hint and shows the server's message, and null data means the request
	 * failed. Cached results reach handleResult, which does nothing.
	 */
	private OnResponseListener<PayResultData> payResultListener = new OnResponseListener<PayResultData>() {

		@Override
		public void onResponse(PayResultData data, String error, int errType) {
			loadingContainer.setVisibility(View.GONE);
			if(data != null) {
				if(data.result.equals("1")) {
					onPurchaseDone(data.order_id);
					if(!TextUtils.isEmpty(data.message)) {
						Toast toast = Toast.makeText(getContext(), data.message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else if(data.result.equals("2")){
					payHint.setState(PayHintView.STATE_BUY);
					Main.getInstance().openLink(payUrl);
				} else {
					payHint.setState(PayHintView.STATE_BUY);
					if(!TextUtils.isEmpty(data.message)) {
						Toast toast = Toast.makeText(getContext(), data.message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			} else {
				payHint.setState(PayHintView.STATE_BUY);
				Toast toast = Toast.makeText(getContext(), "购买失败，请检查网络设置", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
		}
		
		@Override
		public void onCacheCallback(PayResultData data) {
			handleResult(data);
		}
		
		private void handleResult(PayResultData data){
			
		}
	};

	public void setPayUrl(String payUrl1) {
		this.payUrl=payUrl1;
	}
	
	public boolean isAudioPlaying(){
		if(audioPlayer!=null)
			return audioPlayer.isPlaying();
		else
			return false;
	}
	
	/**
	 * Keys saved play time by the first URL and drops upload info that belongs to a different
	 * resource id. A price above 0 with no preview on an unbought resource gives the locked state:
	 * a clickable buy pill that blocks taps underneath and has texts chosen by type. Other
	 * resources clear the hint, or show download for files, and load the content. Example: price
	 * "5" with empty preview_end is locked, while price "5" with preview_end "60000" loads a 60 s
	 * preview.
	 */
	public void setResource(ResourceDetailData resource) {
		
		if(resource!=null && resource.resource_urls!=null && resource.resource_urls.size()>0){
			playTimePersistence = new PlayTimePersistence(resource.resource_urls.get(0));
		}
		if(resourceInfo != null && !resource.resource_id.equals(resourceInfo.resourceId))
			resourceInfo = null;
		this.resourceDetail = resource;
		int limit = 0;
		float price = 0;
		try {
			if(!TextUtils.isEmpty(resource.preview_end))
				limit = Integer.parseInt(resource.preview_end);
			if(!TextUtils.isEmpty(resource.price))
				price = Float.parseFloat(resource.price);
		} catch (Exception e) {
		}
		if(price == 0)
			limit = 0;
		int type = -1;
		if(resource.resource_type != null) {
			if(resource.resource_type.equals("video"))
				type = TYPE_VIDEO;
			else if(resource.resource_type.equals("image"))
				type = TYPE_IMAGE;
			else if(resource.resource_type.equals("voice"))
				type = TYPE_AUDIO;
			else if(resource.resource_type.equals("file"))
				type = TYPE_FILE;
		}
		this.type = type;
		if(price > 0 && limit == 0 && !resource.isBuy()) {
			payHint.setState(PayHintView.STATE_BUY);
			if(resource.resource_type.equals("file")) {
				payHint.setHintTexts("购买即可下载", "立即购买");
			} else if(resource.resource_type.equals("voice") || resource.resource_type.equals("video")) {
				payHint.setHintTexts("购买即可播放", "立即购买");
			} else if(resource.resource_type.equals("image")) {
				int nums = resource.resource_urls != null ? resource.resource_urls.size() : 0;
				payHint.setHintTexts("共" + nums + "张图片", "购买可见");
			} else {
				payHint.setHintTexts("该私货需付费查看", "立即购买");
			}
			payHint.setClickable(true);
			payHint.hideLock();
			// When upload info for the same id is still set, the content it loaded is kept and
			// only the hint changes.
			if(resourceInfo == null) {
				// Voice and file still load their players while locked; unbought voice then loads
				// paused because pendingRunnable denies auto-play.
				if(resource.resource_type.equals("voice")||resource.resource_type.equals("file")) {
					applyCurrentResource();
					coverImage.setVisibility(View.GONE);
				} else {
					coverImage.setVisibility(View.VISIBLE);
					container.removeAllViews();
					container.addView(coverImage);
					payHint.updateBottomMargin(type);
					FrameLayout.LayoutParams flsParams =  (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
					flsParams.gravity = Gravity.CENTER;
					loadingBar.setLayoutParams(flsParams);
					if(!TextUtils.isEmpty(resource.image)) {
						pendingRunnable = new Runnable() {
							@Override
							public void run() {
								loadingContainer.setVisibility(View.GONE);
								// Null means the cover download failed, which leads to the error
								// overlay with retry.
								if(localFiles != null) {
									payHint.setState(PayHintView.STATE_BUY);
									payHint.showLock();
									coverImage.setVisibility(View.VISIBLE);
									coverImage.setImageURI(Uri.parse(localFiles[0]));
								} else {
									payHint.setState(PayHintView.STATE_NONE);
									errorView.setVisibility(View.VISIBLE);
									errorView.setRetryButton("重试", new OnClickListener() {
										@Override
										public void onClick(View v) {
											errorView.setVisibility(View.GONE);
											downloadThenRun(pendingRunnable);
										}
									});
								}
							}
						};
						// Points the download at the cover image without a key; the next
						// setMediaUrl sets urls and key again.
						urls = new String[]{resource.image};
						key = null;
						downloadThenRun(pendingRunnable);
					}
				}
			}
		} else {
			if(resource.resource_type.equals("file")) {
				payHint.setState(PayHintView.STATE_DOWNLOAD);
			} else {
				payHint.setState(PayHintView.STATE_NONE);
			}
			if(resourceInfo == null) {
				applyCurrentResource();
				coverImage.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * When set, it takes precedence in applyCurrentResource and makes the audio branch of
	 * setMediaUrl read files directly.
	 */
	private ResourceInfo resourceInfo;
	/**
	 * Clears the detail, so buy and PAY_FINISH have no effect afterwards. info and its
	 * resourceType must not be null. Play time is keyed by resourceUrls, while playback uses
	 * resourceFiles through applyCurrentResource.
	 */
	public void setResource(ResourceInfo info) {
		this.resourceInfo = info;
		resourceDetail=null;
		
		if(info!=null && info.resourceUrls!=null && info.resourceUrls.size()>0){
			playTimePersistence = new PlayTimePersistence(info.resourceUrls.get(0));
		}
		int type = -1;
		if(info.resourceType != null) {
			if(info.resourceType.equals("video"))
				type = TYPE_VIDEO;
			else if(info.resourceType.equals("image"))
				type = TYPE_IMAGE;
			else if(info.resourceType.equals("voice"))
				type = TYPE_AUDIO;
			else if(info.resourceType.equals("file"))
				type = TYPE_FILE;
		}
		this.type = type;
	
		if(info.resourceType.equals("file")){
			payHint.setState(PayHintView.STATE_DOWNLOADED);
		}
		applyCurrentResource();
		coverImage.setVisibility(View.GONE);
			
	}
	/**
	 * Checked only when audio is loaded through setMediaUrl.
	 */
	public void setReadPersistence(boolean b) {
		readPersistence=b;
	}
	
	/**
	 * Applies to the next audio load only; that load resets the flag to true.
	 */
	public void setPlaying(boolean b){
		autoPlay=b;
	}
}
