/*
 * Plays a Speex stream stored in an Ogg file by walking its pages by hand. For each page it reads
 * the header and lacing table, treats every segment as one packet and checks the page CRC. Audio
 * packets are decoded into 160-sample blocks and written to a mono 16-bit AudioTrack. The first
 * two pages are scanned for the 80-byte Speex header, whose sample rate sets up the track and
 * turns packet counts into milliseconds. decode runs the blocking loop on the calling thread,
 * while other threads steer it through setPaused, seekTo and interruption and read progress from
 * the volatile position; getDuration and isSpxFile repeat the page walk without decoding.
 */
package com.gardenix.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.RecoverySystem;

import com.gardenix.audio.Speex;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class SpeexDecoder {
	
	/**
	 * Shared decoder from Speex.getInstance; decode locks on it around each decode call.
	 */
	protected Speex speex;	

	/**
	 * Read and written only through the synchronized accessors; decode polls it every 100 ms while
	 * it is true.
	 */
	private boolean paused = false;
	protected boolean initialized = false;
	private File file;
	protected String source;
	private AudioTrack track;
	
	private List<RecoverySystem.ProgressListener> metadataListeners = new ArrayList<RecoverySystem.ProgressListener>();
	private int positionMs = 0;
	/**
	 * Position in milliseconds: decode writes it after each packet, seekTo overwrites it with a
	 * target, and decode skips packets whose start time is below it.
	 */
	private volatile int position = 0;
	/**
	 * Cached getDuration result in milliseconds; 0 means not yet computed, so a file whose
	 * duration comes out as 0 is scanned again on each call.
	 */
	private int duration = 0;

	public SpeexDecoder(File file) {
		this.file = file;		
	}

	protected static int readIntLE(byte[] b, int offset) {
		// The top byte needs no mask because shifting it left by 24 pushes its sign-extended bits
		// out of the int.
		return (b[offset] & 0xFF) | ((b[offset+1] & 0xFF) << 8) | ((b[offset+2] & 0xFF) << 16) | (b[offset+3] << 24);
	}
	
	/**
	 * Returns the int at byte 36 (after 8 + 20 + 4 + 4 skipped bytes) of an 80-byte packet that
	 * starts with the Speex magic, or 0 for any other packet.
	 */
	private int parseSampleRate(byte[] packet, int offset, int len)
	{
		int sampleRate = 0;
		if (len == 80)
		{
			// skip "Speex   "
			String tmp = new String(packet, offset, 8);
			if ("Speex   ".equals(tmp))
			{
				// skip 8 character Speex header
				offset += 8;
				
				// skip char[]   speex_version; /**< Version string */
				offset += 20;
				
				// skip Int32    speex_version_id; /**< Version for Speex (for checking compatibility) */
				offset += 4;
				
				// skip Int32    header_size; /**< Size of this header */
				offset += 4;
				
				sampleRate = readIntLE(packet, offset);
			}
		}
		return sampleRate;
	}
	
	/**
	 * Accepts the same packet shape as parseSampleRate and creates the AudioTrack from its rate
	 * field; for any other packet it returns false and leaves the track untouched.
	 */
	private boolean parseHeader(byte[] packet, int offset, int len, boolean decode) throws Exception
	{
		boolean parsed = false;
		if (len == 80)
		{
			// skip "Speex   "
			String tmp = new String(packet, offset, 8);
			if ("Speex   ".equals(tmp))
			{
				// skip 8 character Speex header
				offset += 8;
				
				// skip char[]   speex_version; /**< Version string */
				offset += 20;
				
				// skip Int32    speex_version_id; /**< Version for Speex (for checking compatibility) */
				offset += 4;
				
				// skip Int32    header_size; /**< Size of this header */
				offset += 4;
				
				int rate = readIntLE(packet, offset);
				offset += 4;
				int sampleRate = rate;				
				
				int mode = readIntLE(packet, offset);
				offset += 4;
				
				offset += 4;

				// Only the low byte of the channel field is read, but the offset still moves by
				// the full 4 bytes.
				int nb_channels = packet[offset] & 0xFF;
				offset += 4;
				
				int rate1 = readIntLE(packet, offset);
				offset += 4;
				
				int format = readIntLE(packet, offset);				
				initAudioTrack(sampleRate);		
				parsed = true;
			}
		}
		return parsed;
	}
	
	protected static long readLongLE(byte[] b, int offset) {
        // Same little-endian assembly as readIntLE over 8 bytes; the top byte is left unmasked
        // since the 56-bit shift drops its sign bits.
        return (((long) b[offset] & 0xFF)) |
               (((long) b[offset+1] & 0xFF) << 8) |
               (((long) b[offset+2] & 0xFF) << 16) |
               (((long) b[offset+3] & 0xFF) << 24) |
               (((long) b[offset+4] & 0xFF) << 32) |
               (((long) b[offset+5] & 0xFF) << 40) |
               (((long) b[offset+6] & 0xFF) << 48) |
              ( ((long) b[offset+7]) << 56 );
	}
	
	private void initAudioTrack(int sampleRate) throws Exception {		
		// getMinBufferSize returns a negative error code for unsupported parameters, which becomes
		// an exception before any track is built.
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);		
		if (minBufferSize < 0) {
			throw new Exception("Failed to get minimum buffer size: " + Integer.toString(minBufferSize));
		}
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
			     AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);		
	}
	
	public void addOnMetadataListener(RecoverySystem.ProgressListener listener) {
		metadataListeners.add(listener);
	}
	
	protected static int readShortLE(byte[] b, int offset) {
		// The high byte is not masked, so the result is a signed 16-bit value: bytes 0xFF, 0xFF
		// give -1.
		return (b[offset] & 0xFF) | (b[offset+1] << 8);
	}
	
	public void decode() throws Exception {
		byte[] buffer = new byte[2048];
		byte[] packet = new byte[65536];
		int page = 0;
		// Counts packets rather than holding the Ogg granule position; before page 2 it only marks
		// whether the Speex header has been found.
		long granulepos = 0;
	    speex = Speex.getInstance();
	    RandomAccessFile oas = new RandomAccessFile(file, "r");
	    // Stays 0 until the header is found; the millisecond conversions below divide by it and so
	    // need the header first.
	    long rate = 0;
	    positionMs = 0;
	    try {	    
		    while (true) {			
				if (Thread.interrupted()) {				
					break;
				}
				while (isPaused()) {
					if (track != null) {
						track.stop();
					}
					Thread.sleep(100);
				}			
				oas.readFully(buffer, 0, 27);
				// The stored CRC is read first, then its four bytes are zeroed because the Ogg
				// page CRC is computed with that field set to zero.
				int checksum = readIntLE(buffer, 22);
				long granulepostmp = readLongLE(buffer, 6);
				buffer[22] = 0;
				buffer[23] = 0;
				buffer[24] = 0;
				buffer[25] = 0;												
		        int check = OggCrc.checksum(0, buffer, 0, 27);			
				String id = new String(buffer, 0, 4);
				if (!"OggS".equals(id)) {
					System.err.println("missing ogg id!");
					break;
				}  				
				// Each lacing byte gives one segment size, and each segment is handled as a
				// separate packet.
				int nsegs = buffer[26] & 0xFF;  				
				oas.readFully(buffer, 27, nsegs);
				check = OggCrc.checksum(check, buffer, 27, nsegs);
				if (page == 2) { // audio packets start on the third page
					granulepos = 0;
				}			
				for (int i = 0; i < nsegs; i++) {
					if (Thread.interrupted()) {
						return;
					}
					while (isPaused()) {
						if (track != null) {
							track.stop();
						}
						Thread.sleep(100);
					}
					int segsize = buffer[i + 27] & 0xFF;
					oas.readFully(packet, 0, segsize);
					// The segment is hashed before any seek skip, so skipped packets still count
					// toward the page CRC check.
					check = OggCrc.checksum(check, packet, 0, segsize);
	        		if (page < 2) {	        			
	        			if (granulepos == 0) { //this should be header channel 
		        			rate = parseSampleRate(packet, 0, segsize);
			        		// After a successful parse granulepos becomes 1, so the remaining
			        		// header-page segments are read and hashed but not parsed.
			        		if (parseHeader(packet, 0, segsize, true)) {
			        			granulepos++;
		        			} else {
		        				granulepos = 0;
		        			}
		        		}
	        		} else {
	        			// Start time of this packet, e.g. packet 50 at 8000 Hz gives 50 * 160 *
	        			// 1000 / 8000 = 1000 ms; packets are never re-read, so a seek only moves
	        			// playback forward.
	        			positionMs = (int) (granulepos * 160 * 1000 / rate); 
				        if(positionMs < position){
				        	// skip packets before the seek position
				        	granulepos++;
				        	continue; 
				        }
	        			short[] decsamples = new short[160];
	        			int nsamples = 0;
	        			// Calls on the shared Speex instance are serialized by locking it.
	        			synchronized (speex) {
	        				nsamples = speex.decode(packet, decsamples, 160);
						}
	        			if (nsamples > 0) {
	        				// play follows every write so the track restarts after the pause loop
	        				// stopped it.
	        				track.write(decsamples, 0, nsamples);
	        				track.setStereoVolume(0.99f, 0.99f);
		    				track.play();
	        			}
	        			granulepos++;
	        			positionMs = (int) (granulepos * 160 * 1000 / rate);  
	        			position = positionMs;
	        		}					
				}
				// Compared only after all segments of the page were read; a mismatch ends playback
				// through the finally block.
				if (check != checksum) {
					throw new IOException("Ogg CheckSums do not match");
				}
				page++;
    		}
	    } catch (EOFException e){
	    	
	    }  finally {
	    	// Runs on end of file, on the interrupt return and on any exception, stopping and
	    	// releasing the track and closing the file.
	    	if (track != null) {
	    		track.stop();
	    		track.release();
	    	}
	    	oas.close();
    	}
	}	
	
	/**
	 * Counts audio packets to the end of the file and converts them with the header rate: 3000
	 * packets at 16000 Hz give 3000 * 160 * 1000 / 16000 = 30000 ms. Checked exceptions escape
	 * unchecked through rethrowUnchecked.
	 */
	public int getDuration() {
		try {
			int durationMs = 0;
			if(duration==0){
				byte[] buffer = new byte[2048];
				byte[] packet = new byte[65536];
				int page = 0;
				long granulepos = 0;		    
			    long rate = 0;
			    
			    RandomAccessFile oas = new RandomAccessFile(file, "r");
			    
			    while (true) {
			    	try{
						oas.readFully(buffer, 0, 27);
						
						buffer[22] = 0;
						buffer[23] = 0;
						buffer[24] = 0;
						buffer[25] = 0;
						
						String id = new String(buffer, 0, 4);
						if (!"OggS".equals(id)) {
							System.err.println("missing ogg id!");
							oas.close();
							return 0;
						}  				
						int nsegs = buffer[26] & 0xFF;
						oas.readFully(buffer, 27, nsegs);
						if (page == 2) { // audio packets start on the third page
							granulepos = 0;
						}			
						for (int i = 0; i < nsegs; i++) {						
							int segsize = buffer[i + 27] & 0xFF;
			        		if (page < 2) {	        			
			        			// Header-page segments are read only until a rate is found; later
			        			// ones are skipped unread.
			        			if (rate == 0) { //this should be header channel 
			        				oas.readFully(packet, 0, segsize);
				        			rate = parseSampleRate(packet, 0, segsize);
					        		if (rate > 0) {
					        			granulepos++;
				        			} else {
				        				granulepos = 0;
				        			}
				        		} else {
				        			oas.skipBytes(segsize);
				        		}
			        		} else {
			        			// Audio bytes are skipped rather than decoded, since only the
			        			// packet count matters.
			        			oas.skipBytes(segsize);
			        			granulepos++;
			        		}					
						}    			
			    	} catch (EOFException e) {
			    		break;
			    	} finally{
			    		page++;
			    	}
				}
				oas.close();
				
				// Without a Speex header there is no rate to divide by, so 0 is returned and not
				// cached.
				if (rate == 0) {
					return 0;
				}
				durationMs = (int) (granulepos * 160 * 1000 / rate);			
				duration = durationMs;
				return durationMs;
			}else{
				return duration;
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}
	
	public int getSeekPos(){
		return position;		
	}
	
	public int getCurrentPosition() {
		return position;
	}
	
	public synchronized boolean isPaused() {
		return paused;
	}
	
	/**
	 * Inspects only the first segment of the first page and returns true when it is an 80-byte
	 * packet with the Speex magic; a read error, a missing OggS id or an empty page gives false.
	 */
	public boolean isSpxFile(){
		boolean res = false;
		byte[] buffer = new byte[2048];
		byte[] packet = new byte[65536];

	    RandomAccessFile oas = null;
	    
	    try {	    
    	    oas = new RandomAccessFile(file, "r");
    	    oas.readFully(buffer, 0, 27);
			buffer[22] = 0;
			buffer[23] = 0;
			buffer[24] = 0;
			buffer[25] = 0;
			String id = new String(buffer, 0, 4);
			if (!"OggS".equals(id)) {
				return false;
			}
			
			int nsegs = buffer[26] & 0xFF;
			oas.readFully(buffer, 27, nsegs);
			
			if (nsegs>0) {
				int segsize = buffer[27] & 0xFF;
				
				// A 255 lacing value means the packet continues into the next segment, so it
				// cannot be the single 80-byte header.
				if (segsize==0xff) {
					return false;
				}
				
				oas.readFully(packet, 0, segsize);
	    		if (segsize == 80) {
	    			// skip "Speex   "
	    			String tmp = new String(packet, 0, 8);
	    			if ("Speex   ".equals(tmp))
	    			{
	    				return true;
	    			}
	    		}
	    	}		
	    } catch (Exception e) {
	    	// unreadable file is treated as not Speex
	    }  finally {
	    	if(oas != null){
		    	try {
		    		oas.close();
		    	} catch (IOException e) {
		    		// ignored
		    	}
	    	}
	    }
		return res;
	}
	
	/**
	 * Target in milliseconds; decode applies it by skipping packets whose start time is below it.
	 */
	public void seekTo(int position_temp) {
		position = position_temp;
	}
	
	public synchronized void setPaused(boolean paused) {		
		this.paused = paused;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable is thrown as is; the method
		// never returns normally, and the caller's throw only satisfies the compiler.
		throw (T) thrown;
	}
}
