/*
 * Draws a water effect that climbs a set of boxes from PlayerBoxes, in two passes that share one
 * seeded particle set. A progress value drives a water level from 0 up to the highest box top: it
 * starts rising at progress 0.06 and reaches the top at 0.62. renderSpray draws edge geometry for
 * each box through a vertex consumer, plus the whole life of tumbling triangle and quad particles.
 * renderParticles draws sprites along the level's outline and only the first 0.22 of each
 * particle's life. Both passes rebuild the particles from Random(seed ^ 0xD3L) through
 * sampleParticle in the same order, so with equal seed, count, boxes and radius a given particle
 * index is the same surface point in both passes.
 */
package app.hud;

import java.awt.Color;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

@Environment(EnvType.CLIENT)
public final class WaterSprayRenderer {

    private static final float SPREAD_FACTOR = 0.4F;
    private static final long RANDOM_SEED = 211L;
    /**
     * Particle state layout written by sampleParticle: 0-2 position, 3-5 outward normal, 6-8
     * tangent, 9-11 bitangent, 12 size, 13-14 phase angles, 15-17 unit spin axis, 18 spin rate, 19
     * shape pick, 20 surface height.
     */
    private static final int PARTICLE_STATE_SIZE = 21;
    private static final Color DARK_COLOR = new Color(46, 44, 50);
    private static final float HIGHLIGHT_LEVEL = 0.62F;
    private static final double MAX_STEP = 0.2;
    private static final double LIP_HEIGHT = 0.028;
    /**
     * Progress at which the level starts rising; a particle at height y starts at FADE_START + (y
     * / maxY) * 0.56.
     */
    private static final float FADE_START = 0.06F;
    /**
     * Span of progress over which a particle's local time t goes from 0 to 1.
     */
    private static final float FADE_RANGE = 0.36F;
    private static final float FADE_IN_RANGE = 0.05F;

    // Sprite-based pass: a ring of sprites along each box outline at the
    // current level, plus the early phase of the spray particles.
    public static void renderParticles(
        ShapeRenderer.Sprites sprites,
        class_243 cam,
        float modHeight,
        float modRadius,
        float rotation,
        Color colour,
        float radius,
        int count,
        long seed,
        float progress,
        boolean toBottom
    ) {
        double[][] boxes = PlayerBoxes.getBoundingBoxes(modRadius, modHeight);
        double[] rad = PlayerBoxes.rotation2d(rotation);
        double maxY = maxHeight(boxes);
        // Example: progress 0.34 gives (0.28 / 0.56) = 0.5, so the level is at half of maxY; it
        // clamps to maxY from progress 0.62 on.
        double level = maxY * Math.clamp((progress - FADE_START) / 0.56f, 0.0f, 1.0f);

        // Sprite ring along the outline of every box the current level cuts through.
        Color whiteish   = ShapeRenderer.lerpColor(colour, Color.WHITE, toBottom ? 0.7f : 0.35f);
        long spraySeed = seed;
        if (progress > FADE_START && level < maxY) {
            // Changes once per 1/60 of progress, so the scatter hash below gives new sprite sizes
            // at that rate and the ring flickers.
            int sprayStep = (int) (progress * 60);
            int idx = 0;
            for (double[] b : boxes) {
                // Only boxes whose vertical span strictly contains the level get a ring; boxes
                // fully below or above it are skipped.
                if (level <= b[1] || level >= b[4]) continue;
                // Indices 0-2 of a box are used as its lower corner and 3-5 as its upper corner,
                // so these are the four footprint corners in order around the rectangle.
                double[][] corners = {{b[0], b[2]}, {b[3], b[2]}, {b[3], b[5]}, {b[0], b[5]}};
                for (int i = 0; i < 4; i++) {
                    double[] a = corners[i];
                    double[] c = corners[(i + 1) % 4];
                    double length = Math.hypot(c[0] - a[0], c[1] - a[1]);
                    // Spaces sprites about 0.09 apart; an edge of length 0.6 gives ceil(6.67) = 7
                    // segments, with sprites at the midpoints (k + 0.5) / 7.
                    int segs = Math.max(1, (int) Math.ceil(length / 0.09));
                    for (int k = 0; k < segs; k++) {
                        double t = (k + 0.5) / segs;
                        double lx = a[0] + (c[0] - a[0]) * t;
                        double lz = a[1] + (c[1] - a[1]) * t;
                        // Hash of the seed, the step and the running sprite index, mapped into
                        // [0.45, 1.0); it scales both sprite size and alpha.
                        float scatter = (float) (0.45 + 0.55 * ShapeRenderer.toUnitDouble(ShapeRenderer.mixSeed(
                            spraySeed + sprayStep * 7919L + idx * 104729L)));
                        float alpha = 0.6f * scatter;
                        sprites.drawQuadAt(
                            cam.field_1352 + lx * rad[0] + lz * rad[2],
                            cam.field_1351 + level,
                            cam.field_1350 + lx * rad[1] + lz * rad[3],
                            0.075f * radius * scatter,
                            alpha,
                            ShapeRenderer.colorWithAlpha(whiteish, alpha));
                        idx++;
                    }
                }
            }
        }

        Random positionRng = new Random(seed ^ 0xD3L);
        double[] cumulative = cumulativeArea(boxes);
        double[] particle = new double[PARTICLE_STATE_SIZE];
        // One horizontal unit direction per seed, shared by all particles; renderSpray derives the
        // identical value from the same seed.
        double theta = ShapeRenderer.toUnitDouble(ShapeRenderer.mixSeed(seed ^ 0xD3L)) * Math.PI * 2;
        double[] direction = { Math.cos(theta), Math.sin(theta) };
        double[] vertex = new double[3];

        // Must match renderSpray's particle count for the sprite phase to line up with the same
        // particles there.
        int particleCount = particleCount(count);
        for (int i = 0; i < particleCount; i++) {
            sampleParticle(positionRng, boxes, cumulative, rad, radius, particle);
            float t = computeFade(particle[20], maxY, progress);
            // Only the early part of the life is drawn as sprites; at t = 0.11 alpha is 0.5 * 0.5
            // = 0.25.
            if (t < 0.0f || t >= 0.22f) continue;
            computeOffset(particle, direction, radius, t, vertex);
            float alpha = 0.5f * (1.0f - t / 0.22f);
            Color c = t < 0.1f ? whiteish : colour;
            sprites.drawQuadAt(
                cam.field_1352 + vertex[0],
                cam.field_1351 + vertex[1],
                cam.field_1350 + vertex[2],
                (float) (particle[12] * 2.6),
                alpha,
                ShapeRenderer.colorWithAlpha(c, alpha));
        }
    }

