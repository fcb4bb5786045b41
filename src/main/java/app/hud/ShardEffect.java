/*
 * Builds and draws a shatter animation for a shape made of boxes, on the client only. build clips
 * each box against 3 to 6 seeded planes into convex pieces and gives every piece a throw velocity,
 * spin axis and rest height. The resulting Model is then reused every frame. render draws the
 * pieces back to front plus the crack lines, and renderParticles adds flashes, spark streaks and a
 * glow, both timed by one animationTime whose fade reaches zero at 1.0. Both paths call
 * computeTransform, which writes each piece's position and rotation into the Model's shared
 * transforms buffer, so that buffer holds only the values of the latest call.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Shatter effect: a shape made of boxes is cut by a few random planes into
 * pieces. Each cut lights up along its plane in turn, throwing sparks; after
 * the last cut the pieces fly apart, tumble, bounce once and the whole effect
 * fades out.
 */
@Environment(EnvType.CLIENT)
public final class ShardEffect {

    /**
     * Only static helpers live here; the class cannot be instantiated from outside.
     */
    private ShardEffect() {}

    /** Pieces whose farthest vertex is closer than this to their centre are dropped. */
    private static final double MIN_EXTENT = 0.025;
    /**
     * Time of the earliest cut: build gives one cut this delay, the rest follow 0.035 apart, and
     * the break time is also counted from it.
     */
    private static final float MIN_RISE = 0.03F;
    /** Share of the landing velocity a piece keeps for its bounce. */
    private static final double DAMP = 0.40;
    /** Alpha the crack lines keep until the pieces break apart. */
    private static final float SPREAD_FACTOR = 0.4F;
    /** Time after the break over which cut faces appear and crack lines vanish. */
    private static final float FADE_IN = 0.06F;
    /** Time over which the whole effect fades in. */
    private static final float RISE_TIME = 0.03F;
    /**
     * Base width unit of a crack line: renderSparks draws a fresh line at twice this times scale,
     * narrowing to once this as its own fade reaches zero.
     */
    private static final float LINE_WIDTH = 0.035F;
    /**
     * XORed into the caller's seed in build, and in renderParticles together with a further
     * constant so that the spark stream differs from the one that built the pieces.
     */
    private static final long SEED_MIX = 223L;
    /** Sparks thrown from each cut. */
    private static final int SPARKS_PER_SHARD = 9;
    /** How far each piece is pushed away from every cut that has happened. */
    private static final double SPARK_SPEED = 0.018;
    /** How long a crack line stays lit after its cut. */
    private static final float SECOND_PHASE_START = 0.12F;
    /** Time after the break over which cut faces cool down and the glow fades. */
    private static final float LATE_PHASE = 0.45F;
    /** Point of the effect's time after which everything fades out. */
    private static final float FADE_START = 0.78F;
    /**
     * Near-black base of the outer faces; renderChunks moves it only 18% toward the effect colour,
     * so uncut surfaces stay dark while cut faces carry the colour.
     */
    private static final Color DARK_COLOR = new Color(30, 30, 36);
    /**
     * Used for the landing and bounce times in fallPosition; the position formulas there write its
     * half, 3.0, as a literal, so both must change together.
     */
    private static final double GRAVITY = 6.0;
    /** Pause between the last cut and the break. */
    private static final float BREAK_DELAY = 0.04F;
    /**
     * Tolerance in clip: vertices within this distance of a plane count as lying on it, are kept,
     * and also become cap points.
     */
    private static final double EPSILON = 1e-07;

