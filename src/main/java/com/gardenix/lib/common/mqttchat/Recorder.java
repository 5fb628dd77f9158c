/*
 * Records audio through AudioRecordHandler on a worker thread, while the calling thread blocks in
 * recordAndSend until the recording ends. Each recorded chunk is written and flushed to an
 * optional output stream as it arrives, and a start callback runs once on the first chunk. stop
 * and cancel end the recording from another thread. The shared lock and the completed flag carry
 * the end signal back to the blocked caller.
 */
package com.gardenix.lib.common.mqttchat;

import com.gardenix.lib.audio.AudioRecordHandler;
import com.gardenix.lib.audio.TaskCallback;
import com.gardenix.lib.audio.WriteListener;
import com.gardenix.lib.utils.PLog;

import java.io.IOException;
import java.io.OutputStream;

public class Recorder {
	/**
	 * Monitor guarding completed. notifyComplete sets the flag and wakes the waiter in
	 * recordAndSend.
	 */
	private Object lock = new Object();
	private AudioRecordHandler recorder = null;
	private boolean canceled = false;
	/**
	 * Set by stop. If stop runs before recordAndSend, the next recordAndSend returns at once and
	 * clears the flag.
	 */
	private boolean stopped = false;
	private AudioRecordHandler.OnRecordListener recordListener;
	private MQTTChatMsg sendingMessage = null;
	private Runnable startCallback = null;
	private boolean started = false;
	private boolean completed = false;
	
	/**
	 * Called from both the handler's TaskCallback and onClose. Whichever comes first releases the
	 * waiting caller; a second call only sets the flag again.
	 */
	private void notifyComplete() {
		PLog.out("onComplete");
		synchronized (lock) {
			completed = true;
			lock.notifyAll();
		}
	}

	/**
	 * canceled is set before stopping, so code that reacts to the stop can already see it through
	 * isCanceled.
	 */
	public void cancel() {
		canceled = true;
		stop();
	}
	
	/**
	 * Integer division by 1000 truncates; a record time of 2500 gives 2.
	 */
	public int getDuration() {
		if (recorder != null)
			return (int)recorder.getRecordTime()/1000;
		return 0;
	}
	
	public int getMaxTime() {
		if (recorder != null) {
			return recorder.getMaxTime();
		}
		return 0;
	}
	
	public int getRecordTime() {
		if (recorder != null) {
			return (int)recorder.getRecordTime();
		}
		return 0;
	}
	
	public MQTTChatMsg getSendingMessage() {
		return sendingMessage;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public boolean isRecording() {
		if (recorder != null) {
			return recorder.isRecording();
		} else {
			return false;
		}
	}
	
	public void setSendingMessage(MQTTChatMsg sendingMessage) {
		this.sendingMessage = sendingMessage;
	}
	
	/**
	 * Returns only after notifyComplete or an interrupt. The stream is taken from stream[0] on
	 * every chunk, so the caller can set it while recording runs. A null or empty array, or a null
	 * element, just skips writing.
	 */
	public void recordAndSend(final OutputStream[] stream, String dstFile, final Runnable startCallback) {
		if (stopped) {
			stopped = false;
			return;
		}
		this.startCallback = startCallback;
		PLog.out("start record");
		canceled = false;
		// Reset on each call, so the start callback and the completion wait apply to this
		// recording only.
		started = false;
		completed = false;
		recorder = new AudioRecordHandler(dstFile, new TaskCallback() {
			@Override
			public void callback(Object response_info) {
				notifyComplete();
			}
		});
		recorder.setRecordListener(recordListener);
		recorder.setMaxTime(60 * 1000);
		recorder.setWriteListener(new WriteListener() {
			
			@Override
			public void onWrite(byte[] readData) {
				// The first chunk runs startCallback once and then clears it, so later chunks skip
				// it.
				if (!started) {
					started = true;
					if (Recorder.this.startCallback != null) {
						Recorder.this.startCallback.run();
						Recorder.this.startCallback = null;
					}
				}
				try {
					// Each chunk is flushed right after being written, so it is passed on at once.
					// An IOException is printed and recording continues.
					if (stream != null && stream.length > 0 && stream[0] != null) {
						stream[0].write(readData);
						stream[0].flush();
					}
					PLog.out("write");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onWrite(byte[] readData, int offsetInBytes, int sizeInBytes) {
				if (!started) {
					started = true;
					if (Recorder.this.startCallback != null) {
						Recorder.this.startCallback.run();
						Recorder.this.startCallback = null;
					}
				}
				try {
					if (stream != null && stream.length > 0 && stream[0] != null) {
						stream[0].write(readData, offsetInBytes, sizeInBytes);
						stream[0].flush();
					}
					PLog.out("write");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
			
			}
			
			@Override
			public void onClose() {
				notifyComplete();
			}
		});
		
		// The handler runs on its own thread while this thread waits below for completion.
		new Thread(recorder).start();
		recorder.setRecording(true);
		// Block until the recording completes or is closed
		synchronized (lock) {
			// The loop rechecks completed after every wakeup. An interrupt ends the wait early,
			// and the method then returns as if the recording had completed.
			try {
				while (!completed) {
					lock.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		PLog.out("end record");
		// Clears a stop issued during this recording, so it does not make the next call return
		// early.
		stopped = false;

	}
	
	public void setOnRecordListener(AudioRecordHandler.OnRecordListener listener) {
		recordListener = listener;
		if (recorder != null) {
			recorder.setRecordListener(recordListener);
		}
	}
	
	/**
	 * Only switches recording off; the release of recordAndSend comes later through
	 * notifyComplete. When no recorder exists yet, the flag alone makes the next recordAndSend
	 * return immediately.
	 */
	public void stop() {
		stopped = true;
		if (recorder != null)
			recorder.setRecording(false);
	}
}