    /**
     * Local time of a particle at height y: for y = maxY / 2 and progress 0.52, fadeStart is 0.34
     * and t = 0.18 / 0.36 = 0.5. Negative before the level reaches y.
     */
    private static float computeFade(double y, double maxHeight, float progress) {
        double ny = y / maxHeight;
        double fadeStart = FADE_START + ny * 0.56f;
        return (float) ((progress - fadeStart) / FADE_RANGE);
    }

    private static double maxHeight(double[][] boxes) {
        double m = 0.0f;
        for (double[] b : boxes) {
            m = Math.max(m, b[4]);
        }
        // Falls back to 1.0 when no box top is above 0, including an empty array, so the divisions
        // by maxY never divide by zero.
        return m <= 0.0 ? 1.0 : m;
    }

    // Rotates (vx, vy, vz) around the unit axis (ax, ay, az) by the angle with cosine ca and sine sa.
    private static double[] rotateVector(double vx, double vy, double vz, double ax, double ay, double az, double ca, double sa) {
        // Rodrigues' rotation, v cos + (a x v) sin + a (a . v)(1 - cos); the axis must be unit
        // length, which sampleParticle ensures.
        double dot = ax * vx + ay * vy + az * vz;
        double cx = ay * vz - az * vy;
        double cy = az * vx - ax * vz;
        double cz = ax * vy - ay * vx;
        double oc = dot * (1.0 - ca);
        return new double[]{
            vx * ca + cx * sa + ax * oc,
            vy * ca + cy * sa + ay * oc,
            vz * ca + cz * sa + az * oc
        };
    }