    /**
     * Draws one lit crack line per cut, centred on the cut origin and running along its tangent. A
     * line starts once animationTime passes the cut's delay and reaches full length after about
     * 0.034 (settle hits 1 when phaseTime reaches 1/3.5). Its own fade runs out 0.12 after the
     * cut. Until the break it never drops below baseAlpha 0.4; after the break all lines fade
     * together over FADE_IN, and then the method draws nothing.
     */
    private static void renderSparks(class_4588 vertexConsumer, class_4587.class_4665 entry, class_243 center, Model model, Color color, float scale, float animationTime, boolean theme, class_243 cameraPos) {
        // Negative before the break, 0 at model.duration and 1 after FADE_IN more; e.g. 0.03 past
        // the break gives 0.5, so baseAlpha becomes 0.4 × 0.5 = 0.2.
        float dissolveProgress = (animationTime - model.duration) / FADE_IN;

        if (dissolveProgress >= 1.0F) return;
        float baseAlpha = SPREAD_FACTOR * (dissolveProgress <= 0.0F ? 1.0F : (1.0F - dissolveProgress));

        for (int i = 0; i < model.axisCount; i++) {
            float phaseTime = (animationTime - model.delays[i]) / SECOND_PHASE_START;
            // Cuts that have not happened yet draw nothing.
            if (phaseTime < 0.0F) continue;
            float settle = ShapeRenderer.easeOutCubic(Math.min(1.0F, phaseTime * 3.5F));
            float fade = Math.max(0.0F, 1.0F - phaseTime);
            // Taking the larger value keeps every finished crack line visible at the base alpha
            // until the pieces fly apart.
            float alpha = Math.max(fade * fade, baseAlpha);
            if (alpha <= 0.004F) continue;

            double half = model.radii[i];
            double ax = model.tangents[i * 3];
            double ay = model.tangents[i * 3 + 1];
            double az = model.tangents[i * 3 + 2];
            double cx = center.field_1352 + model.origins[i * 3];
            double cy = center.field_1351 + model.origins[i * 3 + 1];
            double cz = center.field_1350 + model.origins[i * 3 + 2];

            double viewX = cx - cameraPos.field_1352;
            double viewY = cy - cameraPos.field_1351;
            double viewZ = cz - cameraPos.field_1350;

            // The cross product of the line direction with the camera-to-centre vector is
            // perpendicular to both, so the flat line is turned toward the viewer; when looking
            // straight along the line it has no length and the line is skipped.
            double crossX = ay * viewZ - az * viewY;
            double crossY = az * viewX - ax * viewZ;
            double crossZ = ax * viewY - ay * viewX;
            double len = Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);
            if (len < 1.0E-6) continue;

            class_243 normal = new class_243(crossX / len, crossY / len, crossZ / len);
            // The line starts radii[i] back along the tangent. end is built from the tangent
            // alone, a vector whose length grows from 0 to 2·half with settle, so the line sweeps
            // out in the tangent's direction, which build flips at random.
            class_243 start = new class_243(cx - ax * half, cy - ay * half, cz - az * half);
            class_243 end = new class_243(ax * half * 2.0 * settle, ay * half * 2.0 * settle, az * half * 2.0 * settle);

            // Width goes from 2·LINE_WIDTH·scale at the cut to LINE_WIDTH·scale once fade hits 0.
            float width = (LINE_WIDTH + LINE_WIDTH * fade) * scale;
            ShapeRenderer.drawSpark(vertexConsumer, entry, start, end, normal, width, color, alpha);
            // With the flag set, a white core at 35% width is drawn over the coloured line with
            // the same alpha.
            if (theme) {
                ShapeRenderer.drawSpark(vertexConsumer, entry, start, end, normal, width * 0.35F, Color.WHITE, alpha);
            }
        }
    }

    /** Clips a convex piece to the side of the plane with n·p <= offset and closes the cut with a cap face. */
    private static List<Poly> clip(List<Poly> polys, double nx, double ny, double nz, double offset, int cut) {
        // Each face is clipped on its own, edge by edge: points on the kept side are copied,
        // crossing edges add an intersection point, and every point on the plane or created on it
        // is also collected for the cap. A shared vertex or crossing is met once from each face
        // that holds it, so capPoints holds duplicates, which orderCapPoints removes.
        List<Poly> result = new ArrayList<>(polys.size() + 1);
        List<double[]> capPoints = new ArrayList<>();
        for (Poly poly : polys) {
            List<double[]> points = poly.points();
            int size = points.size();
            List<double[]> kept = new ArrayList<>(size + 2);
            for (int i = 0; i < size; i++) {
                double[] current = points.get(i);
                double[] next = points.get((i + 1) % size);
                // Signed distances: negative on the kept side, positive on the removed side.
                double currentDistance = nx * current[0] + ny * current[1] + nz * current[2] - offset;
                double nextDistance = nx * next[0] + ny * next[1] + nz * next[2] - offset;
                // A vertex within EPSILON of the plane is kept without creating a crossing, so an
                // edge that only touches the plane is not split.
                if (currentDistance <= EPSILON) {
                    kept.add(current);
                    if (currentDistance >= -EPSILON) {
                        capPoints.add(current);
                    }
                }
                // Only strict crossings get an intersection; t is the fraction along the edge
                // where the distance is zero, e.g. distances -0.2 and 0.6 give t = 0.2 / 0.8 =
                // 0.25.
                if (currentDistance < -EPSILON && nextDistance > EPSILON || currentDistance > EPSILON && nextDistance < -EPSILON) {
                    double t = currentDistance / (currentDistance - nextDistance);
                    double[] hit = {current[0] + (next[0] - current[0]) * t, current[1] + (next[1] - current[1]) * t,
                            current[2] + (next[2] - current[2]) * t};
                    kept.add(hit);
                    capPoints.add(hit);
                }
            }
            // Faces left with fewer than three points lie on the removed side and are dropped.
            if (kept.size() >= 3) {
                result.add(new Poly(kept, poly.nx(), poly.ny(), poly.nz(), poly.cut()));
            }
        }
        // With fewer than three faces left the piece is essentially all on the removed side; the
        // empty list is then dropped by build, which also rejects results under four faces.
        if (result.size() < 3) {
            return List.of();
        }
        // The cap takes the plane normal, which points to the removed side and so out of this
        // piece, and records the cut index so renderChunks colours it as a cut face.
        List<double[]> cap = orderCapPoints(capPoints, nx, ny, nz);
        if (cap.size() >= 3) {
            result.add(new Poly(cap, nx, ny, nz, cut));
        }
        return result;
    }

    /**
     * Per-frame entry point: pieces are skipped when nearly invisible, while sparks are always
     * passed on because they time themselves from the cut delays and the break.
     */
    public static void render(class_4588 vertexConsumer, class_4587.class_4665 entry, class_243 center, Model model,
            Color color, float scale, float animationTime, boolean highlight, class_243 cameraPos) {
        // Full until FADE_START, then linear to zero at animationTime 1.0; e.g. 0.89 gives 1 -
        // 0.11 / 0.22 = 0.5.
        float fade = animationTime < FADE_START ? 1.0F : 1.0F - (animationTime - FADE_START) / (1.0F - FADE_START);
        // Also ramps in over RISE_TIME from the start; e.g. 0.015 gives half alpha before fade
        // applies.
        float alpha = Math.min(1.0F, animationTime / RISE_TIME) * fade;
        if (alpha > 0.004F) {
            renderChunks(vertexConsumer, entry, center, model, color, scale, animationTime, highlight, cameraPos, fade, alpha);
        }
        renderSparks(vertexConsumer, entry, center, model, color, scale, animationTime, highlight, cameraPos);
    }

    /**
     * Fills the Model's transforms, distances and drawOrder for this frame, orders pieces back to
     * front, then draws each visible face as a triangle fan in one flat colour.
     */
    private static void renderChunks(class_4588 vertexConsumer, class_4587.class_4665 entry, class_243 center, Model model,
            Color color, float scale, float animationTime, boolean highlight, class_243 cameraPos, float fade, float alpha) {
        Chunk[] chunks = model.chunks;
        double[] transforms = model.transforms;
        double[] distances = model.distances;
        int[] drawOrder = model.drawOrder;
        for (int i = 0; i < chunks.length; i++) {
            computeTransform(model, chunks[i], animationTime, scale, transforms, i * 12);
            double dx = center.field_1352 + transforms[i * 12] - cameraPos.field_1352;
            double dy = center.field_1351 + transforms[i * 12 + 1] - cameraPos.field_1351;
            double dz = center.field_1350 + transforms[i * 12 + 2] - cameraPos.field_1350;
            distances[i] = dx * dx + dy * dy + dz * dz;
            drawOrder[i] = i;
        }
        // Insertion sort, farthest piece first.
        for (int i = 1; i < drawOrder.length; i++) {
            int index = drawOrder[i];
            int j;
            // The strict comparison keeps pieces at equal distance in index order; each cut at
            // most doubles a piece, so a box yields at most 64 pieces and insertion sort is
            // enough.
            for (j = i - 1; j >= 0 && distances[drawOrder[j]] < distances[index]; j--) {
                drawOrder[j + 1] = drawOrder[j];
            }
            drawOrder[j + 1] = index;
        }
        Color baseColor = ShapeRenderer.lerpColor(DARK_COLOR, color, 0.18F);
        Color flashColor = highlight ? Color.WHITE : ShapeRenderer.lerpColor(color, Color.WHITE, 0.45F);
        Color deepColor = ShapeRenderer.dimColor(color, 0.25F);
        // Pieces shrink toward their centres as the effect fades: 1.0 until FADE_START, 0.65 when
        // fade reaches zero.
        double shrink = 1.0 - 0.35 * (1.0 - fade);
        // Cut faces stay hidden until the break and reach full opacity FADE_IN later; capAlpha is
        // 0 before then, which skips those faces below.
        float capReveal = Math.clamp((animationTime - model.duration) / FADE_IN, 0.0F, 1.0F);
        int outerAlpha = Math.clamp(Math.round(0.94F * alpha * 255.0F), 0, 255);
        int capAlpha = Math.clamp(Math.round(0.97F * alpha * capReveal * 255.0F), 0, 255);
        for (int index : drawOrder) {
            Chunk chunk = chunks[index];
            int base = index * 12;
            double px = center.field_1352 + transforms[base];
            double py = center.field_1351 + transforms[base + 1];
            double pz = center.field_1350 + transforms[base + 2];
            double m00 = transforms[base + 3];
            double m01 = transforms[base + 4];
            double m02 = transforms[base + 5];
            double m10 = transforms[base + 6];
            double m11 = transforms[base + 7];
            double m12 = transforms[base + 8];
            double m20 = transforms[base + 9];
            double m21 = transforms[base + 10];
            double m22 = transforms[base + 11];
            double[] vertices = chunk.vertices;
            for (int face = 0; face < chunk.faceStarts.length; face++) {
                double faceX = chunk.faceNormals[face * 3];
                double faceY = chunk.faceNormals[face * 3 + 1];
                double faceZ = chunk.faceNormals[face * 3 + 2];
                // Face normals are turned by the same matrix as the vertices, with no translation
                // since they are directions.
                double worldNormalX = m00 * faceX + m01 * faceY + m02 * faceZ;
                double worldNormalY = m10 * faceX + m11 * faceY + m12 * faceZ;
                double worldNormalZ = m20 * faceX + m21 * faceY + m22 * faceZ;
                int start = chunk.faceStarts[face];
                int count = chunk.faceSizes[face];
                double localX = vertices[start * 3] * shrink;
                double localY = vertices[start * 3 + 1] * shrink;
                double localZ = vertices[start * 3 + 2] * shrink;
                double firstX = px + m00 * localX + m01 * localY + m02 * localZ;
                double firstY = py + m10 * localX + m11 * localY + m12 * localZ;
                double firstZ = pz + m20 * localX + m21 * localY + m22 * localZ;
                double toX = firstX - cameraPos.field_1352;
                double toY = firstY - cameraPos.field_1351;
                double toZ = firstZ - cameraPos.field_1350;
                // Dot product of the world normal with the camera-to-vertex vector; an outward
                // normal facing the camera makes it negative.
                double facing = worldNormalX * toX + worldNormalY * toY + worldNormalZ * toZ;
                // Back faces are skipped.
                if (facing >= 0.0) {
                    continue;
                }
                int argb;
                // A face index of 0 or more marks a face made by that cut; -1 marks the original
                // box surface.
                if (chunk.faceCuts[face] >= 0) {
                    if (capAlpha == 0) {
                        continue;
                    }
                    // heat runs 0 to 1 over LATE_PHASE after the break: for its first 0.12 the
                    // face goes from the flash colour to the effect colour, then over the
                    // remaining 0.88 it cools toward deepColor; e.g. heat 0.56 is halfway there.
                    float heat = Math.clamp((animationTime - model.duration) / LATE_PHASE, 0.0F, 1.0F);
                    argb = capAlpha << 24 | (heat < SECOND_PHASE_START
                            ? ShapeRenderer.lerpColor(flashColor, color, heat / SECOND_PHASE_START)
                            : ShapeRenderer.lerpColor(color, deepColor, (heat - SECOND_PHASE_START) / 0.88F)).getRGB() & 0xffffff;
                } else {
                    // rim is 1 minus the cosine between normal and view ray, so faces seen edge-on
                    // get up to 70% of the effect colour; the shade factor is 1.0 for upward
                    // faces, 0.62 for sides, and clamps to 0.25 underneath.
                    double distance = Math.sqrt(toX * toX + toY * toY + toZ * toZ);
                    double rim = distance < 1e-06 ? 0.0 : 1.0 - Math.abs(facing) / distance;
                    argb = outerAlpha << 24 | ShapeRenderer.lerpColor(ShapeRenderer.dimColor(baseColor,
                            (float) Math.clamp(0.62 + 0.38 * worldNormalY, 0.25, 1.0)), color, (float) (rim * rim * 0.7))
                            .getRGB() & 0xffffff;
                }
                double previousX = 0.0;
                double previousY = 0.0;
                double previousZ = 0.0;
                // Fan triangulation from the first vertex: triangle (first, k-1, k) for each k
                // from 2, giving count - 2 triangles, which covers a convex face.
                for (int k = 1; k < count; k++) {
                    int vertex = (start + k) * 3;
                    double vx = vertices[vertex] * shrink;
                    double vy = vertices[vertex + 1] * shrink;
                    double vz = vertices[vertex + 2] * shrink;
                    double x = px + m00 * vx + m01 * vy + m02 * vz;
                    double y = py + m10 * vx + m11 * vy + m12 * vz;
                    double z = pz + m20 * vx + m21 * vy + m22 * vz;
                    if (k >= 2) {
                        ShapeRenderer.emitTriangle(vertexConsumer, entry, firstX, firstY, firstZ, previousX, previousY, previousZ, x, y, z, argb, argb, argb);
                    }
                    previousX = x;
                    previousY = y;
                    previousZ = z;
                }
            }
        }
    }

    /**
     * Equal arguments give an equal Model: all randomness comes from one Random seeded here, and
     * each cut and each piece draws a fixed number of values whether or not a branch uses them.
     */
    public static Model build(float width, float height, float yaw, float force, int complexity, long seed) {
        Random random = new Random(seed ^ SEED_MIX);
        double[][] boxes = PlayerBoxes.getBoundingBoxes(width, height);
        double[] rotation = PlayerBoxes.rotation2d(yaw);
        // top is the highest box top (starting from zero) and span is twice the largest x reach;
        // they scale cut heights and crack line lengths.
        double top = 0.0;
        double span = 0.0;
        for (double[] box : boxes) {
            top = Math.max(top, box[4]);
            span = Math.max(span, Math.max(Math.abs(box[0]), Math.abs(box[3])) * 2.0);
        }
        // complexity / 5, rounded and limited to 3..6 cuts; e.g. 20 gives 4, while 40 gives 8 and
        // is clamped to 6.
        int cutCount = Math.clamp(Math.round(complexity / 5.0F), 3, 6);
        double[] normals = new double[cutCount * 3];
        double[] offsets = new double[cutCount];
        double[] origins = new double[cutCount * 3];
        double[] tangents = new double[cutCount * 3];
        double[] radii = new double[cutCount];
        float[] delays = new float[cutCount];
        for (int i = 0; i < cutCount; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double tilt = random.nextDouble();
            double jitter = random.nextDouble() - 0.5;
            double side = random.nextDouble() < 0.5 ? 1.0 : -1.0;
            double x;
            double y;
            double z;
            double level;
            if (i == 0) {
                // The first cut is nearly vertical, through the middle.
                x = Math.cos(angle);
                y = (tilt - 0.5) * 0.3;
                z = Math.sin(angle);
                level = top * (0.45 + jitter * 0.1);
            } else {
                // Later cuts tilt their normal 0.35 to 0.8 radians off vertical, so they slant
                // across the shape at heights spread from low to high; with four cuts the base
                // levels are 0.25, 0.52 and 0.79 of top, each jittered by up to 0.04.
                double polar = 0.35 + tilt * 0.45;
                x = Math.sin(polar) * Math.cos(angle);
                y = Math.cos(polar);
                z = Math.sin(polar) * Math.sin(angle);
                level = top * (0.12 + 0.8 * ((i - 0.5) / (cutCount - 1)) + jitter * 0.08);
            }
            double length = Math.sqrt(x * x + y * y + z * z);
            double nx = x / length;
            double ny = y / length;
            double nz = z / length;
            normals[i * 3] = nx;
            normals[i * 3 + 1] = ny;
            normals[i * 3 + 2] = nz;
            // The plane passes through (0, level, 0), where n·p = ny·level; the crack line and
            // flash are centred there too.
            offsets[i] = ny * level;
            origins[i * 3] = 0.0;
            origins[i * 3 + 1] = level;
            origins[i * 3 + 2] = 0.0;
            double tx;
            double ty;
            double tz;
            // Steep planes (only the first cut, whose ny stays within ±0.15) get the up vector
            // projected onto the plane and a line radius of 0.65·top. The later cuts, whose ny is
            // at least cos 0.8 ≈ 0.70, get a horizontal line long enough to cross the shape's
            // width.
            if (Math.abs(ny) < 0.5) {
                tx = -nx * ny;
                ty = 1.0 - ny * ny;
                tz = -nz * ny;
                radii[i] = top * 0.65;
            } else {
                tx = -nz;
                ty = 0.0;
                tz = nx;
                radii[i] = Math.max(span * 1.1, 0.7);
            }
            double tangentLength = Math.sqrt(tx * tx + ty * ty + tz * tz);
            // side flips the tangent, so a line may sweep either way.
            tangents[i * 3] = tx / tangentLength * side;
            tangents[i * 3 + 1] = ty / tangentLength * side;
            tangents[i * 3 + 2] = tz / tangentLength * side;
            // Delays are shifted by one, so cut 1 fires first at MIN_RISE, each next one 0.035
            // later, and the nearly vertical cut 0 fires last; with four cuts they are 0.135,
            // 0.03, 0.065 and 0.1.
            delays[i] = MIN_RISE + (i + cutCount - 1) % cutCount * 0.035F;
        }
        // The break comes BREAK_DELAY after the last cut: 0.03 + 3 × 0.035 + 0.04 = 0.175 for four
        // cuts.
        float duration = MIN_RISE + (cutCount - 1) * 0.035F + BREAK_DELAY;
        List<List<Poly>> pieces = new ArrayList<>();
        List<Integer> masks = new ArrayList<>();
        // Every box starts as its own piece with an empty side mask; boxes are cut separately, so
        // pieces never span two boxes.
        for (double[] box : boxes) {
            pieces.add(boxFaces(box, rotation));
            masks.add(0);
        }
        for (int i = 0; i < cutCount; i++) {
            double nx = normals[i * 3];
            double ny = normals[i * 3 + 1];
            double nz = normals[i * 3 + 2];
            List<List<Poly>> nextPieces = new ArrayList<>();
            List<Integer> nextMasks = new ArrayList<>();
            for (int j = 0; j < pieces.size(); j++) {
                List<Poly> piece = pieces.get(j);
                // Clipping with the negated plane keeps the other half; both halves carry cut
                // index i on their cap.
                List<Poly> below = clip(piece, nx, ny, nz, offsets[i], i);
                List<Poly> above = clip(piece, -nx, -ny, -nz, -offsets[i], i);
                // Halves with fewer than four faces cannot be closed solids and are dropped; bit i
                // of the mask is set for the half on the positive side of the normal.
                if (below.size() >= 4) {
                    nextPieces.add(below);
                    nextMasks.add(masks.get(j));
                }
                if (above.size() >= 4) {
                    nextPieces.add(above);
                    nextMasks.add(masks.get(j) | 1 << i);
                }
            }
            pieces = nextPieces;
            masks = nextMasks;
        }
        List<Chunk> chunks = new ArrayList<>();
        for (int i = 0; i < pieces.size(); i++) {
            Chunk chunk = toChunk(pieces.get(i), masks.get(i));
            if (chunk != null) {
                chunks.add(chunk);
            }
        }
        for (Chunk chunk : chunks) {
            double dx = 0.0;
            double dy = 0.0;
            double dz = 0.0;
            // Adding each normal with +1 on its positive side and -1 otherwise gives a direction
            // leading away from all the cuts at once.
            for (int i = 0; i < cutCount; i++) {
                double sign = (chunk.sideMask >> i & 1) != 0 ? 1.0 : -1.0;
                dx += normals[i * 3] * sign;
                dy += normals[i * 3 + 1] * sign;
                dz += normals[i * 3 + 2] * sign;
            }
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length > 1e-06) {
                dx /= length;
                dy /= length;
                dz /= length;
            }
            double horizontal = Math.sqrt(chunk.cx * chunk.cx + chunk.cz * chunk.cz);
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The outward push points horizontally from the shape's vertical axis through the
            // piece centre; a piece right on that axis takes a random direction instead.
            double outX = horizontal > 0.0001 ? chunk.cx / horizontal : Math.cos(angle);
            double outZ = horizontal > 0.0001 ? chunk.cz / horizontal : Math.sin(angle);
            double jitterX = random.nextDouble() - 0.5;
            double jitterZ = random.nextDouble() - 0.5;
            double vx = dx * 0.7 + outX * 0.6 + jitterX * 0.35;
            // The vertical share is reduced before normalising, so the throw is mostly sideways
            // and upward motion comes mainly from lift.
            double vy = dy * 0.35;
            double vz = dz * 0.7 + outZ * 0.6 + jitterZ * 0.35;
            double velocityLength = Math.sqrt(vx * vx + vy * vy + vz * vz);
            if (velocityLength < 1e-06) {
                velocityLength = 1.0;
            }
            // speed is 0.7 to 1.5 times force; lift adds 0.25 to 0.95 times force, scaled by
            // height from 0.4 at the floor to up to 1.4 at the top, so high pieces fly up more.
            double speed = (0.7 + random.nextDouble() * 0.8) * force;
            double lift = (0.25 + random.nextDouble() * 0.7) * force * (0.4 + chunk.cy / Math.max(0.1, top));
            chunk.vx = vx / velocityLength * speed;
            chunk.vy = vy / velocityLength * speed + lift;
            chunk.vz = vz / velocityLength * speed;
            double axisX = random.nextDouble() - 0.5;
            double axisY = random.nextDouble() - 0.5;
            double axisZ = random.nextDouble() - 0.5;
            double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
            // A near-zero random axis falls back to the x axis.
            if (axisLength < 0.0001) {
                axisX = 1.0;
                axisLength = 1.0;
            }
            chunk.axisX = axisX / axisLength;
            chunk.axisY = axisY / axisLength;
            chunk.axisZ = axisZ / axisLength;
            // The spin rate is 3 to 9 radians per unit of animation time, in either direction.
            chunk.spin = (3.0 + random.nextDouble() * 6.0) * (random.nextDouble() < 0.5 ? 1.0 : -1.0);
            // Pieces come to rest with their centre at 45% of their radius above zero, but never
            // below 0.04.
            chunk.restHeight = Math.max(0.04, chunk.radius * 0.45);
        }
        return new Model(cutCount, normals, origins, tangents, radii, delays, duration, chunks.toArray(new Chunk[0]));
    }

    /**
     * Writes the position of a thrown piece at time t: a ballistic arc down to the floor,
     * then one damped hop. Returns the time at which the piece comes to rest.
     */
    private static double fallPosition(double[] out, int index, double x, double y, double z, double vx, double vy,
            double vz, double floor, double t) {
        // The landing time is the later root of y + vy·t − 3t² = floor; bounceTime is the flight
        // of a hop launched at DAMP times the landing speed. E.g. vy = 0 and a drop of 0.75 give a
        // discriminant of 9, landTime 0.5, a landing speed of 3, bounceTime 0.4 and rest at 0.9.
        double discriminant = vy * vy + 2.0 * GRAVITY * (y - floor);
        // A discriminant of zero or less counts as landing at once.
        double landTime = discriminant <= 0.0 ? 0.0 : (vy + Math.sqrt(discriminant)) / GRAVITY;
        double bounceTime = 2.0 * Math.max(0.0, GRAVITY * landTime - vy) * DAMP / GRAVITY;
        if (t <= landTime) {
            out[index] = x + vx * t;
            out[index + 1] = y + vy * t - 3.0 * t * t;
            out[index + 2] = z + vz * t;
            return landTime + bounceTime;
        }
        // The hop starts upward at DAMP times the landing speed and keeps DAMP of the horizontal
        // speed; sinceLanding stops at bounceTime, where the hop is back at the floor, so the
        // piece stays there.
        double bounceSpeed = bounceTime * GRAVITY * 0.5;
        double sinceLanding = Math.min(t - landTime, bounceTime);
        out[index] = x + vx * landTime + vx * DAMP * sinceLanding;
        out[index + 1] = floor + bounceSpeed * sinceLanding - 3.0 * sinceLanding * sinceLanding;
        out[index + 2] = z + vz * landTime + vz * DAMP * sinceLanding;
        return landTime + bounceTime;
    }

    /**
     * Turns clipped faces into flat arrays. The centre is the mean of all face points, each
     * counted once per face that holds it; vertices are stored relative to it, and faceStarts
     * counts points, not array slots. Returns null for an empty list or for a piece whose farthest
     * point is within MIN_EXTENT.
     */
    private static Chunk toChunk(List<Poly> polys, int sideMask) {
        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        int count = 0;
        for (Poly poly : polys) {
            for (double[] point : poly.points()) {
                sumX += point[0];
                sumY += point[1];
                sumZ += point[2];
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        double cx = sumX / count;
        double cy = sumY / count;
        double cz = sumZ / count;
        double[] vertices = new double[count * 3];
        int[] faceStarts = new int[polys.size()];
        int[] faceSizes = new int[polys.size()];
        double[] faceNormals = new double[polys.size() * 3];
        int[] faceCuts = new int[polys.size()];
        double radius = 0.0;
        int vertex = 0;
        for (int i = 0; i < polys.size(); i++) {
            Poly poly = polys.get(i);
            faceStarts[i] = vertex;
            faceSizes[i] = poly.points().size();
            faceNormals[i * 3] = poly.nx();
            faceNormals[i * 3 + 1] = poly.ny();
            faceNormals[i * 3 + 2] = poly.nz();
            faceCuts[i] = poly.cut();
            for (double[] point : poly.points()) {
                double x = point[0] - cx;
                double y = point[1] - cy;
                double z = point[2] - cz;
                vertices[vertex * 3] = x;
                vertices[vertex * 3 + 1] = y;
                vertices[vertex * 3 + 2] = z;
                radius = Math.max(radius, Math.sqrt(x * x + y * y + z * z));
                vertex++;
            }
        }
        if (radius < MIN_EXTENT) {
            return null;
        }
        return new Chunk(cx, cy, cz, vertices, faceStarts, faceSizes, faceNormals, faceCuts, sideMask, radius);
    }

    /** The six faces of a box given as {minX, minY, minZ, maxX, maxY, maxZ}, turned by the rotation. */
    private static List<Poly> boxFaces(double[] box, double[] rotation) {
        double minX = box[0];
        double minY = box[1];
        double minZ = box[2];
        double maxX = box[3];
        double maxY = box[4];
        double maxZ = box[5];
        // rotation holds the turned x axis as (x, z) in slots 0 and 1 and the turned z axis in
        // slots 2 and 3; y is never turned, so the top and bottom normals stay vertical.
        double xAxisX = rotation[0];
        double xAxisZ = rotation[1];
        double zAxisX = rotation[2];
        double zAxisZ = rotation[3];
        List<Poly> faces = new ArrayList<>(6);
        // In the box's own axes, each face's corners run counter-clockwise seen from outside, the
        // same order orderCapPoints gives caps.
        faces.add(face(rotation, xAxisX, 0.0, xAxisZ, new double[][]{{maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}}));
        faces.add(face(rotation, -xAxisX, 0.0, -xAxisZ, new double[][]{{minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}}));
        faces.add(face(rotation, 0.0, 1.0, 0.0, new double[][]{{minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}}));
        faces.add(face(rotation, 0.0, -1.0, 0.0, new double[][]{{minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}}));
        faces.add(face(rotation, zAxisX, 0.0, zAxisZ, new double[][]{{minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}}));
        faces.add(face(rotation, -zAxisX, 0.0, -zAxisZ, new double[][]{{minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, minY, minZ}}));
        return faces;
    }

    /**
     * Re-seeds its Random on every call and draws five values per spark before checking its
     * lifetime, so each spark keeps the same direction, speed and start from frame to frame.
     */
    public static void renderParticles(ShapeRenderer.Sprites sprites, class_243 center, Model model, Color color, float scale, long seed,
            float animationTime, boolean highlight) {
        Color sparkColor = highlight ? ShapeRenderer.lerpColor(color, Color.WHITE, 0.75F) : ShapeRenderer.lerpColor(color, Color.WHITE, 0.35F);
        Random random = new Random(seed ^ SEED_MIX ^ 0x51ceL);
        for (int i = 0; i < model.axisCount; i++) {
            double cx = center.field_1352 + model.origins[i * 3];
            double cy = center.field_1351 + model.origins[i * 3 + 1];
            double cz = center.field_1350 + model.origins[i * 3 + 2];
            double tx = model.tangents[i * 3];
            double ty = model.tangents[i * 3 + 1];
            double tz = model.tangents[i * 3 + 2];
            double nx = model.normals[i * 3];
            double ny = model.normals[i * 3 + 1];
            double nz = model.normals[i * 3 + 2];
            double half = model.radii[i];
            float age = animationTime - model.delays[i];
            // Each cut flashes for 0.1 after its delay: a quad at the cut centre grows from 0.25
            // to 0.6 times scale while its alpha falls from 0.8 as (1 - progress)².
            if (age >= 0.0F && age < 0.1F) {
                float progress = age / 0.1F;
                float flashAlpha = (1.0F - progress) * (1.0F - progress) * 0.8F;
                sprites.drawQuadAt(cx, cy, cz, (0.25F + 0.35F * progress) * scale, flashAlpha, ShapeRenderer.colorWithAlpha(sparkColor, flashAlpha));
            }
            for (int j = 0; j < SPARKS_PER_SHARD; j++) {
                double along = random.nextDouble() * 2.0 - 1.0;
                double side = random.nextDouble() < 0.5 ? -1.0 : 1.0;
                double speed = (0.6 + random.nextDouble() * 1.0) * scale;
                double spread = random.nextDouble() - 0.5;
                // Sparks start up to 0.03 late and live 0.3, so life runs from 0 to 1 in that
                // window.
                float life = (float) ((age - random.nextDouble() * 0.03) / 0.3);
                if (!(life < 0.0F) && !(life >= 1.0F)) {
                    // Each spark leaves from a random point along the crack line, to either side
                    // of the plane, with some spread along the tangent and an upward bias of 0.3.
                    double dirX = nx * side + tx * spread;
                    double dirY = ny * side + ty * spread + 0.3;
                    double dirZ = nz * side + tz * spread;
                    double fallTime = life * 0.3;
                    double distance = ShapeRenderer.easeOutCubic(life) * speed * 0.3;
                    double originX = cx + tx * half * along;
                    double originY = cy + ty * half * along;
                    double originZ = cz + tz * half * along;
                    // The streak's tail sits at 55% of the head's distance with 60% of its drop,
                    // so it trails behind as the spark slows and falls.
                    sprites.drawBeamAt(originX + dirX * distance * 0.55, originY + dirY * distance * 0.55 - 3.0 * fallTime * fallTime * 0.6,
                            originZ + dirZ * distance * 0.55, originX + dirX * distance, originY + dirY * distance - 3.0 * fallTime * fallTime,
                            originZ + dirZ * distance, 0.018F * scale, sparkColor, (1.0F - life) * 0.9F);
                }
            }
        }
        // After the break each piece gets a glow quad 1.4 times its radius that fades as (1 -
        // dissolve)² over LATE_PHASE; transforms are recomputed here, so this does not depend on
        // renderChunks running first.
        float dissolve = (animationTime - model.duration) / LATE_PHASE;
        if (!(dissolve < 0.0F) && !(dissolve >= 1.0F)) {
            float glowAlpha = 0.32F * (1.0F - dissolve) * (1.0F - dissolve);
            double[] transforms = model.transforms;
            for (int i = 0; i < model.chunks.length; i++) {
                Chunk chunk = model.chunks[i];
                computeTransform(model, chunk, animationTime, scale, transforms, i * 12);
                sprites.drawQuadAt(center.field_1352 + transforms[i * 12], center.field_1351 + transforms[i * 12 + 1],
                        center.field_1350 + transforms[i * 12 + 2], (float) (chunk.radius * 1.4), glowAlpha,
                        ShapeRenderer.colorWithAlpha(color, glowAlpha));
            }
        }
    }

    /** Drops duplicate points and orders the rest by angle around their centre in the cut plane. */
    private static List<double[]> orderCapPoints(List<double[]> points, double nx, double ny, double nz) {
        // Points closer than 1e-5 (squared 1e-10) count as one.
        List<double[]> unique = new ArrayList<>(points.size());
        for (double[] point : points) {
            boolean duplicate = false;
            for (double[] other : unique) {
                double dx = point[0] - other[0];
                double dy = point[1] - other[1];
                double dz = point[2] - other[2];
                if (dx * dx + dy * dy + dz * dz < 1e-10) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                unique.add(point);
            }
        }
        // Fewer than three points cannot form a cap, and clip then adds none.
        if (unique.size() < 3) {
            return unique;
        }
        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        for (double[] point : unique) {
            sumX += point[0];
            sumY += point[1];
            sumZ += point[2];
        }
        double centerX = sumX / unique.size();
        double centerY = sumY / unique.size();
        double centerZ = sumZ / unique.size();
        double refX;
        double refY;
        double refZ;
        // u is a unit vector perpendicular to n: a horizontal choice unless n is near vertical,
        // where that choice would vanish. v = n × u completes the basis.
        if (Math.abs(ny) < 0.9) {
            refX = nz;
            refY = 0.0;
            refZ = -nx;
        } else {
            refX = 0.0;
            refY = -nz;
            refZ = ny;
        }
        double length = Math.sqrt(refX * refX + refY * refY + refZ * refZ);
        double ux = refX / length;
        double uy = refY / length;
        double uz = refZ / length;
        double vx = ny * uz - nz * uy;
        double vy = nz * ux - nx * uz;
        double vz = nx * uy - ny * ux;
        // Sorting by angle in the (u, v) frame orders points counter-clockwise seen from the side
        // n points to; this is the boundary order because the cap of a convex piece is convex and
        // its centre lies inside.
        unique.sort((first, second) -> Double.compare(Math.atan2((first[0] - centerX) * vx
                + (first[1] - centerY) * vy + (first[2] - centerZ) * vz,
                (first[0] - centerX) * ux + (first[1] - centerY) * uy + (first[2] - centerZ) * uz),
                Math.atan2((second[0] - centerX) * vx + (second[1] - centerY) * vy + (second[2] - centerZ) * vz,
                (second[0] - centerX) * ux + (second[1] - centerY) * uy + (second[2] - centerZ) * uz)));
        return unique;
    }

    private static Poly face(double[] rotation, double nx, double ny, double nz, double[][] corners) {
        List<double[]> points = new ArrayList<>(corners.length);
        for (double[] corner : corners) {
            points.add(new double[]{corner[0] * rotation[0] + corner[2] * rotation[2], corner[1], corner[0] * rotation[1] + corner[2] * rotation[3]});
        }
        return new Poly(points, nx, ny, nz, -1);
    }

    /** Writes a piece's position (3 values) and rotation matrix (9 values) at the given offset. */
    private static void computeTransform(Model model, Chunk chunk, float animationTime, float scale, double[] out, int index) {
        // Each cut already reached nudges the piece SPARK_SPEED·scale along its normal, outward
        // for the positive side and inward otherwise; e.g. after two cuts a piece with mask bits 1
        // and 0 has moved 0.018·scale·(n0 − n1).
        double driftX = 0.0;
        double driftY = 0.0;
        double driftZ = 0.0;
        for (int i = 0; i < model.axisCount; i++) {
            if (!(animationTime < model.delays[i])) {
                double push = (chunk.sideMask >> i & 1) != 0 ? SPARK_SPEED : -SPARK_SPEED;
                driftX += model.normals[i * 3] * push * scale;
                driftY += model.normals[i * 3 + 1] * push * scale;
                driftZ += model.normals[i * 3 + 2] * push * scale;
            }
        }
        double x = chunk.cx + driftX;
        double y = chunk.cy + driftY;
        double z = chunk.cz + driftZ;
        // Before the break the piece sits at its drifted centre with zero rotation, which yields
        // the identity matrix below.
        double elapsed = Math.max(0.0, animationTime - model.duration);
        double spinTime;
        if (elapsed <= 0.0) {
            out[index] = x;
            out[index + 1] = y;
            out[index + 2] = z;
            spinTime = 0.0;
        } else {
            // A piece already lower than its rest height lands at its own height; spin stops once
            // the returned rest time is reached.
            double floor = Math.min(chunk.restHeight, y);
            spinTime = Math.min(elapsed, fallPosition(out, index, x, y, z, chunk.vx, chunk.vy, chunk.vz, floor, elapsed));
        }
        // Rodrigues' rotation about the unit spin axis, stored row by row in slots 3 to 11, after
        // the position in slots 0 to 2.
        double angle = chunk.spin * spinTime;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double oneMinusCos = 1.0 - cos;
        double axisX = chunk.axisX;
        double axisY = chunk.axisY;
        double axisZ = chunk.axisZ;
        out[index + 3] = oneMinusCos * axisX * axisX + cos;
        out[index + 4] = oneMinusCos * axisX * axisY - sin * axisZ;
        out[index + 5] = oneMinusCos * axisX * axisZ + sin * axisY;
        out[index + 6] = oneMinusCos * axisX * axisY + sin * axisZ;
        out[index + 7] = oneMinusCos * axisY * axisY + cos;
        out[index + 8] = oneMinusCos * axisY * axisZ - sin * axisX;
        out[index + 9] = oneMinusCos * axisX * axisZ - sin * axisY;
        out[index + 10] = oneMinusCos * axisY * axisZ + sin * axisX;
        out[index + 11] = oneMinusCos * axisZ * axisZ + cos;
    }

    /** Cut planes and pieces of one shape, plus per-frame scratch buffers. */
    public static final class Model {
        /**
         * Number of cuts; normals, origins and tangents hold three values per cut, while radii and
         * delays hold one.
         */
        public final int axisCount;
        public final double[] normals;
        public final double[] origins;
        public final double[] tangents;
        /**
         * Half the length of each crack line.
         */
        public final double[] radii;
        /**
         * Time at which each cut lights, in animationTime units; duration is when the pieces break
         * apart.
         */
        public final float[] delays;
        public final float duration;
        public final Chunk[] chunks;
        /**
         * Scratch buffers sized per piece and overwritten by every render call: squared camera
         * distances, the back-to-front order, and 12 transform values per piece.
         */
        public final double[] distances;
        public final int[] drawOrder;
        public final double[] transforms;

        public Model(int axisCount, double[] normals, double[] origins, double[] tangents, double[] radii, float[] delays,
                float duration, Chunk[] chunks) {
            this.axisCount = axisCount;
            this.normals = normals;
            this.origins = origins;
            this.tangents = tangents;
            this.radii = radii;
            this.delays = delays;
            this.duration = duration;
            this.chunks = chunks;
            distances = new double[chunks.length];
            drawOrder = new int[chunks.length];
            transforms = new double[chunks.length * 12];
        }
    }

    /**
     * One convex piece: shape data fixed at construction, plus motion values that build sets once
     * afterwards.
     */
    public static final class Chunk {
        /**
         * Centre relative to the shape's origin; vertices are stored relative to this centre.
         */
        public final double cx;
        public final double cy;
        public final double cz;
        public final double[] vertices;
        public final int[] faceStarts;
        public final int[] faceSizes;
        public final double[] faceNormals;
        /**
         * Per face, -1 for original surface or the index of the cut that made it.
         */
        public final int[] faceCuts;
        /**
         * Bit i is set when the piece lies on the positive side of cut i.
         */
        public final int sideMask;
        /**
         * Distance from the centre to the farthest vertex; used for rest height and glow size.
         */
        public final double radius;
        /**
         * Throw velocity, spin axis, spin rate and rest height, all set by build.
         */
        public double vx;
        public double vy;
        public double vz;
        public double axisX;
        public double axisY;
        public double axisZ;
        public double spin;
        public double restHeight;

        public Chunk(double cx, double cy, double cz, double[] vertices, int[] faceStarts, int[] faceSizes,
                double[] faceNormals, int[] faceCuts, int sideMask, double radius) {
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.vertices = vertices;
            this.faceStarts = faceStarts;
            this.faceSizes = faceSizes;
            this.faceNormals = faceNormals;
            this.faceCuts = faceCuts;
            this.sideMask = sideMask;
            this.radius = radius;
        }
    }

    /**
     * A planar convex face with its outward normal and the index of the cut that created it, -1
     * for box surface.
     */
    private record Poly(List<double[]> points, double nx, double ny, double nz, int cut) {
    }
}
