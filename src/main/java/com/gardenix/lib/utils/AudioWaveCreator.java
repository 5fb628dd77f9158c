/*
 * Turns an audio file into a coarse amplitude envelope: an int array where each slot written holds
 * the peak level over an equal share of a time range, scaled so a full-scale signal gives 50. Ogg
 * Speex files are walked page by page by hand and decoded one 160-sample frame at a time through
 * the instance from Speex.getInstance(). Any other file goes through Android's MediaExtractor and
 * MediaCodec, and the peaks are taken from one byte per decoded PCM frame. The static methods do a
 * whole pass on their own and release what they open. An instance instead keeps the extractor,
 * decoder, duration and read position between calls: setAudioFile, then start, then repeated
 * nextWave or createWave calls, with seekTo queuing a jump that the next call applies and release
 * closing the codec objects.
 */
package com.gardenix.lib.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.gardenix.audio.Speex;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class AudioWaveCreator {

	/**
	 * Opened by start or lazily by createWave(int, int, int) and kept open across calls; left null
	 * in Speex mode. release closes it.
	 */
	private MediaExtractor extractor;
	private String path;
	private MediaCodec decoder;
	/**
	 * Length of the file in ms, taken from the Speex frame count or from the track format's
	 * microsecond duration divided by 1000.
	 */
	private long duration;
	/**
	 * Fetched once after the decoder starts; the output array is refreshed when the decoder
	 * reports INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private int sampleRate;
	private int channelCount;
	/**
	 * Set by seekTo together with seekTime (ms) and cleared by the next createWave(int[]) or
	 * nextWave once it applies the jump.
	 */
	private boolean seekPending = false;
	/**
	 * Set once input has run out or the last Speex chunk is read; createWave(int[]) and nextWave
	 * then refuse to run until start clears it.
	 */
	private boolean finished = false;
	private long seekTime = 0;
	/**
	 * Read position in ms, only kept up to date in Speex mode.
	 */
	private long position;
	private boolean speexMode = false;
	
	/**
	 * Reads four bytes at offset as a little-endian int, lowest byte first. The top byte needs no
	 * mask because shifting it by 24 pushes its sign-extended bits out of the int.
	 */
	private static int readLeInt(byte[] buffer, int offset) {
		int i = 0;
		i |= (buffer[offset] & 0xff);
		i |= (buffer[offset + 1] & 0xff) << 8;
		i |= (buffer[offset + 2] & 0xff) << 16;
		i |= buffer[offset + 3] << 24;
		return i;
	}
	
	private static long readLeLong(byte[] buffer, int offset) {
		long l = 0;
		l |= buffer[offset] & 0xff;
		l |= (buffer[offset + 1] & 0xff) << 8;
		l |= (buffer[offset + 2] & 0xff) << 16;
		l |= (buffer[offset + 3] & 0xff) << 24;
		l |= (buffer[offset + 4] & 0xff) << 32;
		l |= (buffer[offset + 5] & 0xff) << 40;
		l |= (buffer[offset + 6] & 0xff) << 48;
		l |= (buffer[offset + 7] & 0xff) << 56;
		return l;
	}
	
	/**
	 * True only for an 80-byte packet that starts with the eight characters "Speex" plus three
	 * spaces, the form of a Speex stream header packet.
	 */
	private static boolean isSpeexHeader(byte[] buffer, int offset, int lenth) {
		if (lenth != 80) {
			return false;
		}
		String desc = new String(buffer, offset, 8);
		return "Speex   ".equals(desc);
	}
	
	/**
	 * Returns the little-endian int at offset 36 of a Speex header packet, the stream's sample
	 * rate in Hz, or 0 for any other packet; callers treat 0 as header not found yet.
	 */
	private static int readSpeexRate(byte[] buffer, int offset, int lenth) {
		if (lenth != 80) {
			return 0;
		}
		String desc = new String(buffer, offset, 8);
		if ("Speex   ".equals(desc)) {
			return readLeInt(buffer, offset + 36);
		}
		return 0;
	}
	
	/**
	 * Returns the length in ms of an Ogg Speex file, or 0 when the first page lacks the Ogg
	 * capture pattern or no Speex header packet is found. It reads every page to the end and
	 * counts audio segments after the two header pages. I/O errors other than end of file, such as
	 * a missing file, escape unchecked through sneakyThrow, so callers must catch Exception.
	 */
	public static long getSpeexDuration(String path) {
		try {
			byte[] header = new byte[2048];
			byte[] data = new byte[1024 * 64];
			RandomAccessFile in = new RandomAccessFile(path, "r");
			long samples = 0;
			int rate = 0;
			int framesize = 160;
			int headers = 0;
			while (true) {
				try {
					// Hitting end of file here or anywhere inside a page throws EOFException,
					// which is the normal way this loop ends.
					in.readFully(header, 0, 27);
					// clear the page checksum
					header[22] = 0;
					header[23] = 0;
					header[24] = 0;
					header[25] = 0;
					String capturePattern = new String(header, 0, 4);
					if (!"OggS".equals(capturePattern)) {
						System.err.println("missing ogg id!");
						in.close();
						return 0;
					}
					// Byte 26 is the number of lacing values; the segment table that follows has
					// one length byte (0 to 255) per segment, and the segment bodies follow it in
					// the file.
					int segments = header[26] & 0xFF;
					in.readFully(header, 27, segments);
					// Entering the third page drops the one frame counted for the header, so only
					// segments from the third page on are counted.
					if (headers == 2) {
						// reset
						samples = 0;
					}
					for (int i = 0; i < segments; i++) {
						int len = header[i + 27] & 0xff;
						// On the first two pages segments are read until a rate is found and
						// skipped after that; the rate comes from the first segment that is an
						// 80-byte Speex header.
						if (headers < 2) {
							if (rate == 0) {
								in.readFully(data, 0, len);
								if (samples == 0) {
									rate = readSpeexRate(data, 0, len);
									if (rate > 0) {
										// frame count of header
										samples += 1;
									} else {
										// reset
										samples = 0;
									}
								}
							} else {
								in.skipBytes(len);
							}
						} else {
							in.skipBytes(len);
							// Each segment after the header pages counts as one 160-sample frame,
							// whatever its length.
							samples += 1;
						}
					}
				} catch (EOFException e) {
					in.close();
					if (rate == 0) {
						return 0;
					}
					// Frames times 160 samples, turned into ms with the rate: 500 frames at 8000
					// Hz give 500 * 160 * 1000 / 8000 = 10000 ms. samples is a long, so the
					// product does not overflow.
					return samples * framesize * 1000 / rate;
				}
				headers++;
			}
		} catch (Throwable e) {
			// The original throwable is rethrown as itself, so an IOException reaches callers
			// unwrapped even though none is declared.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Fills the caller's array with Speex envelope values for startTime to endTime (ms) and
	 * returns true; false only when a page lacks the Ogg capture pattern or the thread is
	 * interrupted. Packets before startTime are skipped undecoded, each decoded frame then feeds
	 * the current slot until that slot's share of samples is used, and the scan stops when the
	 * last slot is written or the file ends. The array's existing contents act as each slot's
	 * starting peak.
	 */
	private static boolean fillSpeexWave(String path, int[] data, int startTime, int endTime) {
		byte[] header = new byte[2048];
		byte[] packetData = new byte[1024 * 64];
		long granule = 0;
		long samples = 0;
		int rate = 0;
		int framesize = 160;
		Speex speex = Speex.getInstance();
		int pos = 0;
		long step = 0;
		int lastvalue = 0;
		boolean stop = false;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(path, "r");
			int headers = 0;
			while (!stop) {
				// granule position
				in.readFully(header, 0, 27);
				granule = readLeInt(header, 22);
				granule = readLeLong(header, 6);
				// clear the page checksum
				header[22] = 0;
				header[23] = 0;
				header[24] = 0;
				header[25] = 0;
				String capturePattern = new String(header, 0, 4);
				if (!"OggS".equals(capturePattern)) {
					System.err.println("missing ogg id!");
					in.close();
					return false;
				}
				int segments = header[26] & 0xFF;
				in.readFully(header, 27, segments);
				if (headers == 2) {
					// reset
					samples = 0;
				}
				for (int i = 0; i < segments; i++) {
					// Thread.interrupted() also clears the interrupt flag, so the caller learns of
					// the interruption only from the return value.
					if (Thread.interrupted()) {
						in.close();
						return false;
					}
					int len = header[i + 27] & 0xff;
					if (headers < 2) {
						in.readFully(packetData, 0, len);
						// Until a header is counted, rate and step are recomputed for each header
						// segment; once it is seen samples is 1 and both stay fixed.
						if (samples == 0) {
							rate = readSpeexRate(packetData, 0, len);
							if (isSpeexHeader(packetData, 0, len)) {
								// frame count of header
								samples += 1;
							} else {
								samples = 0;
							}
							int millisecond = endTime - startTime;
							// step is the number of PCM samples in the range: 8000 Hz over 0 to
							// 10000 ms gives 80000, so with 100 slots each slot spans 800 samples.
							step = (int) (rate * (millisecond / 1000f));
						}
					} else {
						// A frame's start in ms is samples * 160 * 1000 / rate; at 8000 Hz each
						// frame is 20 ms, so with startTime 500 the first 25 audio packets are
						// skipped.
						if (1000 * samples * framesize / rate < startTime) {
							in.skipBytes(len);
							samples += 1;
							continue;
						}
						in.readFully(packetData, 0, len);
						short[] shorts = new short[framesize];
						// The decoder from Speex.getInstance() is one shared object, so decode
						// runs under its lock; it fills shorts and returns how many samples it
						// produced.
						synchronized (speex) {
							int count = speex.decode(packetData, shorts, framesize);
							if (count > 0) {
								// threshold is the sample index, counted from the first decoded
								// frame, where slot pos ends: (pos + 1) * step / slots, e.g. 800,
								// 1600 and so on for 80000 samples in 100 slots.
								int threshold = (int) ((pos + 1) * step / data.length);
								int startvalue = data[pos];
								for (int j = 0; j < count; j++) {
									int value;
									// lastvalue counts the samples decoded in earlier frames, so
									// val is this sample's index within the range.
									int val = lastvalue + j;
									if (val < threshold) {
										value = shorts[j];
										value = value > 0 ? value : -value;
										if (value < startvalue) {
											value = startvalue;
										}
									} else {
										// Scales a 16-bit peak to 0..50: a peak of 9000 stores
										// 9000 * 100 / 30000 = 30, and any peak of 15000 or more
										// stores 50.
										int newValue = startvalue * 100 / (30000) > 50 ? 50 : startvalue * 100 / (30000);
										data[pos] = newValue;
										pos++;
										threshold = (int) ((pos + 1) * step / data.length);
										if (pos >= data.length) {
											stop = true;
											break;
										}
										// The boundary sample itself is not measured; the next
										// slot starts from its current array value.
										value = data[pos];
									}
									startvalue = value;
								}
								lastvalue += count;
							}
							samples += 1;
						}
					}
				}
				headers++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e1) {
			}
		}
		return true;
	}

	/**
	 * Same scan as fillSpeexWave, but into a new array of count slots, which therefore start at 0,
	 * and returning null instead of false on a bad page or interruption. It reads no instance
	 * state.
	 */
	private int[] extractSpeexWave(String path, int count, int startTime, int endTime) {
		int[] data = new int[count];
		byte[] header = new byte[2048];
		byte[] packetData = new byte[1024 * 64];
		long granule = 0;
		long samples = 0;
		int rate = 0;
		int framesize = 160;
		Speex speex = Speex.getInstance();
		int pos = 0;
		long step = 0;
		int lastvalue = 0;
		boolean stop = false;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(path, "r");
			int headers = 0;
			while (!stop) {
				// granule position
				in.readFully(header, 0, 27);
				granule = readLeInt(header, 22);
				granule = readLeLong(header, 6);
				// clear the page checksum
				header[22] = 0;
				header[23] = 0;
				header[24] = 0;
				header[25] = 0;
				String capturePattern = new String(header, 0, 4);
				if (!"OggS".equals(capturePattern)) {
					System.err.println("missing ogg id!");
					in.close();
					return null;
				}
				int segments = header[26] & 0xFF;
				in.readFully(header, 27, segments);
				if (headers == 2) {
					// reset
					samples = 0;
				}
				for (int i = 0; i < segments; i++) {
					if (Thread.interrupted()) {
						in.close();
						return null;
					}
					int len = header[i + 27] & 0xff;
					if (headers < 2) {
						in.readFully(packetData, 0, len);
						if (samples == 0) {
							rate = readSpeexRate(packetData, 0, len);
							if (isSpeexHeader(packetData, 0, len)) {
								// frame count of header
								samples += 1;
							} else {
								// reset
								samples = 0;
							}
							int millisecond = endTime - startTime;
							step = (int) (rate * (millisecond / 1000f));
						}
					} else {
						if (1000 * samples * framesize / rate < startTime) {
							in.skipBytes(len);
							samples += 1;
							continue;
						}
						in.readFully(packetData, 0, len);
						short[] shorts = new short[framesize];
						synchronized (speex) {
							int decoded = speex.decode(packetData, shorts, framesize);
							if (decoded > 0) {
								int threshold = (int) ((pos + 1) * step / count);
								int startvalue = data[pos];
								for (int j = 0; j < decoded; j++) {
									int value;
									int val = lastvalue + j;
									if (val < threshold) {
										value = shorts[j];
										value = value > 0 ? value : -value;
										if (value < startvalue) {
											value = startvalue;
										}
									} else {
										int newValue = startvalue * 100 / (30000) > 50 ? 50 : startvalue * 100 / (30000);
										data[pos] = newValue;
										pos++;
										threshold = (int) ((pos + 1) * step / count);
										if (pos >= data.length) {
											stop = true;
											break;
										}
										value = data[pos];
									}
									startvalue = value;
								}
								lastvalue += decoded;
							}
							samples += 1;
						}
					}
				}
				headers++;
			}
		} catch (Exception e) {
			// a read error ends the scan; the values collected so far are returned
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e1) {
			}
		}
		return data;
	}
	
	/**
	 * Fills data with an envelope of the whole file and returns true, or false when an argument is
	 * null, the file cannot be opened, track 0 is not audio or no decoder exists for it.
	 * Interruption or a decoding exception stops early but still returns true with the slots
	 * filled so far.
	 */
	public static boolean createWave(String wavPath, int[] data) {
		if (wavPath == null || data == null) {
			return false;
		}
		
		try {
			// A non-Ogg file gives 0 here and falls through to the platform decoder, while an I/O
			// error such as a missing file returns false at once.
			long duration = getSpeexDuration(wavPath);
			if (duration > 0) {
				return fillSpeexWave(wavPath, data, 0, (int) duration);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		
		MediaExtractor ex = null;
		MediaFormat format = null;
		String mime = null;
		int sampleRate = 0;
		int channelCount = 0;
		long duration = 0;

		try {
			ex = new MediaExtractor();
			ex.setDataSource(wavPath);
			// Only track 0 is used; a missing format key throws and ends the method with false.
			format = ex.getTrackFormat(0);
			mime = format.getString(MediaFormat.KEY_MIME);
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
		} catch (Exception e) {
			ex.release();
			return false;
		}

		if (format == null || !mime.startsWith("audio/")) {
			ex.release();
			return false;
		}
		
		ex.selectTrack(0);
		MediaCodec codec = null;
		try {
			codec = MediaCodec.createDecoderByType(mime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (codec == null) {
			ex.release();
			return false;
		}
		// No surface and no crypto: the decoder writes PCM into its own output buffers.
		codec.configure(format, null, null, 0);
		codec.start();
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		ByteBuffer[] outBuffers = codec.getOutputBuffers();

		boolean sawInputEOS = false;
		boolean sawOutputEOS = false;
		int pos = 0;
		int totalBytes = 0;
		int total = 0;

		int startTime = 0;
		int endTime = (int) duration;

		// Size of the whole file as 16-bit PCM: 10000 ms of 44100 Hz stereo is 10 * 44100 * 2 * 2
		// = 1764000 bytes, so 100 slots span 17640 bytes each.
		totalBytes = (int) ((endTime - startTime) / 1000f * (sampleRate * channelCount * 2));

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!sawOutputEOS) {
			try {
				// A set interrupt flag is cleared and the loop ends, keeping the slots filled so
				// far.
				if (Thread.interrupted()) {
					break;
				}
				if (!sawInputEOS) {
					long presentationTimeUs = ex.getSampleTime();
					// Both dequeue calls wait at most 10 µs, so the loop spins, alternately
					// feeding input and draining output, until the decoder flags end of stream.
					int inputBufIndex = codec.dequeueInputBuffer(10);
					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];
						
						// A negative size means the extractor has no more samples; an empty buffer
						// carrying END_OF_STREAM is then queued so the decoder drains and flags
						// its last output.
						int sampleSize = ex.readSampleData(dstBuf, 0);
						if (sampleSize < 0) {
							sampleSize = 0;
							sawInputEOS = true;
						}
						
						if (!sawInputEOS) {
							ex.advance();
						}
						
						codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}
				}

				int res = codec.dequeueOutputBuffer(info, 10);

				if (res >= 0) {
					int outputBufIndex = res;

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						sawOutputEOS = true;
					} else {
						ByteBuffer out = outBuffers[outputBufIndex];
						// The bytes are copied out so the buffer can go back to the codec right
						// after.
						byte[] buf = new byte[info.size];
						out.get(buf);
						out.clear();
						if (buf.length > 0) {
							// threshold is the byte offset, counted from the first decoded byte,
							// where slot total ends; it is computed in long because (total + 1) *
							// totalBytes can overflow an int.
							int threshold = (int) ((long) (total + 1) * totalBytes / data.length);
							int maxValue = data[total];
							// i steps one whole frame (every channel, 2 bytes each), so only the
							// first channel is measured.
							for (int i = 0; i < buf.length; i += (channelCount * 2)) {
								int value;
								if (pos + i < threshold) {
									// For 16-bit little-endian PCM this is the high byte of the
									// frame's first sample, a signed value whose magnitude stands
									// for the level.
									value = buf[i + 1];
									value = value > 0 ? value : -value;
									if (value < maxValue) {
										value = maxValue;
									}
								} else {
									// Scales the high-byte peak to 0..50: a peak of 64 stores 64 *
									// 100 / 255 = 25, and the largest magnitude, 128, stores 50.
									data[total] = maxValue * 100 / (255);
									total++;
									threshold = (int) ((long) (total + 1) * totalBytes / data.length);
									if (total >= data.length) {
										sawOutputEOS = true;
										break;
									}
									value = data[total];
								}
								maxValue = value;
							}
							// pos carries the running byte offset into the next buffer, so slot
							// boundaries line up across buffers.
							pos += buf.length;
						}
						
						codec.releaseOutputBuffer(outputBufIndex, false);
					}
				} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outBuffers = codec.getOutputBuffers();
				}
			} catch (Exception e) {
				// Any exception ends the loop; the codec and extractor are still released below.
				e.printStackTrace();
				sawOutputEOS = true;
			}
		}
		if (codec != null) {
			codec.stop();
			codec.release();
		}
		if (ex != null) {
			ex.release();
		}
		
		return true;
	}
	
	/**
	 * Returns a new array of itemCount slots for startTime to endTime (ms), endTime clipped to the
	 * duration, or null when startTime is not before the duration, the track is not audio or no
	 * decoder can be made. It never takes the Speex path.
	 */
	public static int[] createWave(String waveFile, int itemCount, int startTime, int endTime) {
		int[] data = new int[itemCount];
		MediaExtractor ex = new MediaExtractor();
		MediaFormat format = null;
		String mime = null;
		int sampleRate = 0;
		int channelCount = 1;
		long duration = 0;

		// An open failure is swallowed: getTrackFormat then throws, duration stays 0 and the
		// startTime check returns null.
		try {
			ex.setDataSource(waveFile);
		} catch (Exception e) {
		}
		
		try {
			format = ex.getTrackFormat(0);
			mime = format.getString(MediaFormat.KEY_MIME);
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			duration = format.getLong(MediaFormat.KEY_DURATION)/1000;
		} catch (Exception e) {
			e.printStackTrace();
			duration = 0;
		}
		
		if (startTime >= duration) {
			ex.release();
			return null;
		}
		if (endTime > duration) {
			endTime = (int) duration;
		}

		if (format == null || !mime.startsWith("audio/")) {
			ex.release();
			return null;
		}

		MediaCodec codec = null;
		try {
			codec = MediaCodec.createDecoderByType(mime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (codec == null) {
			ex.release();
			return null;
		}
		codec.configure(format, null, null, 0);
		codec.start();
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		ByteBuffer[] outBuffers = codec.getOutputBuffers();
		ex.selectTrack(0);
		// SEEK_TO_PREVIOUS_SYNC can land before startTime; slots are counted from the first
		// decoded byte, not from startTime.
		ex.seekTo((long) startTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

		boolean sawInputEOS = false;
		boolean sawOutputEOS = false;
		int pos = 0;
		int totalBytes = 0;
		int total = 0;

		// Bytes of 16-bit PCM in the range: 8000 Hz mono over 0 to 2000 ms gives 32000, so 50
		// slots span 640 bytes each.
		totalBytes = (int) (sampleRate * channelCount * 2 * ((endTime - startTime) / 1000f));

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!sawOutputEOS) {
			try {
				if (!sawInputEOS) {
					long presentationTimeUs = ex.getSampleTime();
					int inputBufIndex = codec.dequeueInputBuffer(10);
					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];

						int sampleSize = ex.readSampleData(dstBuf, 0);
						if (sampleSize < 0) {
							sampleSize = 0;
							sawInputEOS = true;
						}

						if (!sawInputEOS) {
							ex.advance();
						}

						codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}
				}

				int res = codec.dequeueOutputBuffer(info, 10);

				if (res >= 0) {
					int outputBufIndex = res;

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						sawOutputEOS = true;
					} else {
						ByteBuffer out = outBuffers[outputBufIndex];
						byte[] buf = new byte[info.size];
						out.get(buf);
						out.clear();
						if (buf.length > 0) {
							int threshold = (int) ((long) (total + 1) * totalBytes / itemCount);
							int maxValue = data[total];
							for (int i = 0; i < buf.length; i += (channelCount * 2)) {
								int value;
								if (pos + i < threshold) {
									value = buf[i + 1];
									value = value > 0 ? value : -value;
									if (value < maxValue) {
										value = maxValue;
									}
								} else {
									data[total] = maxValue * 100 / (255);
									total++;
									threshold = (int) ((long) (total + 1) * totalBytes / itemCount);
									// Past the last slot this loop sets the flag instead of
									// breaking, and the outer loop stops after this buffer.
									if (total < data.length) {
										value = data[total];
									} else {
										sawOutputEOS = true;
										value = maxValue;
									}
								}
								maxValue = value;
							}
							pos += buf.length;
						}

						codec.releaseOutputBuffer(outputBufIndex, false);
					}
				} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outBuffers = codec.getOutputBuffers();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				sawOutputEOS = true;
			}
		}
		if (codec != null) {
			codec.stop();
			codec.release();
		}
		if (ex != null) {
			ex.release();
		}
		return data;
	}
	
	public void setAudioFile(String path) {
		this.path = path;
	}
	
	/**
	 * Prepares decoding of the file set by setAudioFile and returns true when ready. Earlier codec
	 * objects are released and finished and position cleared first. An Ogg Speex file only sets
	 * speexMode and duration; any other file gets an extractor on track 0 and a started decoder
	 * kept in the fields, and an open or format failure returns false with the extractor released.
	 */
	public boolean start() {
		if (path == null) {
			return false;
		}
		
		// 处理Speex
		release();
		speexMode = false;
		finished = false;
		position = 0;
		try {
			// Errors from the Speex probe are ignored so the platform path is tried next.
			duration = getSpeexDuration(path);
			if (duration > 0) {
				speexMode = true;
				return true;
			}
		} catch (Exception e1) {
		}
		
		MediaFormat format;
		String mime;
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(path);
			format = extractor.getTrackFormat(0);
			mime = format.getString(MediaFormat.KEY_MIME);
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			duration = format.getLong(MediaFormat.KEY_DURATION)/1000;
		} catch (Exception e) {
			extractor.release();
			extractor = null;
			return false;
		}
		
		if (format == null || !mime.startsWith("audio/")) {
			extractor.release();
			extractor = null;
			return false;
		}
		extractor.selectTrack(0);
		try {
			decoder = MediaCodec.createDecoderByType(mime);
		} catch (Exception e) {
			e.printStackTrace();
			PLog.out(e.getMessage());
		}
		if (decoder == null) {
			extractor.release();
			extractor = null;
			return false;
		}
		decoder.configure(format, null, null, 0);
		decoder.start();
		inputBuffers = decoder.getInputBuffers();
		outputBuffers = decoder.getOutputBuffers();
		finished = false;
		position = 0;
		
		return true;
	}
	
	/**
	 * getSampleTime returns -1 once the extractor has no more samples, which becomes 0 after the
	 * integer division.
	 */
	public long getCurrentTime() {
		if (speexMode) {
			return position;
		}
		return extractor == null ? 0 : extractor.getSampleTime()/1000;
	}
	
	public long getDuration() {
		return duration;
	}
	
	/**
	 * Nulls both objects after releasing them, so a second call does nothing; speexMode, duration
	 * and finished are left as they are.
	 */
	public void release() {
		if (decoder != null) {
			decoder.stop();
			decoder.release();
			decoder = null;
		}
		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
	}
	
	public boolean isEnd() {
		return finished;
	}
	
	/**
	 * createWave(int, int, int) neither applies nor clears a pending seek.
	 */
	public void seekTo(long time) {
		seekTime = time;
		seekPending = true;
	}
	
	/**
	 * Fills data from the current read position to the end of the file and returns true, or false
	 * when finished, never started or nothing is left. In Speex mode the whole rest of the file is
	 * filled in one call and the instance is marked finished.
	 */
	public boolean createWave(int[] data) {
		if (finished) {
			return false;
		}
		
		if (speexMode) {
			if (seekPending) {
				position = seekTime;
				seekPending = false;
			}
			if (fillSpeexWave(path, data, (int) position, (int) duration)) {
				finished = true;
				position = duration;
				return true;
			}
			return false;
		}
		
		if (extractor == null) {
			return false;
		}
		
		if (seekPending) {
			extractor.seekTo(seekTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			seekPending = false;
		}

		boolean sawInputEOS = false;
		boolean sawOutputEOS = false;
		int pos = 0;
		int totalBytes = 0;
		int total = 0;

		// The envelope begins where the extractor reads next, so a pending seek or an earlier call
		// decides the start.
		long startTime = extractor.getSampleTime()/1000;
		long endTime = duration;

		totalBytes = (int) (sampleRate * channelCount * 2 * ((endTime - startTime) / 1000f));
		if (totalBytes <= 0) {
			return false;
		}

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!sawOutputEOS) {
			try {
				if (!sawInputEOS) {
					long presentationTimeUs = extractor.getSampleTime();
					int inputBufIndex = decoder.dequeueInputBuffer(10);
					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];
						
						int sampleSize = extractor.readSampleData(dstBuf, 0);
						if (sampleSize < 0) {
							sawInputEOS = true;
						}

						if (!sawInputEOS) {
							// The end of input is seen on the next read, when readSampleData
							// returns a negative size.
							extractor.advance();
						}
						
						if (sawInputEOS) {
							sampleSize = 0;
						}

						decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					} else {
						PLog.out("hwq", "no input buffer");
					}
				}

				// finished is set as soon as input runs out, before the remaining output is
				// drained.
				if (sawInputEOS) {
					finished = true;
				}

				int res = decoder.dequeueOutputBuffer(info, 10);

				if (res >= 0) {
					int outputBufIndex = res;

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						sawOutputEOS = true;
						PLog.out("hwq", "sawOutputEOS");
					} else {
						ByteBuffer out = outputBuffers[outputBufIndex];
						byte[] buf = new byte[info.size];
						out.get(buf);
						out.clear();
						if (buf.length > 0) {
							int threshold = (int) ((long) (total + 1) * totalBytes / data.length);
							int maxValue = data[total];
							for (int i = 0; i < buf.length; i += (channelCount * 2)) {
								int value;
								if (pos + i < threshold) {
									value = buf[i + 1];
									value = value > 0 ? value : -value;
									if (value < maxValue) {
										value = maxValue;
									}
								} else {
									data[total] = maxValue * 100 / (255);
									total++;
									threshold = (int) ((long) (total + 1) * totalBytes / data.length);
									if (total >= data.length) {
										sawOutputEOS = true;
										break;
									}
									value = data[total];
								}
								maxValue = value;
							}
							pos += buf.length;
						}
					}
					
					// Unlike the static versions, the end-of-stream buffer is also handed back to
					// the decoder.
					decoder.releaseOutputBuffer(outputBufIndex, false);
				} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputBuffers = decoder.getOutputBuffers();
				} else if (res != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && res != MediaCodec.INFO_TRY_AGAIN_LATER && sawInputEOS) {
					sawOutputEOS = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				sawOutputEOS = true;
			}
		}
		return true;
	}

	/**
	 * Returns a new array of itemCount slots for startTime to endTime (ms), or null when no file
	 * is set, startTime is not before the duration or the file cannot be decoded. Without an open
	 * decoder it first probes for Speex, otherwise it opens the extractor and decoder into the
	 * fields for later calls to reuse.
	 */
	public int[] createWave(int itemCount, int startTime, int endTime) {
		int[] data = null;
		if (path == null) {
			return null;
		}
		
		if (speexMode) {
			return extractSpeexWave(path, itemCount, startTime, endTime);
		}
		
		if (decoder == null) {
			long speexDuration = 0;
			try {
				speexDuration = getSpeexDuration(path);
			} catch (Exception e) {
			}
			// A Speex result switches the instance into speexMode, so later calls go straight to
			// extractSpeexWave.
			data = speexDuration > 0 ? extractSpeexWave(path, itemCount, startTime, endTime) : null;
			if (data != null) {
				speexMode = true;
				return data;
			}
			
			MediaFormat format;
			String mime;
			try {
				extractor = new MediaExtractor();
				extractor.setDataSource(path);
				format = extractor.getTrackFormat(0);
				mime = format.getString(MediaFormat.KEY_MIME);
				sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				duration = format.getLong(MediaFormat.KEY_DURATION)/1000;
			} catch (Exception e) {
				extractor.release();
				extractor = null;
				return null;
			}
			
			if (format == null || !mime.startsWith("audio/")) {
				extractor.release();
				extractor = null;
				return null;
			}
			extractor.selectTrack(0);
			try {
				decoder = MediaCodec.createDecoderByType(mime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (decoder == null) {
				extractor.release();
				extractor = null;
				return null;
			}
			decoder.configure(format, null, null, 0);
			decoder.start();
			inputBuffers = decoder.getInputBuffers();
			outputBuffers = decoder.getOutputBuffers();
		}
		
		if (startTime >= duration) {
			return null;
		}
		if (endTime > duration) {
			endTime = (int) duration;
		}
		
		// SEEK_TO_NEXT_SYNC starts at the first sync sample at or after startTime, and flush drops
		// what the decoder still holds from earlier decoding so no stale audio enters the slots.
		extractor.seekTo((long) startTime * 1000, MediaExtractor.SEEK_TO_NEXT_SYNC);
		decoder.flush();

		data = new int[itemCount];
		boolean sawInputEOS = false;
		boolean sawOutputEOS = false;
		int pos = 0;
		int totalBytes = 0;
		int total = 0;

		totalBytes = (int) (sampleRate * channelCount * 2 * ((endTime - startTime) / 1000f));

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!sawOutputEOS) {
			try {
				if (!sawInputEOS) {
					long presentationTimeUs = extractor.getSampleTime();
					int inputBufIndex = decoder.dequeueInputBuffer(10);
					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];

						int sampleSize = extractor.readSampleData(dstBuf, 0);
						if (sampleSize < 0) {
							sampleSize = 0;
							sawInputEOS = true;
						}

						if (!sawInputEOS) {
							extractor.advance();
						}

						decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}
				}

				int res = decoder.dequeueOutputBuffer(info, 10);

				if (res >= 0) {
					int outputBufIndex = res;

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						sawOutputEOS = true;
					} else {
						ByteBuffer out = outputBuffers[outputBufIndex];
						byte[] buf = new byte[info.size];
						out.get(buf);
						out.clear();
						if (buf.length > 0) {
							int threshold = (int) ((long) (total + 1) * totalBytes / itemCount);
							int maxValue = data[total];
							for (int i = 0; i < buf.length; i += (channelCount * 2)) {
								int value;
								if (pos + i < threshold) {
									value = buf[i + 1];
									value = value > 0 ? value : -value;
									if (value < maxValue) {
										value = maxValue;
									}
								} else {
									data[total] = maxValue * 100 / (255);
									total++;
									threshold = (int) ((long) (total + 1) * totalBytes / itemCount);
									if (total >= data.length) {
										sawOutputEOS = true;
										break;
									}
									value = data[total];
								}
								maxValue = value;
							}
							pos += buf.length;
						}
						
						decoder.releaseOutputBuffer(outputBufIndex, false);
					}
				} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputBuffers = decoder.getOutputBuffers();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				sawOutputEOS = true;
			}
		}
		return data;
	}

	/**
	 * Returns the envelope from the current position up to endTime (ms) in itemCount slots,
	 * leaving the position at the end of that range, so calls with rising endTime walk through the
	 * file chunk by chunk. Returns null once finished or when the range is empty.
	 */
	public int[] nextWave(int itemCount, long endTime) {
		int[] data = null;
		if (finished) {
			return null;
		}

		if (speexMode) {
			if (seekPending) {
				position = seekTime;
				seekPending = false;
			}
			if (endTime > duration) {
				endTime = duration;
				finished = true;
			}
			// Each Speex chunk rescans the file from its start, skipping packets before position.
			data = extractSpeexWave(path, itemCount, (int)position, (int)endTime);
			// A null result falls through to the extractor check, which returns null because Speex
			// mode opens no extractor.
			if (data != null) {
				position = endTime;
				return data;
			}
		}

		if (extractor == null) {
			return null;
		}

		if (seekPending) {
			extractor.seekTo(seekTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			seekPending = false;
		}

		if (endTime > duration) {
			endTime = duration;
		}

		data = new int[itemCount];

		boolean sawInputEOS = false;
		boolean sawOutputEOS = false;
		int pos = 0;
		int totalBytes = 0;
		int total = 0;
		long startTime = extractor.getSampleTime()/1000;
		// Bytes of 16-bit PCM from the read position to endTime: 8000 Hz mono from 2000 to 4000 ms
		// gives 32000, 640 bytes per slot with 50 slots.
		int size = (int) (sampleRate * channelCount * 2 * ((endTime - startTime) / 1000f));
		if (size <= 0) {
			return null;
		}
		totalBytes = size;

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!sawOutputEOS) {
			try {
				if (!sawInputEOS) {
					long presentationTimeUs = extractor.getSampleTime();
					int inputBufIndex = decoder.dequeueInputBuffer(10);
					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];

						int sampleSize = extractor.readSampleData(dstBuf, 0);
						if (sampleSize < 0) {
							sawInputEOS = true;
						}

						if (!sawInputEOS) {
							extractor.advance();
						}

						if (sawInputEOS) {
							sampleSize = 0;
						}

						decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					} else {
						PLog.out("hwq", "no input buffer");
					}
				}

				// Once input ends, the stream is marked finished and the remaining decoder output
				// is drained into the array.
				if (sawInputEOS) {
					finished = true;
				}

				int res = decoder.dequeueOutputBuffer(info, 10);

				if (res >= 0) {
					int outputBufIndex = res;

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						sawOutputEOS = true;
						PLog.out("hwq", "sawOutputEOS");
					} else {
						ByteBuffer out = outputBuffers[outputBufIndex];
						byte[] buf = new byte[info.size];
						out.get(buf);
						out.clear();
						if (buf.length > 0) {
							int threshold = (int) ((long) (total + 1) * totalBytes / itemCount);
							int maxValue = data[total];
							for (int i = 0; i < buf.length; i += (channelCount * 2)) {
								int value;
								if (pos + i < threshold) {
									value = buf[i + 1];
									value = value > 0 ? value : -value;
									if (value < maxValue) {
										value = maxValue;
									}
								} else {
									data[total] = maxValue * 100 / (255);
									total++;
									threshold = (int) ((long) (total + 1) * totalBytes / itemCount);
									if (total >= data.length) {
										sawOutputEOS = true;
										break;
									}
									value = data[total];
								}
								maxValue = value;
							}
							pos += buf.length;
						}
					}
					decoder.releaseOutputBuffer(outputBufIndex, false);
				} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputBuffers = decoder.getOutputBuffers();
				} else if (res != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && res != MediaCodec.INFO_TRY_AGAIN_LATER && sawInputEOS) {
					sawOutputEOS = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				sawOutputEOS = true;
			}
		}
		// Slots past the point where output ended stay 0.
		return data;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
