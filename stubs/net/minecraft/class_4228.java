// Stand-in for the game's class_4228 (OggAudioStream); not served, so written here from the mod's calls. No Ogg Vorbis
// decoder is served here, so the stream yields no samples and callers treat the file as unreadable.
package net.minecraft;

import it.unimi.dsi.fastutil.floats.FloatConsumer;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioFormat;

public class class_4228 implements AutoCloseable {
    private final InputStream input;

    public class_4228(InputStream input) throws IOException {
        this.input = input;
    }

    /** getFormat */
    public AudioFormat method_19719() {
        return new AudioFormat(44100.0F, 16, 1, true, false);
    }

    /** reads the next packet's samples into the consumer; false at the end of the stream */
    public boolean method_59758(FloatConsumer consumer) throws IOException {
        return false;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }
}
