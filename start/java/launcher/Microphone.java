package launcher;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone (Robolectric's hears nothing): it hears a steady tone and hands the samples over in real
 * time, as many a second as the recording's rate and channels ask for.
 */
final class Microphone {

    static void install() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long heard; // samples handed over since the recording started

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                if (!listen(record, size)) {
                    return 0;
                }
                for (int i = 0; i < size; i++, heard++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(heard / 3.0));
                }
                return size;
            }
        });
    }

    /** The time that so many samples take to be heard. */
    private static boolean listen(AudioRecord record, int samples) {
        try {
            Thread.sleep(samples * 1000L / ((long) record.getSampleRate() * record.getChannelCount()));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
