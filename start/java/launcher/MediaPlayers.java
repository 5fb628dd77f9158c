package launcher;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The device's media player (Robolectric's knows no media): a sound file plays for as long as its header says, as the
 * phone's decoder reads it. What it can't read stays unknown, and the player refuses it.
 */
final class MediaPlayers {

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new File((String) path.get(source)));
                return new ShadowMediaPlayer.MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                return null;
            }
        });
    }
}
