/*
 * Controls playback of one audio file path at a time. On play it probes the file with
 * SpeexDecoder.isSpxFile, sending Speex files to AudioPlayerHandler and anything else to a
 * MediaPlayer. playingSpeex records that choice and routes pause, seekTo, stop and
 * getCurrentPosition to the matching backend. setSpxFile must come before play, which builds a
 * File from the stored path. Both backends drop their own reference and then run the registered
 * completion callbacks when playback finishes.
 */
package com.gardenix.lib.audio;

import android.media.MediaPlayer;

import com.gardenix.lib.utils.AudioFocusUtils;
import com.gardenix.lib.utils.PLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SpeexPlayer {

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    /**
     * Created lazily without locking; the constructor is also public, so this shared instance is
     * not the only one possible.
     */
    private static SpeexPlayer instance;
    private AudioPlayerHandler audioHandler;
    /**
     * Cached duration in milliseconds; 0 means unknown and setSpxFile resets it.
     */
    private long durationMs;
    /**
     * File length recorded at the last setSpxFile change, used to detect a rewritten file at the
     * same path.
     */
    private long lastFileLength;
    private MediaPlayer mediaPlayer;
    /**
     * Set by setSpxFile so the next play starts over even while something is playing.
     */
    private boolean needsReload;
    private boolean playingSpeex;
    private ArrayList<Runnable> playCompleteCallbacks;
    private String spxFilePath;

    public static SpeexPlayer getInstance() {
        if (instance == null) {
            instance = new SpeexPlayer();
        }
        return instance;
    }

    public SpeexPlayer() {
        this.mediaPlayer = null;
        this.playCompleteCallbacks = new ArrayList<Runnable>();
        this.lastFileLength = 0;
        this.needsReload = false;
    }

    public void addPlayCompleteCallback(Runnable callback) {
        // Duplicates are ignored, so a callback runs once per completion however often it is
        // added.
        if (!this.playCompleteCallbacks.contains(callback)) {
            this.playCompleteCallbacks.add(callback);
        }
    }

    public int getCurrentPosition() {
        int pos = 0;
        if (this.playingSpeex) {
            if (this.audioHandler != null) {
                pos = this.audioHandler.getCurrentPosition();
            }
        } else if (this.mediaPlayer != null) {
            pos = this.mediaPlayer.getCurrentPosition();
        }
        return pos;
    }

    /**
     * Tries the Ogg scan first, then falls back to a temporary MediaPlayer for files the scan
     * returns 0 for; a positive result is cached in durationMs.
     */
    public long getDuration() {
        long duration = 0;
        if (this.durationMs > 0) {
            duration = this.durationMs;
        } else if (this.spxFilePath != null) {
            try {
                // SpeexDecoder.getDuration can throw checked IOExceptions without declaring them;
                // catching Exception still covers them at runtime.
                this.durationMs = new SpeexDecoder(new File(this.spxFilePath)).getDuration();
                if (this.durationMs > 0) {
                    return this.durationMs;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (new File(this.spxFilePath).exists()) {
                // The temporary player is released in finally whether or not prepare succeeds.
                MediaPlayer tmpPlayer = new MediaPlayer();
                try {
                    tmpPlayer.setDataSource(this.spxFilePath);
                    tmpPlayer.prepare();
                    this.durationMs = (long) tmpPlayer.getDuration();
                    duration = this.durationMs;
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    tmpPlayer.release();
                }
            }
        }
        return duration;
    }

    public String getSpxFile() {
        return this.spxFilePath;
    }

    public boolean isPlaying() {
        boolean playing = false;
        // A MediaPlayer, when present, decides the answer and the handler is not consulted.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                playing = true;
            }
        } else if (this.audioHandler != null) {
            playing = this.audioHandler.isPlaying();
        }
        return playing;
    }

    public void pause() {
        if (this.playingSpeex) {
            if (this.audioHandler != null) {
                this.audioHandler.pause();
            }
        } else if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public void play() {
        // Starts over when nothing is playing or the file changed since the last start; a call
        // while already playing the same file does nothing.
        if (!isPlaying() || this.needsReload) {
            if (new File(this.spxFilePath).exists()) {
                PLog.out("hwq", "play");
                this.needsReload = false;
                AudioFocusUtils.getInstanse().requestAudioFocus();
                // Reset before probing so a failed probe falls back to MediaPlayer.
                this.playingSpeex = false;
                try {
                    this.playingSpeex = new SpeexDecoder(new File(this.spxFilePath)).isSpxFile();
                } catch (Exception e) {
                }
                if (this.playingSpeex) {
                    if (this.audioHandler == null) {
                        this.audioHandler = new AudioPlayerHandler();
                        // The callback drops the handler before notifying, so a later play builds
                        // a new one; the list is copied so callbacks may add or remove callbacks
                        // while running.
                        this.audioHandler.setPlayCompleteCallback(new Runnable() {
                            @Override
                            public void run() {
                                SpeexPlayer.this.audioHandler = null;
                                ArrayList<Runnable> callbacks = new ArrayList<Runnable>();
                                callbacks.addAll(SpeexPlayer.this.playCompleteCallbacks);
                                for (Runnable callback : callbacks) {
                                    callback.run();
                                }
                            }
                        });
                        this.audioHandler.startPlay(this.spxFilePath);
                        return;
                    }
                    // An existing handler is resumed rather than rebuilt.
                    this.audioHandler.play();
                } else if (this.mediaPlayer == null) {
                    if (this.audioHandler != null) {
                        // Clears the completion callback on a leftover Speex handler before
                        // switching to MediaPlayer.
                        this.audioHandler.setPlayCompleteCallback(null);
                    }
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // A finished player is released and dropped, so the next play creates
                            // a fresh one.
                            mp.release();
                            SpeexPlayer.this.mediaPlayer = null;
                            ArrayList<Runnable> callbacks = new ArrayList<Runnable>();
                            callbacks.addAll(SpeexPlayer.this.playCompleteCallbacks);
                            for (Runnable callback : callbacks) {
                                callback.run();
                            }
                        }
                    });
                    try {
                        this.mediaPlayer.setDataSource(this.spxFilePath);
                        this.mediaPlayer.prepare();
                        this.mediaPlayer.start();
                    } catch (IOException e2) {
                        // On a failed load the player is released and cleared, so the next play
                        // tries again from scratch.
                        this.mediaPlayer.release();
                        this.mediaPlayer = null;
                    }
                } else {
                    // An existing MediaPlayer resumes from where it paused.
                    this.mediaPlayer.start();
                }
            }
        }
    }

    public void removePlayCompleteCallback(Runnable callback) {
        this.playCompleteCallbacks.remove(callback);
    }

    public void seekTo(int seek_time) {
        if (this.playingSpeex) {
            if (this.audioHandler != null) {
                this.audioHandler.seekTo(seek_time);
            }
        } else if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(seek_time);
        }
    }

    public void setSpxFile(String filePath) {
        long fileLength = new File(filePath).length();
        // Reloads when no file is set yet, the path differs, or the same path's length differs.
        // A missing file reports length 0.
        if (this.spxFilePath == null || !this.spxFilePath.equals(filePath) || fileLength != this.lastFileLength) {
            this.spxFilePath = filePath;
            this.lastFileLength = fileLength;
            // Clearing durationMs makes getDuration measure the new file; stop still sees the old
            // playingSpeex, so it shuts down the backend of the previous file.
            this.durationMs = 0;
            this.needsReload = true;
            stop();
            PLog.out("hwq", "setSpxFile:" + filePath);
        }
    }

    /**
     * Stops only the backend chosen at the last play; the handler's completion callback is
     * detached before stopping it.
     */
    public void stop() {
        if (this.playingSpeex) {
            if (this.audioHandler != null) {
                this.audioHandler.setPlayCompleteCallback(null);
                this.audioHandler.stopPlayer();
                this.audioHandler = null;
            }
        } else if (this.mediaPlayer != null) {
            // MediaPlayer.stop is only called while playing, but the player is released and its
            // reference cleared in every case.
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }
}
