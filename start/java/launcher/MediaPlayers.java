package launcher;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The device's media player (Robolectric's knows no media): a sound file, or a video file (MP4) with a blank picture,
 * plays for as long as its header says, as the phone's decoder reads it, from a file or streamed from its URL. What
 * it can't read stays unknown, and the player refuses it. As on the phone, a start while a seek is pending plays to
 * the end from where the seek lands (Robolectric's kept the end counted from the old place too, and ended there).
 * Named in src/test/resources/robolectric.properties, so tests and the start both run with it.
 */
@Implements(MediaPlayer.class)
public class MediaPlayers extends ShadowMediaPlayer {

    @Override
    public void doStart() {
        Object next = ReflectionHelpers.getField(this, "nextPlaybackEvent");
        if (next != null) getHandler().removeMessages(1, next); // the playback event counted from the old place
        super.doStart();
    }

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                String name = (String) path.get(source);
                try (InputStream in = new BufferedInputStream(name.startsWith("http") ? new URL(name).openStream() : new FileInputStream(name))) {
                    in.mark(8);
                    boolean movie = new String(in.readNBytes(8), "ISO-8859-1").endsWith("ftyp");
                    in.reset();
                    if (movie) return new ShadowMediaPlayer.MediaInfo(movieLength(new DataInputStream(in)), 0);
                    AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
                    return new ShadowMediaPlayer.MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
                }
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** An MP4's length in ms, from its movie header: moov's mvhd, duration over time scale. */
    private static int movieLength(DataInputStream in) throws IOException {
        while (true) {
            int size = in.readInt();
            String type = new String(in.readNBytes(4), "ISO-8859-1");
            if (type.equals("moov")) continue; // its boxes follow
            if (type.equals("mvhd")) {
                boolean v1 = in.readInt() >>> 24 == 1;
                in.skipNBytes(v1 ? 16 : 8);
                long scale = in.readInt() & 0xffffffffL;
                long duration = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return (int) (duration * 1000 / scale);
            }
            in.skipNBytes(size - 8);
        }
    }
}
