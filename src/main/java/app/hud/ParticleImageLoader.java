package app.hud;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ParticleImageLoader {
    public static final String PARTICLES_DIR = "BelriVik/particles";
    private static final String LOGO_PATH = "/assets/belrivik/textures/gui/belrivik_logo.png";

    private static final int LARGE_SIZE = 24;
    private static final int SMALL_SIZE = 12;
    private static final float SCALE_FACTOR = 0.2f;

    private static final long RELOAD_INTERVAL_MS = 2000L;

    private static long lastCheckTime;
    private static long lastModifiedMillis;

    private static String lastPath;
    private static TriangleMesh[] cachedFrames;

    private static boolean logoLoaded;
    private static TriangleMesh[] logoFrames;

    private ParticleImageLoader() {}

    /**
     * Returns a path inside the particles directory, or null for blank input, no client, I/O
     * failure, or a path that leaves the directory after normalizing (such as "../x"). Creates the
     * directory as a side effect.
     */
    private static Path resolveParticlePath(String relativePath) {
        if (relativePath == null || relativePath.isBlank()) {
            return null;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return null;
        }
        try {
            Path base = client.field_1697.toPath()
                    .resolve(PARTICLES_DIR)
                    .toAbsolutePath()
                    .normalize();
            Files.createDirectories(base);
            Path resolved = base.resolve(relativePath).normalize();
            return resolved.startsWith(base) ? resolved : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static boolean[] toBinaryMask(class_1011 image, int width, int height) {
        int srcWidth = image.method_4307();
        int srcHeight = image.method_4323();
        boolean hasAlpha = false;
        // Coarse pass over about 64x64 points. Any alpha below 250 switches coverage from
        // brightness to alpha. Example: a 256-wide image is checked every 4 pixels.
        int step = Math.max(1, srcWidth / 64);
        int stepY = Math.max(1, srcHeight / 64);
        scan:
        for (int y = 0; y < srcHeight; y += stepY) {
            for (int x = 0; x < srcWidth; x += step) {
                if ((image.method_61940(x, y) >>> 24) < 250) {
                    hasAlpha = true;
                    break scan;
                }
            }
        }
        boolean[] mask = new boolean[width * height];
        // Each output cell averages a 6x6 grid of source samples, 36 per cell, taken at sub-cell
        // centres.
        int samples = 6;
        for (int yo = 0; yo < height; yo++) {
            for (int xo = 0; xo < width; xo++) {
                float total = 0.0f;
                int count = 0;
                for (int sy = 0; sy < samples; sy++) {
                    // Example: yo 0, sy 0, 48 source rows, height 24 gives (0 + 0.5/6) * 48 / 24 ≈
                    // 0.17, so row 0. min keeps the last sample in range.
                    int srcY = Math.min(srcHeight - 1, (int) (((float) yo + (sy + 0.5f) / samples) * srcHeight / height));
                    for (int sx = 0; sx < samples; sx++) {
                        int srcX = Math.min(srcWidth - 1, (int) (((float) xo + (sx + 0.5f) / samples) * srcWidth / width));
                        int pixel = image.method_61940(srcX, srcY);
                        if (hasAlpha) {
                            total += (float) (pixel >>> 24) / 255.0f;
                        } else {
                            // 0.299/0.587/0.114 luma weights applied to the RGB bytes.
                            float lum = (float) ((pixel >> 16) & 0xFF) * 0.299f
                                    + (float) ((pixel >> 8) & 0xFF) * 0.587f
                                    + (float) (pixel & 0xFF) * 0.114f;
                            total += lum / 255.0f;
                        }
                        ++count;
                    }
                }
                // A cell is filled when its average coverage reaches 0.45.
                mask[yo * width + xo] = (total / (float) count) >= 0.45f;
            }
        }
        return mask;
    }

    private static TriangleMesh toParticleImage(class_1011 image, int size) {
        int srcWidth = image.method_4307();
        int srcHeight = image.method_4323();
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        int maxDim = Math.max(srcWidth, srcHeight);
        // The longest side is scaled to size and the aspect ratio kept. Example: 64x32 at size 24
        // gives 24x12. Neither side goes below 1.
        int width = Math.max(1, Math.round((float) srcWidth * (float) size / (float) maxDim));
        int height = Math.max(1, Math.round((float) srcHeight * (float) size / (float) maxDim));
        boolean[] mask = toBinaryMask(image, width, height);
        // Extrusion depth is a fifth of the longest side, at least 1.5. That gives 4.8 for size 24
        // and 2.4 for size 12.
        float depth = Math.max(1.5f, (float) Math.max(width, height) * 0.2f);
        return GreedyMesher.buildGreedyMesh(mask, width, height, depth);
    }

    private static TriangleMesh[] loadFrames(InputStream stream) throws Exception {
        try (class_1011 image = class_1011.method_4309(stream)) {
            TriangleMesh large = toParticleImage(image, LARGE_SIZE);
            TriangleMesh small = toParticleImage(image, SMALL_SIZE);
            if (large == null) {
                return null;
            }
            // Index 0 holds the large mesh and index 1 the small one. A missing small mesh reuses
            // the large one.
            return new TriangleMesh[]{large, small == null ? large : small};
        }
    }

    private static TriangleMesh[] loadFramesFromFile(String relativePath) {
        Path full = resolveParticlePath(relativePath);
        if (full == null || !Files.isRegularFile(full)) {
            return null;
        }
        try (InputStream stream = Files.newInputStream(full)) {
            return loadFrames(stream);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static long lastModifiedOf(String relativePath) {
        Path full = resolveParticlePath(relativePath);
        try {
            return full != null && Files.isRegularFile(full)
                    ? Files.getLastModifiedTime(full).toMillis()
                    : -1L;
        } catch (Exception ignored) {
            return -1L;
        }
    }

    public static TriangleMesh getParticleImage(String relativePath, int frame) {
        String safe = relativePath == null ? "" : relativePath.trim();
        long now = System.currentTimeMillis();
        // Only one path is cached. A new path reloads at once. The same path is re-checked every 2
        // seconds and reloaded only when its modification time changes. A missing file reads as
        // -1.
        if (!safe.equals(lastPath)) {
            lastPath = safe;
            lastCheckTime = now;
            lastModifiedMillis = lastModifiedOf(safe);
            cachedFrames = loadFramesFromFile(safe);
        } else if (now - lastCheckTime >= RELOAD_INTERVAL_MS) {
            lastCheckTime = now;
            long stamp = lastModifiedOf(safe);
            if (stamp != lastModifiedMillis) {
                lastModifiedMillis = stamp;
                cachedFrames = loadFramesFromFile(safe);
            }
        }
        if (cachedFrames == null) {
            return ShapeMeshes.getMesh(ShapeMeshes.Shape.STAR, frame);
        }
        // Frame 0 takes the small mesh, and any other frame takes the large one.
        return cachedFrames[frame == 0 ? 1 : 0];
    }

    public static TriangleMesh getLogo(int frame) {
        if (!logoLoaded) {
            // Set before loading, so a missing or broken logo is not retried.
            logoLoaded = true;
            try (InputStream in = ParticleImageLoader.class.getResourceAsStream(LOGO_PATH)) {
                logoFrames = (in == null) ? null : loadFrames(in);
            } catch (Exception ignored) {
                logoFrames = null;
            }
        }
        if (logoFrames == null) {
            return ShapeMeshes.getMesh(ShapeMeshes.Shape.STAR, frame);
        }
        return logoFrames[frame == 0 ? 1 : 0];
    }
}