    private static void renderParticle(
        class_4588 vc,
        class_4587.class_4665 pose,
        class_243 cam,
        double[] particle,
        double[] forward,
        float radius,
        float t,
        Color colour,
        Color whiteish
    ) {
        double[] vertex = new double[3];
        computeOffset(particle, forward, radius, t, vertex);
        double ox = cam.field_1352 + vertex[0];
        double oy = cam.field_1351 + vertex[1];
        double oz = cam.field_1350 + vertex[2];
        // Shrinks linearly to half size at t = 1.
        double size = particle[12] * (1.0 - 0.5 * t);
        // Spin angle in radians grows with t; the rate's magnitude lies in [5, 14) and its sign
        // depends on the shape pick.
        double spin = particle[18] * t;
        double sa = Math.sin(spin);
        double ca = Math.cos(spin);
        double axX = particle[15], axY = particle[16], axZ = particle[17];

        double[] right = rotateVector(particle[6], particle[7], particle[8], axX, axY, axZ, ca, sa);
        double[] up = rotateVector(particle[9], particle[10], particle[11], axX, axY, axZ, ca, sa);

        // Highlight fades to the base colour, then to the dark colour.
        Color tint;
        if (t < 0.12f) {
            tint = ShapeRenderer.lerpColor(whiteish, colour, t / 0.12f);
        } else if (t < 0.55f) {
            // Example: t = 0.335 gives (0.215 / 0.43) = 0.5, halfway from the base colour to the
            // dark colour.
            tint = ShapeRenderer.lerpColor(colour, DARK_COLOR, (t - 0.12f) / 0.43f);
        } else {
            tint = DARK_COLOR;
        }
        // Holds 0.95 until t = 0.6, then falls linearly to 0 at t = 1; t = 0.8 gives 0.475.
        float alpha = t < 0.6f ? 0.95f : 0.95f * (1.0f - (t - 0.6f) / 0.4f);
        int col = ShapeRenderer.colorWithAlpha(tint, alpha);

        // The same pick sets a positive spin in sampleParticle, so triangles spin one way and
        // quads the other.
        if (particle[19] < 0.5) {
            // Triangle (about half of the particles)
            double r = size;
            // Vertices lie at distance r from the centre, 120 degrees apart (cos = -0.5, sin ≈
            // 0.87), giving an equilateral triangle.
            ShapeRenderer.emitTriangle(vc, pose,
                ox + right[0] * r, oy + right[1] * r, oz + right[2] * r,
                ox - right[0] * r * 0.5 + up[0] * r * 0.87, oy - right[1] * r * 0.5 + up[1] * r * 0.87, oz - right[2] * r * 0.5 + up[2] * r * 0.87,
                ox - right[0] * r * 0.5 - up[0] * r * 0.87, oy - right[1] * r * 0.5 - up[1] * r * 0.87, oz - right[2] * r * 0.5 - up[2] * r * 0.87,
                col, col, col);
        } else {
            // Quad (the other half)
            double sx = size * 0.75;
            double sxX = right[0] * sx, sxY = right[1] * sx, sxZ = right[2] * sx;
            double syX = up[0] * sx, syY = up[1] * sx, syZ = up[2] * sx;
            ShapeRenderer.emitUniformQuad(vc, pose,
                ox - sxX - syX, oy - sxY - syY, oz - sxZ - syZ,
                ox - sxX + syX, oy - sxY + syY, oz - sxZ + syZ,
                ox + sxX + syX, oy + sxY + syY, oz + sxZ + syZ,
                ox + sxX - syX, oy + sxY - syY, oz + sxZ - syZ,
                col);
        }
    }

    public static void renderSpray(
        class_4588 vc,
        class_4587.class_4665 pose,
        class_243 cam,
        float modHeight,
        float modRadius,
        float rotation,
        Color colour,
        float radius,
        int count,
        long seed,
        float progress,
        boolean toBottom,
        class_243 cameraPos
    ) {
        double[][] boxes = PlayerBoxes.getBoundingBoxes(modRadius, modHeight);
        double[] rad = PlayerBoxes.rotation2d(rotation);
        double maxY = maxHeight(boxes);
        double level = maxY * Math.clamp((progress - FADE_START) / 0.56f, 0.0f, 1.0f);
        // Ramps edge alpha from 0 to 1 over the first 0.05 of progress; progress 0.025 gives 0.5.
        float fadeIn = Math.min(1.0f, progress / FADE_IN_RANGE);
        Color whiteish   = ShapeRenderer.lerpColor(colour, Color.WHITE, toBottom ? 0.7f : 0.35f);

        // Once the level has reached maxY, no box gets edge geometry.
        if (level < maxY) {
            for (double[] b : boxes) {
                renderWaterEdge(vc, pose, cam, b, rad, level, colour, whiteish, fadeIn, cameraPos);
            }
        }

        Random positionRng = new Random(seed ^ 0xD3L);
        double[] cumulative = cumulativeArea(boxes);
        double[] particle = new double[PARTICLE_STATE_SIZE];
        double theta = ShapeRenderer.toUnitDouble(ShapeRenderer.mixSeed(seed ^ 0xD3L)) * Math.PI * 2;
        double[] forward = { Math.cos(theta), Math.sin(theta) };

        // Same formula as particleCount, which renderParticles uses.
        int particleCount = Math.clamp(count * 10, 60, 400);

        for (int i = 0; i < particleCount; i++) {
            sampleParticle(positionRng, boxes, cumulative, rad, radius, particle);
            // Same local time as computeFade; here the whole life t in [0, 1) is drawn.
            float t = (float) ((progress - (FADE_START + (particle[20] / maxY) * 0.56f)) / FADE_RANGE);
            if (t < 0.0f || t >= 1.0f) continue;
            renderParticle(vc, pose, cam, particle, forward, radius, t, colour, whiteish);
        }
    }

