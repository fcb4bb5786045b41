/*
 * Plays short WAV resources from the classpath on a background task, so playSound returns at once
 * and any failure is swallowed. Each call opens a fresh Clip and can resample it to a clamped
 * speed. It sets master gain from a 0..1 volume and keeps the clip in a shared list until it
 * stops. The named helpers all call play at speed 1 and differ only in sound name and volume.
 */
package app.hud;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;

public final class SoundPlayer {

    /**
     * A copy-on-write list, so background tasks and audio listener threads can add and remove
     * clips without locking.
     */
    private static final CopyOnWriteArrayList<Clip> activeClips = new CopyOnWriteArrayList<>();

    /**
     * Drops clips that are already closed, such as any whose STOP listener did not remove them.
     */
    private static void pruneClips() {
        activeClips.removeIf(clip -> !clip.isOpen());
    }

    /**
     * Speed is clamped to 0.5..2 and the audio is converted to signed PCM before frames are picked
     * by nearest index. Because the format's sample rate is kept, pitch changes together with
     * length.
     */
    private static void applySpeed(final Clip clip, final AudioInputStream in, final float speed) throws Exception {
        final float clamped = Math.max(0.5f, Math.min(2.0f, speed));

        AudioInputStream source = in;
        AudioFormat format = in.getFormat();
        if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
            source = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, in);
            format = source.getFormat();
        }

        final byte[] pcm = source.readAllBytes();
        if (source != in) {
            source.close();
        }
        final int frameSizeBytes = format.getFrameSize();
        // With no fixed frame size the frames cannot be indexed, so the audio is opened unchanged.
        if (frameSizeBytes <= 0) {
            clip.open(format, pcm, 0, pcm.length);
            return;
        }

        final int totalFrames = pcm.length / frameSizeBytes;
        // At speed 2, 1000 frames become 500, and output i copies input frame 2i. At 0.5 they
        // become 2000, and each input frame is copied twice.
        final int outputFrames = (int) (totalFrames / clamped);
        if (outputFrames <= 0) {
            clip.open(format, pcm, 0, pcm.length);
            return;
        }

        final byte[] out = new byte[outputFrames * frameSizeBytes];

        for (int i = 0; i < outputFrames; i++) {
            // The min keeps float rounding from indexing past the last frame.
            final int inputFrame = Math.min(totalFrames - 1, (int) (i * clamped));
            final int srcOffset = inputFrame * frameSizeBytes;
            final int dstOffset = i * frameSizeBytes;
            System.arraycopy(pcm, srcOffset, out, dstOffset, frameSizeBytes);
        }

        clip.open(format, out, 0, out.length);
    }

    /** The short UI sounds gne/CosmeticsPanel plays. */
    public static void playClick() { play("click_left", 1.0f); }
    public static void playConfirm() { play("click_left", 1.0f); }
    public static void playRelease() { play("click_left", 0.6f); }
    public static void playScroll() { play("click_left", 0.4f); }
    public static void playSelect(int index, int count) { play("click_left", 1.0f); }
    public static void playToggle(boolean enabled) { play(enabled ? "module_enable" : "module_disable", 1.0f); }
    /** The sounds WaypointPanel plays. */
    public static void playCancel() { play("click_left", 0.6f); }
    public static void playDelete() { play("module_disable", 1.0f); }
    public static void playType() { play("click_left", 0.3f); }
    public static void playError() { play("module_disable", 1.0f); }
    public static void playSuccess() { play("module_enable", 1.0f); }
    public static void playClear() { play("click_left", 0.6f); }
    public static void playFocus() { play("click_left", 0.8f); }
    public static void playOpen(boolean open) { play(open ? "gui_open" : "click_left", 1.0f); }

    /**
     * Plays at normal speed, which avoids the resampling path.
     */
    public static void play(final String name, final float pVol) {
        playSound(name, pVol, 1.0f);
    }

    public static void playSound(final String name, final float pVol, final float pSpeed) {
        CompletableFuture.runAsync(() -> {
            try {
                pruneClips();
                final String path = "/assets/client/sound/" + name + ".wav";
                final InputStream raw = SoundPlayer.class.getResourceAsStream(path);
                if (raw == null) return;

                try (final AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(raw))) {
                    final Clip clip = AudioSystem.getClip();

                    // Speeds within 0.001 of 1 open the stream directly and skip decoding it into
                    // a byte array.
                    if (Math.abs(pSpeed - 1.0f) < 0.001f) {
                        clip.open(in);
                    } else {
                        applySpeed(clip, in, pSpeed);
                    }

                    if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                        final FloatControl ctrl =
                                (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);

                        // Volume is clamped and converted to decibels: 0.5 gives about -6.02 dB,
                        // and 0 is replaced by 0.0001, giving -80 dB.
                        final float v = Math.max(0f, Math.min(1f, pVol));
                        final float db = (float) (20.0 * Math.log10(v <= 0f ? 0.0001 : v));
                        ctrl.setValue(db);
                    }

                    // On STOP, whether the clip ended or was stopped, it is closed and removed, so
                    // the list holds only clips still playing.
                    clip.addLineListener(ev -> {
                        if (ev.getType() == LineEvent.Type.STOP) {
                            clip.close();
                            activeClips.remove(clip);
                        }
                    });

                    // The clip is added before start so that the STOP listener, which fires only
                    // after start, always finds it in the list.
                    activeClips.add(clip);
                    clip.start();
                }

            } catch (Exception ignored) {
            }
        });
    }
}
