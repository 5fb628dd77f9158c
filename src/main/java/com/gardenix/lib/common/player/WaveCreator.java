/*
 * Fills an int array with wave samples for an audio file on a background thread via
 * AudioWaveCreator, and maps positions in the audio to slices of that array. The expected call
 * order is setAudioFile, a nonzero sample rate from the constructor or setSamplePerSec, then
 * start. start sizes the array from the duration and hands it to the thread, and getData and
 * posToIndex read that same array.
 */
package com.gardenix.lib.common.player;

import com.gardenix.lib.utils.AudioWaveCreator;
import com.gardenix.lib.utils.PLog;

import java.util.Arrays;

public class WaveCreator {

    private int[] waveData;
    private int samplePerSec;
    /**
     * Prevents a second worker thread while one is running; the worker clears it when it finishes.
     */
    private boolean creating = false;
    private AudioWaveCreator waveCreator;
    private boolean stopped = false;
    private Thread waveThread = null;
    private WaveUpdateListener updateListener;

    public WaveCreator() {
        waveCreator = new AudioWaveCreator();
    }

    public WaveCreator(int samplePerSec) {
        this.samplePerSec = samplePerSec;
        waveCreator = new AudioWaveCreator();
    }

    private void startWaveThread() {
        if (!creating) {
            creating = true;
            if (waveThread != null) {
                waveThread.interrupt();
                waveThread = null;
            }
            waveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker, filling the shared array and then releasing the decoder.
                    waveCreator.createWave(waveData);
                    creating = false;
                    waveCreator.release();
                    PLog.out("hwq", "end wave decoder");

                }
            });
            waveThread.start();
        }
    }

    public int[] getData() {
        return waveData;
    }

    /**
     * 如果end对应的下标不大于start对应的下标，则返回null
     */
    public int[] getData(int start, int end) {
        int startIndex = posToIndex(start);
        int endIndex = posToIndex(end);
        // endIndex is clamped to the last index, so a range ending at the full duration excludes
        // the final sample.
        if (endIndex > startIndex) {
            return Arrays.copyOfRange(waveData, startIndex, endIndex);
        } else {
            return null;
        }
    }

    public long getDuration() {
        return waveCreator.getDuration();
    }

    public int posToIndex(int pos) {
        // Scales the position's fraction of the duration to the array length and clamps it to the
        // last index. Example: duration 10000, length 500, pos 2500 gives 125.
        int i = (int) ((float)pos / waveCreator.getDuration() * waveData.length);
        if (i >= waveData.length)
            i = waveData.length - 1;
        return i;
    }

    public void setAudioFile(String path) {
        waveCreator.setAudioFile(path);
    }

    public void setSamplePerSec(int samplePerSec) {
        this.samplePerSec = samplePerSec;
    }

    public void setWaveUpdateListener(WaveUpdateListener l) {
        updateListener = l;
    }

    /**
     * @return          如果采样数为0，则返回false
     */
    public boolean start() {
        if (samplePerSec == 0)
            return false;
        // Only the first successful start allocates the array and launches the worker; later calls
        // just report the result.
        if (waveData == null && waveCreator.start()) {
            long duration = waveCreator.getDuration();
            if (duration > 0) {
                // Example: duration 4500 at 20 samples per second gives 4.5*20 = 90 entries.
                waveData = new int[(int) (duration / 1000D * samplePerSec)];
                startWaveThread();
            }
        }

        // Returns false when decoding could not begin or the duration was not positive.
        return waveData != null;
    }

    public void stop() {
        stopped = true;
        if (waveThread != null) {
            waveThread.interrupt();
            waveThread = null;
        }

    }
    public interface WaveUpdateListener {
        public void onUpdate();
    }
}