    // Running total of the sampled surface area (side faces plus top) per box.
    private static double[] cumulativeArea(double[][] boxes) {
        double[] out = new double[boxes.length];
        double sum = 0.0;
        for (int i = 0; i < boxes.length; i++) {
            double[] b = boxes[i];
            double dx = b[3] - b[0];
            double dy = b[4] - b[1];
            double dz = b[5] - b[2];
            // Four side faces plus the top, with no bottom. Example: a 0.6 x 1.8 x 0.6 box gives
            // 2*1.08 + 2*1.08 + 0.36 = 4.68.
            sum += 2 * dy * dz + 2 * dx * dy + dx * dz;
            out[i] = sum;
        }
        return out;
    }

    private static void sampleParticle(
        Random positionRng,
        double[][] boxes,
        double[] cumulative,
        double[] rad,
        float particleRadius,
        double[] out
    ) {
        // Scales by the total of all boxes, so at least one box is required.
        double areaPick = positionRng.nextDouble() * cumulative[cumulative.length - 1];
        double facePick = positionRng.nextDouble();
        double jitterA = positionRng.nextDouble();
        double jitterB = positionRng.nextDouble();
        double sizePick = positionRng.nextDouble();
        out[13] = positionRng.nextDouble() * Math.PI * 2;
        out[14] = positionRng.nextDouble() * Math.PI * 2;
        double axisX = positionRng.nextDouble() - 0.5;
        double axisY = positionRng.nextDouble() - 0.5;
        double axisZ = positionRng.nextDouble() - 0.5;
        double spinPick = positionRng.nextDouble();
        double shapePick = positionRng.nextDouble();
        // Every call consumes exactly 13 draws, so particle i depends only on the seed and i;
        // dropping this draw would change every particle after the first.
        positionRng.nextDouble(); // drawn but unused

        int boxIdx = 0;
        // Linear scan for the first box whose running area reaches the pick; with totals {4.68,
        // 6.0} a pick of 5 selects box 1, and the last box catches any rounding overflow.
        while (boxIdx < cumulative.length - 1 && areaPick > cumulative[boxIdx]) {
            boxIdx++;
        }
        double[] b = boxes[boxIdx];
        double dx = b[3] - b[0];
        double dy = b[4] - b[1];
        double dz = b[5] - b[2];
        double aYZ = dy * dz;
        double aXY = dx * dy;

        // Area-weighted pick of one of the side faces or the top face.
        double blend = facePick * (2 * aYZ + 2 * aXY + dx * dz);
        double normalX = 0.0;
        double normalY = 0.0;
        double normalZ = 0.0;
        double fx, fy, fz;
        double tangentX, tangentY, tangentZ;
        // The first 2 * aYZ of the range picks a min-x or max-x face, the next 2 * aXY a min-z or
        // max-z face, and the rest the top face.
        if (blend < 2 * aYZ) {
            boolean far = blend >= aYZ;
            fx = far ? b[3] : b[0];
            fy = b[1] + jitterA * dy;
            fz = b[2] + jitterB * dz;
            normalX = far ? 1.0 : -1.0;
            tangentX = 0.0;
            tangentY = 0.0;
            tangentZ = 1.0;
        } else if (blend < 2 * aYZ + 2 * aXY) {
            boolean far = blend - 2 * aYZ >= aXY;
            fx = b[0] + jitterA * dx;
            fy = b[1] + jitterB * dy;
            fz = far ? b[5] : b[2];
            normalZ = far ? 1.0 : -1.0;
            tangentX = 1.0;
            tangentY = 0.0;
            tangentZ = 0.0;
        } else {
            fx = b[0] + jitterA * dx;
            fy = b[4];
            fz = b[2] + jitterB * dz;
            normalY = 1.0;
            tangentX = 1.0;
            tangentY = 0.0;
            tangentZ = 0.0;
        }

        // Position, outward normal and tangent, rotated into the shape's orientation.
        out[0] = fx * rad[0] + fz * rad[2];
        out[1] = fy;
        out[2] = fx * rad[1] + fz * rad[3];
        out[3] = normalX * rad[0] + normalZ * rad[2];
        out[4] = normalY;
        out[5] = normalX * rad[1] + normalZ * rad[3];
        out[6] = tangentX * rad[0] + tangentZ * rad[2];
        out[7] = tangentY;
        out[8] = tangentX * rad[1] + tangentZ * rad[3];
        // Bitangent = normal x tangent
        out[9] = out[4] * out[8] - out[5] * out[7];
        out[10] = out[5] * out[6] - out[3] * out[8];
        out[11] = out[3] * out[7] - out[4] * out[6];
        // Size between 0.055 and 0.11 times the radius.
        out[12] = (0.055 + sizePick * 0.055) * particleRadius;

        double lenA = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        // A near-zero random axis falls back to +Y rather than dividing by a tiny length.
        if (lenA < 0.0001) {
            out[15] = 0.0;
            out[16] = 1.0;
            out[17] = 0.0;
        } else {
            out[15] = axisX / lenA;
            out[16] = axisY / lenA;
            out[17] = axisZ / lenA;
        }
        out[18] = (5.0 + spinPick * 9.0) * (shapePick < 0.5 ? 1.0 : -1.0);
        out[19] = shapePick;
        out[20] = fy;
    }

