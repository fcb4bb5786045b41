package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Draws a slowly tumbling cloud of glowing particles around a point, with luminous lines connecting nearby
 * particles ({@link OrbitRingRenderer#renderOrbitRing}).
 */
@Environment(EnvType.CLIENT)
public final class OrbitRingRenderer {
    private OrbitRingRenderer() {
    }

    /**
     * Base count; renderOrbitRing scales it by density and never draws fewer than 8.
     */
    private static final int PARTICLE_COUNT = 18;
    /**
     * This is passed to quadOffset as a half-size, so the halo quad spans twice this before the
     * charge enlarges it.
     */
    private static final float GLOW_RADIUS = 0.14F; // soft halo quad size, world blocks
    private static final float BILLBOARD_SIZE = 0.05F; // core dot quad size, world blocks
    // Connection lines: a solid core strip with a halo on each side that fades out to transparent.
    private static final float LINE_CORE_HALF_WIDTH = 0.006F; // core half-width, world blocks
    private static final float LINE_GLOW_HALF_WIDTH = 0.016F; // halo width beyond the core, world blocks
    // Colors are blended toward this white as the charge rises.
    private static final int LINE_WHITE = 0xFFFFFFFF;

    // Emits a quad as two triangles (0-1-2 and 0-2-3).
    private static void emitTrianglePair(class_4588 buffer, Matrix4f matrix,
                                         double x0, double y0, double z0, int color0,
                                         double x1, double y1, double z1, int color1,
                                         double x2, double y2, double z2, int color2,
                                         double x3, double y3, double z3, int color3) {
        // Each quad takes six vertices. Vertices 0 and 2 are sent twice so the two triangles share
        // the 0-2 diagonal.
        buffer.method_22918(matrix, (float) x0, (float) y0, (float) z0).method_39415(color0);
        buffer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_39415(color1);
        buffer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_39415(color2);
        buffer.method_22918(matrix, (float) x0, (float) y0, (float) z0).method_39415(color0);
        buffer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_39415(color2);
        buffer.method_22918(matrix, (float) x3, (float) y3, (float) z3).method_39415(color3);
    }

    // Deterministic per-particle hash in [0, 1); a particle's random traits stay fixed across frames.
    private static float hashUnit(long seed, int index, int salt) {
        // Each input gets its own multiplier, so index 1 with salt 2 and index 2 with salt 1 give
        // different sums.
        long a = seed * 0x9E3779B97F4A7C15L;
        long b = index * 0xBF58476D1CE4E5B9L;
        long c = salt * 0x94D049BB133111EBL;
        long mixed = a + b + c;
        // The xor-shift and multiply rounds spread every input bit across the word, so
        // neighbouring indices give unrelated values.
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        mixed ^= mixed >>> 31;
        // Keeps the top 24 bits, which a float holds exactly. The largest result is (2^24 - 1) /
        // 2^24, just under 1, and the smallest is 0.
        return (int) (mixed >>> 40) / (float) (1 << 24);
    }

    // Emits the line p0 -> p1 as a ribbon widened perpendicular to the view direction: an opaque core strip
    // flanked on both sides by a halo that fades to transparent.
    private static void emitRibbonSegment(class_4588 buffer, Matrix4f matrix,
                                          double x0, double y0, double z0, double x1, double y1, double z1,
                                          float coreHalfWidth, float glowWidth, int color,
                                          double viewX, double viewY, double viewZ) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;
        // Cross product of the segment with the view direction, giving a width vector
        // perpendicular to both so the ribbon lies flat toward the camera.
        double sideX = dy * viewZ - dz * viewY;
        double sideY = dz * viewX - dx * viewZ;
        double sideZ = dx * viewY - dy * viewX;
        double sideLen = Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        // A zero-length segment, or one seen end-on, has no usable side vector, so it is skipped
        // instead of dividing by zero.
        if (sideLen < 1.0e-6) {
            return;
        }
        double nX = sideX / sideLen;
        double nY = sideY / sideLen;
        double nZ = sideZ / sideLen;
        // Same RGB with alpha 0, so the halo blends from the core color out to fully transparent.
        int edgeColor = color & 0xFFFFFF;
        double coreX = nX * coreHalfWidth;
        double coreY = nY * coreHalfWidth;
        double coreZ = nZ * coreHalfWidth;
        // With the default widths the outer edge sits 0.006 + 0.016 = 0.022 blocks from the centre
        // line.
        double outerX = nX * (coreHalfWidth + glowWidth);
        double outerY = nY * (coreHalfWidth + glowWidth);
        double outerZ = nZ * (coreHalfWidth + glowWidth);
        emitTrianglePair(buffer, matrix,
                x0 + coreX, y0 + coreY, z0 + coreZ, color,
                x1 + coreX, y1 + coreY, z1 + coreZ, color,
                x1 - coreX, y1 - coreY, z1 - coreZ, color,
                x0 - coreX, y0 - coreY, z0 - coreZ, color);
        // The halo strips reuse the core's edge vertices, so no gap opens between core and glow.
        emitTrianglePair(buffer, matrix,
                x0 + coreX, y0 + coreY, z0 + coreZ, color,
                x1 + coreX, y1 + coreY, z1 + coreZ, color,
                x1 + outerX, y1 + outerY, z1 + outerZ, edgeColor,
                x0 + outerX, y0 + outerY, z0 + outerZ, edgeColor);
        emitTrianglePair(buffer, matrix,
                x0 - coreX, y0 - coreY, z0 - coreZ, color,
                x1 - coreX, y1 - coreY, z1 - coreZ, color,
                x1 - outerX, y1 - outerY, z1 - outerZ, edgeColor,
                x0 - outerX, y0 - outerY, z0 - outerZ, edgeColor);
    }

    // Emits a camera-facing textured quad centred on (x, y, z); skipped when empty or fully transparent.
    private static void quadOffset(class_4588 buffer, Matrix4f matrix, double x, double y, double z,
                                   float halfSize, int color,
                                   double leftX, double leftY, double leftZ, double upX, double upY, double upZ) {
        // An alpha byte of 0 would draw nothing visible.
        if (halfSize <= 0.0F || color >>> 24 == 0) {
            return;
        }
        double lx = leftX * halfSize;
        double ly = leftY * halfSize;
        double lz = leftZ * halfSize;
        double ux = upX * halfSize;
        double uy = upY * halfSize;
        double uz = upZ * halfSize;
        // Corners go round in one winding with UVs (0,0), (0,1), (1,1), (1,0) covering the whole
        // texture. The quad spans 2 * halfSize along each camera axis.
        buffer.method_22918(matrix, (float) (x - lx - ux), (float) (y - ly - uy), (float) (z - lz - uz))
                .method_22913(0.0F, 0.0F).method_39415(color);
        buffer.method_22918(matrix, (float) (x - lx + ux), (float) (y - ly + uy), (float) (z - lz + uz))
                .method_22913(0.0F, 1.0F).method_39415(color);
        buffer.method_22918(matrix, (float) (x + lx + ux), (float) (y + ly + uy), (float) (z + lz + uz))
                .method_22913(1.0F, 1.0F).method_39415(color);
        buffer.method_22918(matrix, (float) (x + lx - ux), (float) (y + ly - uy), (float) (z + lz - uz))
                .method_22913(1.0F, 0.0F).method_39415(color);
    }

    /**
     * Scratch positions shared by every call. Each render overwrites the first particleCount
     * entries before reading them.
     */
    private static final float[] particleX = new float[PARTICLE_COUNT];
    private static final float[] particleY = new float[PARTICLE_COUNT];
    private static final float[] particleZ = new float[PARTICLE_COUNT];
    private static final float[] flicker = new float[PARTICLE_COUNT];

    /**
     * Renders the particle cloud centred above {@code origin}: particles tumble on seeded orbits, nearby particles
     * are joined by fading lines, and a {@code beat} above 0.5 swells the cloud and blends its colors toward white.
     *
     * @param baseRadius   horizontal radius base of the cloud in blocks
     * @param height       height of the cloud in blocks; the cloud is centred at half this height
     * @param color        base particle color as {@code 0xRRGGBB}
     * @param alpha        overall opacity in [0,1]
     * @param beat         charge in [0,1]; only the part above 0.5 has an effect
     * @param density      particle count multiplier (at least 8 particles are drawn)
     * @param spinSpeed    tumble speed multiplier (at least 0.05)
     * @param seed         seed that keeps each particle's orbit stable across frames
     * @param drawHalos    when set, a soft colored halo is drawn behind each particle
     */
    public static void renderOrbitRing(class_4587 matrices, class_4184 camera, class_243 origin,
                                       float baseRadius, float height, int color, float alpha,
                                       float beat, float density, float spinSpeed, int seed, boolean drawHalos) {
        // Nearly invisible or flat clouds draw nothing.
        if (alpha <= 0.004F || height <= 0.0F) {
            return;
        }

        // Seconds, scaled by the spin speed.
        double time = System.currentTimeMillis() / 1000.0 * Math.max(0.05F, spinSpeed);
        // 0 until the beat reaches 0.5, then ramps linearly to 1.
        float charge = Math.clamp((beat - 0.5F) / 0.5F, 0.0F, 1.0F);

        // Forces full alpha, because lerpColor keeps its first color's alpha. Opacity is applied
        // later through scaleAlpha.
        int iconColor = 0xFF000000 | (color & 0xFFFFFF);
        // Line and particle colors, blended toward white as the charge rises.
        int capColor = lerpColor(iconColor, LINE_WHITE, 0.70F * charge);
        // Dots are at least 55% of the way to white even with no charge, and pure white at full
        // charge.
        int gemColor = lerpColor(iconColor, LINE_WHITE, 0.55F + 0.45F * charge);
        // For example, baseRadius 0.5 gives max(0.6, 0.575) + 0.10 = 0.70 blocks, which is also
        // the smallest possible radius.
        float ringRadius = Math.max(0.6F, (baseRadius * 1.15F)) + 0.10F;
        // Vertical semi-axis. With lift at most 1.25 radians, |sin| reaches about 0.95, so
        // particles rise about 0.59 of height from the centre before breathing and swelling.
        float ringHeight = height * 0.62F;
        // The cloud swells by up to 25% at full charge.
        float expand = 1.0F + 0.25F * charge;

        // Particle positions relative to the cloud centre: each particle circles at its own seeded speed and
        // direction, its elevation wobbles around a seeded offset, and its distance breathes slightly.
        int particleCount = Math.max(8, Math.round(PARTICLE_COUNT * density));
        // For example, density 0.3 gives round(5.4) = 5, raised to 8.
        for (int i = 0; i < particleCount; i++) {
            // Longitude: a seeded start angle plus 0.12 to 0.37 radians per scaled second, turning
            // in a seeded direction.
            double spin = 2.0 * Math.PI * hashUnit(seed, i, 1) + (0.12 + 0.25 * hashUnit(seed, i, 2)) * (hashUnit(seed, i, 3) < 0.5F ? -1.0 : 1.0) * time;
            // Latitude: a seeded offset in [-1.1, 1.1) plus a wobble of amplitude 0.25 to 0.6, so
            // it can pass the clamp below.
            double drift = (hashUnit(seed, i, 4) - 0.5) * 2.2
                    + (0.25 + 0.35 * hashUnit(seed, i, 5)) * Math.sin((0.4 + 0.5 * hashUnit(seed, i, 6)) * time + 2.0 * Math.PI * hashUnit(seed, i, 7));
            double lift = Math.clamp(drift, -1.25, 1.25); // keeps particles away from the poles
            // The radius pulses within 5% either way and is multiplied by the charge swell, up to
            // 1.25.
            double breathe = (1.0 + 0.05 * Math.sin(1.3 * time + 2.0 * Math.PI * hashUnit(seed, i, 8))) * expand;
            double cosLift = Math.cos(lift);
            // A point on an ellipsoid with horizontal radius ringRadius and vertical radius
            // ringHeight.
            particleX[i] = (float) (cosLift * Math.cos(spin) * ringRadius * breathe);
            particleY[i] = (float) (Math.sin(lift) * ringHeight * breathe);
            particleZ[i] = (float) (cosLift * Math.sin(spin) * ringRadius * breathe);
            // Per-particle phase offset keeps neighbouring particles from flickering in sync.
            flicker[i] = 0.7F + 0.3F * (float) Math.sin(time * 2.3 + i * 1.9);
        }

        // Unit direction from the camera to the cloud centre; the line ribbons are widened perpendicular to it.
        class_243 camPos = camera.method_71156();
        // The cloud centre sits half the height above origin.
        double centerY = origin.field_1351 + height * 0.5;
        double vX = origin.field_1352 - camPos.field_1352;
        double vY = centerY - camPos.field_1351;
        double vZ = origin.field_1350 - camPos.field_1350;
        double viewLen = Math.sqrt(vX * vX + vY * vY + vZ * vZ);
        double fX;
        double fY;
        double fZ;
        if (viewLen > 1.0e-6) {
            fX = vX / viewLen;
            fY = vY / viewLen;
            fZ = vZ / viewLen;
        } else {
            // With the camera at the centre, +Z stands in so ribbons still get a side vector.
            fX = 0.0;
            fY = 0.0;
            fZ = 1.0;
        }

        // Camera axes for billboarding the particle quads.
        Vector3fc cameraLeft = camera.method_35689();
        Vector3fc cameraUp = camera.method_19336();
        double leftX = cameraLeft.x(), leftY = cameraLeft.y(), leftZ = cameraLeft.z();
        // Axes are normalised so halfSize is measured in blocks. A near-zero axis is left as it
        // is.
        double leftLen = Math.sqrt(leftX * leftX + leftY * leftY + leftZ * leftZ);
        if (leftLen > 1.0e-6) {
            leftX /= leftLen;
            leftY /= leftLen;
            leftZ /= leftLen;
        }
        double upX = cameraUp.x(), upY = cameraUp.y(), upZ = cameraUp.z();
        double upLen = Math.sqrt(upX * upX + upY * upY + upZ * upZ);
        if (upLen > 1.0e-6) {
            upX /= upLen;
            upY /= upLen;
            upZ /= upLen;
        }

        // Paired with the pop in the outer finally, so the stack stays balanced even if drawing
        // throws.
        matrices.method_22903();
        try {

            // Moves to the cloud centre relative to the camera, so particle coordinates act as
            // offsets from that centre.
            matrices.method_22904(origin.field_1352 - camPos.field_1352, centerY - camPos.field_1351, origin.field_1350 - camPos.field_1350);
            Matrix4f pose = matrices.method_23760().method_23761();

            // Pass 1: connection lines between particles closer than a reach that grows with the charge;
            // closer pairs get brighter lines.
            class_1921 lineLayer = RenderTypes.getTrianglesType(false);
            class_4588 consumers = VertexBuffers.getBuffer(lineLayer);
            try {
                // For example, ringRadius 0.70 gives a reach of 0.735 at charge 0 and about 0.99
                // at full charge.
                float maxGlowDist = ringRadius * 1.05F * (1.0F + 0.35F * charge);
                float maxGlowDistSq = maxGlowDist * maxGlowDist;
                for (int i = 0; i < particleCount; i++) {
                    // j starts past i so each pair gets one line.
                    for (int j = i + 1; j < particleCount; j++) {
                        float abx = particleX[j] - particleX[i];
                        float aby = particleY[j] - particleY[i];
                        float abz = particleZ[j] - particleZ[i];
                        float sepSq = abx * abx + aby * aby + abz * abz;
                        // Comparing squared distances skips the square root for pairs out of
                        // reach.
                        if (sepSq >= maxGlowDistSq) {
                            continue;
                        }
                        float nearness = 1.0F - (float) Math.sqrt(sepSq) / maxGlowDist;
                        // The weight is nearness to the power 1.5, so nearness 0.5 gives about
                        // 0.35. Pairs with nearness below about 0.046 fall under the 0.01 cutoff.
                        float glowWeight = nearness * (float) Math.sqrt(nearness);
                        if (glowWeight <= 0.01F) {
                            continue;
                        }
                        int capColorLine = ColorUtils.scaleAlpha(capColor, alpha * glowWeight * (0.75F + 0.25F * charge));
                        emitRibbonSegment(consumers, pose,
                                particleX[i], particleY[i], particleZ[i], particleX[j], particleY[j], particleZ[j],
                                LINE_CORE_HALF_WIDTH, LINE_GLOW_HALF_WIDTH, capColorLine, fX, fY, fZ);
                    }
                }
            } finally {
                // Flushes the line batch even on an exception, before the sprite layer is fetched.
                VertexBuffers.draw(lineLayer);
            }

            // Pass 2: camera-facing sprites, optional halos first and the particle dots on top.
            class_1921 spriteLayer = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            class_4588 spriteConsumers = VertexBuffers.getBuffer(spriteLayer);
            try {
                if (drawHalos) {
                    // Halo half-size grows from 0.14 to 0.21 at full charge.
                    float haloSize = GLOW_RADIUS * (1.0F + 0.5F * charge);
                    for (int i = 0; i < particleCount; i++) {
                        // flicker stays in [0.4, 1.0], so halos peak at 28% of alpha.
                        int haloColor = ColorUtils.scaleAlpha(iconColor, alpha * 0.28F * flicker[i]);
                        quadOffset(spriteConsumers, pose, particleX[i], particleY[i], particleZ[i], haloSize, haloColor,
                                leftX, leftY, leftZ, upX, upY, upZ);
                    }
                }
                // Dots are emitted after the halos in the same batch so they draw over them.
                for (int i = 0; i < particleCount; i++) {
                    int gemColorAlpha = ColorUtils.scaleAlpha(gemColor, alpha * (0.6F + 0.4F * flicker[i]));
                    // For example, flicker 1 gives 0.05 * 1.10 = 0.055, rising to 0.077 at full
                    // charge.
                    float gemHalf = BILLBOARD_SIZE * (0.75F + 0.35F * flicker[i]) * (1.0F + 0.4F * charge);
                    quadOffset(spriteConsumers, pose, particleX[i], particleY[i], particleZ[i], gemHalf, gemColorAlpha,
                            leftX, leftY, leftZ, upX, upY, upZ);
                }
            } finally {
                VertexBuffers.draw(spriteLayer);
            }
        } finally {
            matrices.method_22909();
        }

    }

    // Blends the RGB channels of from toward to by t (clamped to [0,1]), keeping from's alpha.
    private static int lerpColor(int from, int to, float t) {
        // The alpha of to is ignored.
        float u = Math.clamp(t, 0.0F, 1.0F);
        int alpha = from & 0xFF000000;
        int r = (from >> 16) & 0xFF;
        int g = (from >> 8) & 0xFF;
        int b = from & 0xFF;
        // Casts truncate toward from, so 0x40 toward 0xFF at 0.5 gives 64 + 95 = 159.
        int outR = r + (int) ((((to >> 16) & 0xFF) - r) * u);
        int outG = g + (int) ((((to >> 8) & 0xFF) - g) * u);
        int outB = b + (int) (((to & 0xFF) - b) * u);
        return alpha | (outR << 16) | (outG << 8) | outB;
    }
}
