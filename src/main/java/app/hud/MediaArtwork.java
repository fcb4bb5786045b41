/*
 * Turns base64 image payloads into one 256x256 texture under a fixed id, and builds a
 * play-triangle icon once. loadArtwork is the entry point and caches by payload text. The same
 * payload with a live texture returns the id without decoding, and a payload that just failed is
 * refused for 2000 ms. decodeArtwork does the work: it base64-decodes the text, picks an ImageIO
 * reader, checks the size, crops a centred square, scales it bicubically and copies the pixels
 * into a class_1011. Both textures are created on first use and registered through
 * class_310.method_1551().method_1531().method_4616; later artwork replaces the image inside the
 * existing texture. All of this state is static.
 */
package app.hud;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class MediaArtwork {
    /**
     * Both ids are fixed, so each texture is registered once and then reused; the artwork slot
     * holds whichever payload loaded last.
     */
    private static final class_2960 artworkTextureId = class_2960.method_60655("belrivik", "media_artwork");
    private static final class_2960 playTextureId = class_2960.method_60655("belrivik", "media_play");
    private static final int TEXTURE_SIZE = 256;
    private static final int MAX_DIMENSION = 2048;

    private static class_1043 artworkTexture;
    private static class_1043 playTexture;
    /**
     * loadedSource is the payload now held in artworkTexture; pendingSource is the last payload
     * that failed, blocked until retryAtMs. An empty string means none.
     */
    private static String loadedSource = "";
    private static String pendingSource = "";
    private static long retryAtMs;

    private MediaArtwork() {
    }

    /**
     * The first call builds the icon and later calls return the cached id; the 64x64 image is
     * white, with alpha taken from coverage.
     */
    public static class_2960 getPlayIcon() {
        if (playTexture != null) return playTextureId;

        int size = 64;
        class_1011 image = new class_1011(size, size, false);
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                // 4x4 supersampling of a right-pointing triangle for smooth edges
                int covered = 0;
                for (int sampleY = 0; sampleY < 4; ++sampleY) {
                    for (int sampleX = 0; sampleX < 4; ++sampleX) {
                        float px = (x + (sampleX + 0.5f) / 4.0f) / size;
                        float py = (y + (sampleY + 0.5f) / 4.0f) / size;
                        // The triangle's left edge is at x 0.20 and its tip at 0.82 on the centre
                        // line, with half-height (0.82 - px) * 0.72. At px 0.20 it spans py 0.0536
                        // to 0.9464 and narrows to a point at the tip.
                        if (px < 0.20f || px > 0.82f) continue;
                        float limit = (0.82f - px) * 0.72f;
                        if (Math.abs(py - 0.5f) <= limit) ++covered;
                    }
                }
                // Coverage over the 16 samples becomes alpha: 8 of 16 gives round(127.5) = 128,
                // while the colour bits stay white.
                int alpha = Math.round(covered / 16.0f * 255.0f);
                image.method_61941(x, y, (alpha << 24) | 0xFFFFFF);
            }
        }
        playTexture = new class_1043(() -> "belrivik-media-play", image);
        class_310.method_1551().method_1531().method_4616(playTextureId, playTexture);
        return playTextureId;
    }

    public static class_2960 loadArtwork(String payload) {
        // The cap on base64 characters is checked before any decoding, so an oversized payload
        // costs nothing; decodeArtwork checks it again because it is public.
        if (payload == null || payload.isBlank() || payload.length() > 1_500_000) return null;
        long now = System.currentTimeMillis();
        // a payload that just failed to decode is not retried until the delay has passed
        if (payload.equals(pendingSource) && now < retryAtMs) return null;
        // The same payload with a live texture is a cache hit and is not decoded again.
        if (payload.equals(loadedSource) && artworkTexture != null) return artworkTextureId;

        class_1011 nativeImage = null;
        try {
            nativeImage = decodeArtwork(payload);
            class_310 client = class_310.method_1551();
            // The first load creates and registers the texture; later loads swap the image into it
            // and then call method_4524.
            if (artworkTexture == null) {
                artworkTexture = new class_1043(() -> "belrivik-media-artwork", nativeImage);
                // nativeImage is nulled once it is handed over, so the catch block never closes an
                // image the texture now holds.
                nativeImage = null;
                client.method_1531().method_4616(artworkTextureId, artworkTexture);
            } else {
                artworkTexture.method_4526(nativeImage);
                nativeImage = null;
                artworkTexture.method_4524();
            }
            loadedSource = payload;
            pendingSource = "";
            return artworkTextureId;
        } catch (Exception exception) {
            // Any failure, including invalid base64 thrown by the decoder, discards the texture
            // and the cached payload. A different payload then builds a fresh texture, while this
            // payload waits 2000 ms.
            if (nativeImage != null) nativeImage.close();
            if (artworkTexture != null) {
                artworkTexture.close();
                artworkTexture = null;
            }
            loadedSource = "";
            pendingSource = payload;
            retryAtMs = System.currentTimeMillis() + 2_000L;
            return null;
        }
    }

    /**
     * Takes base64 text and returns a 256x256 class_1011; it throws IOException for oversized
     * text, an unknown format, or dimensions outside 1..2048.
     */
    public static class_1011 decodeArtwork(String payload) throws IOException {
        if (payload.length() > 1_500_000) throw new IOException("Media artwork exceeds byte limit");
        byte[] bytes = Base64.getDecoder().decode(payload);
        try (MemoryCacheImageInputStream stream = new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) throw new IOException("Unsupported media artwork format");
            ImageReader reader = readers.next();
            try {
                // Width and height come from getWidth/getHeight before read(0), so an oversized
                // image is rejected before its pixels are decoded.
                reader.setInput(stream, true, true);
                int width = reader.getWidth(0);
                int height = reader.getHeight(0);
                if (width < 1 || height < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION) {
                    throw new IOException("Media artwork dimensions exceed limit");
                }
                BufferedImage source = reader.read(0);
                BufferedImage square = new BufferedImage(TEXTURE_SIZE, TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = square.createGraphics();
                try {
                    // crop the centered square and scale it to the texture size
                    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    // Example: a 300x200 image gives side 200, x 50 and y 0, so source columns
                    // 50..250 are scaled to 256x256. A square image is scaled whole.
                    int side = Math.min(width, height);
                    int x = (width - side) / 2;
                    int y = (height - side) / 2;
                    graphics.drawImage(source, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE, x, y, x + side, y + side, null);
                } finally {
                    graphics.dispose();
                }
                // Copies the ARGB ints from getRGB pixel by pixel; the finally block disposes the
                // reader whether or not this succeeds.
                class_1011 image = new class_1011(TEXTURE_SIZE, TEXTURE_SIZE, false);
                for (int y = 0; y < TEXTURE_SIZE; ++y) {
                    for (int x = 0; x < TEXTURE_SIZE; ++x) {
                        image.method_61941(x, y, square.getRGB(x, y));
                    }
                }
                return image;
            } finally {
                reader.dispose();
            }
        }
    }
}