    // Flat horizontal quad over a rotated box footprint.
    private static void renderFlatQuad(class_4588 vc, class_4587.class_4665 pose, double cx, double y, double cz,
        double axX, double axZ, double bX, double bZ, double halfX, double halfZ, int col) {
        // Corners are the centre offset by ±halfX along (axX, axZ) and ±halfZ along (bX, bZ), all
        // at height y.
        double nx = axX * halfX;
        double nz = axZ * halfX;
        double pnx = bX * halfZ;
        double pnz = bZ * halfZ;
        ShapeRenderer.emitUniformQuad(vc, pose,
            cx - nx - pnx, y, cz - nz - pnz,
            cx - nx + pnx, y, cz - nz + pnz,
            cx + nx + pnx, y, cz + nz + pnz,
            cx + nx - pnx, y, cz + nz - pnz,
            col);
    }

    private static void renderWaterEdge(class_4588 vc, class_4587.class_4665 pose, class_243 cam,
        double[] b, double[] rad, double level, Color colour, Color whiteish, float alpha, class_243 cameraPos) {
        // The drawn part of the box starts at the water level or at the box bottom, whichever is
        // higher.
        double baseY = Math.max(b[1], level);
        double topY = b[4];
        // Nothing is drawn for a box the level has already covered, within 1e-4.
        if (baseY >= topY - 1.0e-4) return;

        boolean rising = level > b[1];
        // Wet band reaches MAX_STEP above the level, capped at the top. For a box spanning 0 to
        // 1.8, level 0.5 gives a band up to 0.7 and level 1.7 one up to 1.8; below the box bottom
        // the band is empty.
        double wetness = rising ? Math.min(topY, baseY + MAX_STEP) : baseY;

        double rotX = rad[0];
        double rotZ = rad[1];
        double rotHVX = rad[2];
        double rotHVZ = rad[3];

        double midX = (b[0] + b[3]) * 0.5;
        double midZ = (b[2] + b[5]) * 0.5;
        double radiusX = (b[3] - b[0]) * 0.5;
        double radiusZ = (b[5] - b[2]) * 0.5;

        double ox = cam.field_1352 + midX * rotX + midZ * rotHVX;
        double oz = cam.field_1350 + midX * rotZ + midZ * rotHVZ;
        double yBase = cam.field_1351 + baseY;
        double yWetness = cam.field_1351 + wetness;
        double yTop = cam.field_1351 + topY;

        int wetCol = ShapeRenderer.colorWithAlpha(whiteish, 0.9f * alpha);
        int baseCol = ShapeRenderer.colorWithAlpha(colour, 0.4f * alpha);

        for (int side = 0; side < 4; side++) {
            boolean alongZ = side < 2;
            double sign = (side % 2 == 0) ? 1.0 : -1.0;
            // Sides 0 and 1 step along ± the first rotated axis and sides 2 and 3 along ± the
            // second, so pd is the centre of each side face.
            double dx = alongZ ? rotX * sign : rotHVX * sign;
            double dz = alongZ ? rotZ * sign : rotHVZ * sign;
            double halfA = alongZ ? radiusX : radiusZ;
            double halfP = alongZ ? radiusZ : radiusX;
            double tx = alongZ ? rotHVX : rotX;
            double tz = alongZ ? rotHVZ : rotZ;

            double pdx = ox + dx * halfA;
            double pdz = oz + dz * halfA;

            double fx2 = (pdx - cameraPos.field_1352);
            double fz2 = (pdz - cameraPos.field_1350);
            // Negative when the vector from cameraPos to the face centre points against the
            // outward direction, so only sides that face cameraPos draw their bands.
            boolean facing = (dx * fx2 + dz * fz2) < 0;
            int faceCol = ShapeRenderer.colorWithAlpha(
                ShapeRenderer.dimColor(colour, alongZ ? 0.82f : 0.68f), 0.4f * alpha);

            if (facing) {
                if (rising && wetness > baseY) {
                    ShapeRenderer.emitBeamQuads(vc, pose,
                        pdx, yBase, pdz, pdx, yWetness, pdz,
                        tx, 0, tz, (float) halfP, (float) halfP, wetCol, baseCol);
                }
                // The upper band fades from the base colour when rising; otherwise it is uniformly
                // the dimmed side colour.
                if (yTop > yWetness) {
                    ShapeRenderer.emitBeamQuads(vc, pose,
                        pdx, yWetness, pdz, pdx, yTop, pdz,
                        tx, 0, tz, (float) halfP, (float) halfP,
                        rising ? baseCol : faceCol, faceCol);
                }
            }

            // The bright lip at the water line is pushed 0.006 outward and widened by the same
            // amount, and it is drawn on all four sides whether they face cameraPos or not.
            if (rising) {
                double lx = pdx + dx * 0.006;
                double lz2 = pdz + dz * 0.006;
                ShapeRenderer.emitBeamQuads(vc, pose,
                    lx, yBase, lz2, lx, yBase + LIP_HEIGHT, lz2,
                    tx, 0, tz, (float) (halfP + 0.006), (float) (halfP + 0.006),
                    ShapeRenderer.colorWithAlpha(Color.WHITE, 0.95f * alpha),
                    ShapeRenderer.colorWithAlpha(whiteish, 0.6f * alpha));
            }
        }

        // The top cap is drawn only when cameraPos is above the box top.
        if (cameraPos.field_1351 > yTop) {
            renderFlatQuad(vc, pose, ox, yTop, oz,
                rotX, rotZ, rotHVX, rotHVZ,
                radiusX, radiusZ,
                ShapeRenderer.colorWithAlpha(colour, 0.4f * alpha));
        }

        // The water surface quad at the current level is drawn only while the level is inside the
        // box.
        if (rising) {
            renderFlatQuad(vc, pose, ox, yBase, oz,
                rotX, rotZ, rotHVX, rotHVZ,
                radiusX, radiusZ,
                ShapeRenderer.colorWithAlpha(whiteish, 0.5f * alpha));
        }
    }

