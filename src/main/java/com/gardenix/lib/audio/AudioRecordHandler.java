/*
 * Records 16-bit mono PCM from the microphone on whatever thread runs it: a 44-byte WAV header,
 * then the samples, then the header again with the real data size. The caller starts the thread
 * and then sets recording to true. The wait gives up after one second, and if recording is still
 * false then, an empty WAV file is written and reported. Each block goes first to the record
 * listener with its peak, then to the file, then to the write listener, all on the recording
 * thread. The finally block releases the recorder, closes the file and calls onClose.
 */
package com.gardenix.lib.audio;

import java.io.RandomAccessFile;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone (8 kHz, mono, 16 bit) into dstFile while recording is set, at most
 * maxTime ms. The native Speex encoder is not available, so the file is a WAV file, which
 * SpeexPlayer plays through MediaPlayer. The bytes go to the WriteListener as they are written;
 * the TaskCallback runs when the file is complete.
 */
public class AudioRecordHandler implements Runnable {
	public interface OnRecordListener {
		public void onAmplitudeChanged(int amplitude, short[] buf, int readSize);
		/**
		 * The recording reached maxTime and ends.
		 */
		public void onTimeout();
	}

	private static final int SAMPLE_RATE = 8000;

	private String dstFile;
	private TaskCallback callback;
	private volatile boolean recording;
	private int maxTime = 60 * 1000;
	private long recordTime;
	private WriteListener writeListener;
	private OnRecordListener recordListener;

	public AudioRecordHandler(String dstFile, TaskCallback callback) {
		this.dstFile = dstFile;
		this.callback = callback;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setWriteListener(WriteListener listener) {
		writeListener = listener;
	}

	public void setRecordListener(OnRecordListener listener) {
		recordListener = listener;
	}

	@Override
	public void run() {
		// setRecording(true) follows the start of this thread.
		long wait = System.currentTimeMillis();
		// Polls in 10 ms steps for up to one second; an interrupt here returns before anything is
		// opened, so no listener or callback runs.
		while(!recording && System.currentTimeMillis() - wait < 1000) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		// getMinBufferSize returns a negative error code for an unsupported format; the max keeps
		// the size positive. 1600 bytes is 100 ms of 16-bit mono at 8 kHz.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
		AudioRecord record = null;
		RandomAccessFile out = null;
		boolean complete = false;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			out = new RandomAccessFile(dstFile, "rw");
			// Truncates an older file so no bytes from a longer earlier recording remain.
			out.setLength(0);
			// Placeholder with a data size of 0; listeners only ever see this version, not the
			// final header.
			byte[] header = wavHeader(0);
			out.write(header);
			if(writeListener != null) {
				writeListener.onStart();
				writeListener.onWrite(header);
			}
			record.startRecording();
			// 160 samples is 20 ms at 8 kHz, so 320 bytes per block.
			short[] samples = new short[160];
			byte[] bytes = new byte[samples.length * 2];
			int dataLength = 0;
			long start = System.currentTimeMillis();
			while(recording) {
				recordTime = System.currentTimeMillis() - start;
				// onTimeout fires only here, not when recording is cleared from outside.
				if(recordTime >= maxTime) {
					if(recordListener != null) recordListener.onTimeout();
					break;
				}
				int n = record.read(samples, 0, samples.length);
				// A zero or negative count, which is an error code from read, writes nothing; the
				// loop then checks the flag and the time again.
				if(n <= 0) continue;
				int amplitude = 0;
				for(int i = 0; i < n; i++) {
					amplitude = Math.max(amplitude, Math.abs(samples[i]));
					// WAV samples are little-endian, low byte first: -2 (0xFFFE) becomes 0xFE,
					// 0xFF.
					bytes[i * 2] = (byte)samples[i];
					bytes[i * 2 + 1] = (byte)(samples[i] >> 8);
				}
				if(recordListener != null) recordListener.onAmplitudeChanged(amplitude, samples, n);
				out.write(bytes, 0, n * 2);
				dataLength += n * 2;
				if(writeListener != null) writeListener.onWrite(bytes, 0, n * 2);
			}
			// Overwrites the placeholder at offset 0 with the counted length.
			out.seek(0);
			out.write(wavHeader(dataLength));
			complete = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared here so isRecording reads false after a timeout or an error too.
			recording = false;
			if(record != null) {
				try {
					record.stop();
				} catch (Exception e) {
				}
				record.release();
			}
			try {
				if(out != null) out.close();
			} catch (Exception e) {
			}
			if(writeListener != null) writeListener.onClose();
			// complete is set only after the final header is written, so if an exception occurs,
			// the partial file is never reported.
			if(callback != null && complete) callback.callback(dstFile);
		}
	}

	private static byte[] wavHeader(int dataLength) {
		byte[] h = new byte[44];
		putString(h, 0, "RIFF");
		// The RIFF size is the file length minus 8. One second of audio is 16000 data bytes,
		// giving 16036.
		putInt(h, 4, 36 + dataLength);
		putString(h, 8, "WAVEfmt ");
		putInt(h, 16, 16);
		h[20] = 1;
		h[22] = 1;
		putInt(h, 24, SAMPLE_RATE);
		// Byte rate is 8000 samples times 2 bytes, which is 16000. Block align at 32 is 2 and bits
		// per sample at 34 is 16. The high bytes of these 2-byte fields stay 0.
		putInt(h, 28, SAMPLE_RATE * 2);
		h[32] = 2;
		h[34] = 16;
		putString(h, 36, "data");
		putInt(h, 40, dataLength);
		return h;
	}

	private static void putString(byte[] b, int offset, String s) {
		for(int i = 0; i < s.length(); i++) b[offset + i] = (byte)s.charAt(i);
	}

	private static void putInt(byte[] b, int offset, int v) {
		b[offset] = (byte)v;
		b[offset + 1] = (byte)(v >> 8);
		b[offset + 2] = (byte)(v >> 16);
		b[offset + 3] = (byte)(v >> 24);
	}
}