    private static void computeOffset(double[] p, double[] forward, float radius, float t, double[] out) {
        // Offset along the particle's outward normal, eased by ShapeRenderer.easeOutCubic to 0.22
        // * radius at t = 1.
        double flow = ShapeRenderer.easeOutCubic(t) * 0.22 * radius;
        // Drifts along the shared forward direction, growing as 1.1t² + 0.25t; this is 1.35 *
        // radius at t = 1.
        double gravity = (1.1 * t * t + 0.25 * t) * radius;
        double uplift = 0.75 * t * radius;
        // Sway is sideways to forward, and stutter is vertical; both have amplitudes that grow
        // with t, with phases taken from the particle.
        double sway = Math.sin(t * 8.0 + p[13]) * 0.16 * t * radius;
        double stutter = Math.cos(t * 6.0 + p[14]) * 0.06 * t * radius;

        // Forward (f0, f1) and its perpendicular (-f1, f0) build the horizontal drift; the
        // particle's y is not rotated.
        out[0] = p[0] + p[3] * flow + forward[0] * gravity - forward[1] * sway;
        out[1] = p[1] + p[4] * flow + uplift + stutter;
        out[2] = p[2] + p[5] * flow + forward[1] * gravity + forward[0] * sway;
    }

    // Number of spray particles for a given density.
    public static int particleCount(int density) {
        // Example: density 3 gives 30, raised to 60; density 50 gives 500, capped at 400.
        return Math.clamp(density * 10, 60, 400);
    }

    private WaterSprayRenderer() {}
}
