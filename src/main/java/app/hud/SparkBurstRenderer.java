/*
 * Draws a two-phase spark burst around a point. Below progress 0.8, renderSparksOut writes small
 * cubes that fly out of a 3×6×3 grid of slots, fall under gravity and bounce once. From 0.8 on,
 * renderGlowIn draws a flash sprite at each spark's resting spot. Both phases seed a Random with
 * seed + SEED_OFFSET and take seven doubles per slot in the same order, so a slot has the same
 * jitter and launch in both and the flashes sit where the sparks stopped. trace supplies the path,
 * slideDistance the bounce length, and emitQuad writes cube faces.
 */
package app.hud;

import java.awt.Color;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

@Environment(EnvType.CLIENT)
public final class SparkBurstRenderer {
    private static final int SEGMENTS = 6;//число ярусов по высоте, из которых вылетают искры
    private static final int MIN_SPARKS = 18; //минимальное число видимых искр
    private static final float BASE_RADIUS = 0.6F; //базовая ширина столба искр
    private static final float FADE_START = 0.8F; //порог прогресса: до него летят искры, после - вспышки
    private static final long SEED_OFFSET = 71L;//сдвиг seed
    private static final int SPARK_MODULUS = 54;//из скольких искр отбираются видимые
    private static final double GRAVITY = 5.2; //гравитация которая всё тянет вниз
    private static final double DAMPING = 0.55;//доля скорости, остающаяся после удара о пол

    //длительность отскока после приземления
    private static double slideDistance(double verticalVelocity, double spawnHeight) {
        // Called as slideDistance(tLand, vy), so GRAVITY × tLand − vy is the downward speed at
        // impact, and the result is the airtime of a bounce launched upward at DAMPING times that
        // speed; e.g. impact speed 2.6 gives 2 × 2.6 × 0.55 / 5.2 = 0.55.
        return 2.0D * Math.max(0.0D, GRAVITY * verticalVelocity - spawnHeight) * DAMPING / GRAVITY;
    }

    /**
     * With SEGMENTS and RAYS this gives 3 × 6 × 3 = 54 slots, the same as SPARK_MODULUS, so the
     * selection test can reach every slot.
     */
    private static final int LAYERS = 3;
    private static final int RAYS = 3;
    private static final double FINAL_TIME = 100.0;//момент времени заведомо после приземления

    /**
     * Scales by 1.35 and clamps to 18..54: 20 gives 27, 10 gives 14 and is raised to 18, 50 gives
     * 68 and is cut to 54.
     */
    private static int scaledSparkCount(int visibleSparks) {
        return Math.clamp(Math.round(visibleSparks * 1.35F), MIN_SPARKS, SPARK_MODULUS);
    }

    /**
     * Brightness runs from 0.24 at shade −1 through 0.62 at 0 to 1.0 at 1; callers pass the upward
     * component of a face's normal, so upward faces are brightest.
     */
    private static int shadedColor(int red, int green, int blue, double shade, int alpha) {
        double brightness = 0.62D + 0.38D * shade;
        return ColorUtils.packArgb((int) (red * brightness), (int) (green * brightness), (int) (blue * brightness), alpha);
    }

    /**
     * Draws nothing before progress 0.8, then remaps 0.8..1.0 to t in 0..1 for the falloff and
     * growth; each flash sits at the x and z that trace gives long after landing, at a fixed
     * height of half curtainBottom rather than trace's y.
     */
    public static void renderGlowIn(ShapeRenderer.Sprites sprites, class_243 origin, float bbSize, float dynamicSize, Color color, float scale, int exportedCount, long seed, float progress) {
        float p = Math.clamp(progress, 0.0F, 1.0F);
        if (p < FADE_START) {
            return;
        }

        float t = (p - FADE_START) / 0.19999999F;
        float flash = ShapeRenderer.flashFalloff(t) * 0.55F;
        if (flash <= 0.004F) {
            return;
        }

        // baseSize is the spacing of the 3×3 column grid and curtainBottom is the floor height
        // given to trace; e.g. dynamicSize 0 uses 0.6, giving baseSize 0.2 and, at scale 1, a
        // floor of 0.1.
        double baseSize = (dynamicSize <= 0.0F ? BASE_RADIUS : dynamicSize) / (double) LAYERS;
        double curtainBottom = baseSize * scale * 0.5;

        int visible = scaledSparkCount(exportedCount);

        Random random = new Random(seed + SEED_OFFSET);
        double[] landing = new double[3];
        int counter = 0;
        for (int layer = 0; layer < LAYERS; layer++) {
            for (int segment = 0; segment < SEGMENTS; segment++) {
                for (int ray = 0; ray < RAYS; ray++, counter++) {
                    double jx = (random.nextDouble() - 0.5) * baseSize * 0.5;
                    double jy = (random.nextDouble() - 0.5) * baseSize * 0.5;
                    double jz = (random.nextDouble() - 0.5) * baseSize * 0.5;
                    // полёт: выкид вбок и вверх, потом гравитация
                    double outward = 0.35 + random.nextDouble() * 0.55;
                    double launchUp = 0.85 + random.nextDouble() * 1.15;
                    // значения, нужные только renderSparksOut, пропускаются, чтобы последовательность совпадала
                    random.nextDouble();
                    random.nextDouble();
                    double hueJitter = 0.85 + random.nextDouble() * 0.3;
                    random.nextDouble();
                    // A slot is kept when counter × visible mod 54 is below visible, which spreads
                    // picks evenly: with visible 18 the values cycle 0, 18, 36 and only multiples
                    // of 3 pass. The extra counter % LAYERS test means flashes never outnumber
                    // sparks.
                    if ((counter * visible) % SPARK_MODULUS >= visible || counter % LAYERS != 0) {
                        continue;
                    }

                    double localX = (layer - 1) * baseSize + jx;
                    double localZ = (ray - 1) * baseSize + jz;
                    // Spawn points are segment centres up the bbSize column, never below the
                    // floor; e.g. bbSize 1.8 puts segment 0 at 0.15 plus jitter.
                    double spawnHeight = Math.max(curtainBottom, (segment + 0.5) * bbSize / SEGMENTS + jy);
                    double horizontal = Math.sqrt(localX * localX + localZ * localZ);
                    // Higher segments launch harder: the factor rises from about 0.61 at segment 0
                    // to about 1.24 at segment 5.
                    double loftDepth = launchUp * scale * (0.55 + 0.75 * (segment + 0.5) / SEGMENTS);
                    // Sideways speed points along the slot's horizontal offset from the centre; a
                    // slot at the centre gets none, which also avoids dividing by a near-zero
                    // length.
                    trace(landing, localX, spawnHeight, localZ,
                            horizontal < 1.0E-4D ? 0.0D : localX / horizontal * outward * scale, loftDepth,
                            horizontal < 1.0E-4D ? 0.0D : localZ / horizontal * outward * scale, curtainBottom, FINAL_TIME);

                    // вспышка в точке приземления
                    double impact = ShapeRenderer.easeOutCubic(t);
                    // Size is curtainBottom × (1.6 + 2.2 × impact), e.g. 2.7 × curtainBottom at
                    // impact 0.5; alpha is scaled by the slot's hueJitter of 0.85..1.15.
                    float size = (float) (curtainBottom * (1.6 + impact * 2.2));
                    float alpha = flash * (float) hueJitter;
                    class_243 landingPoint = origin.method_1031(landing[0], curtainBottom * 0.5, landing[2]);
                    sprites.drawSpriteAt(landingPoint, size, color, alpha);
                }
            }
        }
    }

    /**
     * Draws nothing from progress 0.8 on; before that, the progress value is passed directly to
     * trace as the flight time.
     */
    public static void renderSparksOut(class_4588 buffer, class_4587.class_4665 entry, class_243 origin, float bbSize, float dynamicSize, Color color, float scale, int exportedCount, long seed, float progress, boolean randomizeDarkening, class_4184 camera) {
        float p = Math.clamp(progress, 0.0F, 1.0F);
        if (p >= FADE_START) {
            return;
        }

        // The falloff is boosted 2.6 times and capped at 1, then becomes the 0..255 alpha shared
        // by every face.
        float flash = Math.min(1.0F, ShapeRenderer.flashFalloff(p) * 2.6F);
        if (flash <= 0.004F) {
            return;
        }

        double baseSize = (dynamicSize <= 0.0F ? BASE_RADIUS : dynamicSize) / (double) LAYERS;
        double curtainBottom = baseSize * scale * 0.5;
        // Cubes keep full size until progress 0.6, then shrink linearly to zero at 0.8; e.g.
        // progress 0.7 gives spin 0.5.
        double spin = p <= 0.6F ? 1.0F : Math.max(0.0F, 1.0F - (p - 0.6F) / 0.19999999F);
        double sparkSize = curtainBottom * spin;
        if (sparkSize <= 1.0E-4D) {
            return;
        }

        int visible = Math.clamp(Math.round(exportedCount * 1.35F), MIN_SPARKS, SPARK_MODULUS);
        int fade = Math.clamp(Math.round(flash * 255.0F), 0, 255);
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        // All seven draws happen before the visibility test, so skipped slots keep the sequence in
        // step with renderGlowIn.
        Random random = new Random(seed + SEED_OFFSET);
        double[] landing = new double[3];
        class_243 cam = camera.method_71156();
        double eyeX = cam.field_1352;
        double eyeY = cam.field_1351;
        double eyeZ = cam.field_1350;
        int counter = 0;
        for (int layer = 0; layer < LAYERS; layer++) {
            for (int segment = 0; segment < SEGMENTS; segment++) {
                for (int ray = 0; ray < RAYS; ray++, counter++) {
                    double jx = (random.nextDouble() - 0.5) * baseSize * 0.5;
                    double jy = (random.nextDouble() - 0.5) * baseSize * 0.5;
                    double jz = (random.nextDouble() - 0.5) * baseSize * 0.5;
                    // полёт: выкид вбок и вверх, потом гравитация
                    double outward = 0.35 + random.nextDouble() * 0.55;
                    double launchUp = 0.85 + random.nextDouble() * 1.15;
                    double swayAmp = (random.nextDouble() - 0.5) * 11.0;
                    double swayPhase = (random.nextDouble() - 0.5) * 11.0;
                    double hueJitter = 0.85 + random.nextDouble() * 0.3;
                    boolean flashSpark = random.nextDouble() < 0.35;
                    if ((counter * visible) % SPARK_MODULUS >= visible) {
                        continue;
                    }

                    double localX = (layer - 1) * baseSize + jx;
                    double localZ = (ray - 1) * baseSize + jz;
                    double spawnHeight = Math.max(curtainBottom, (segment + 0.5) * bbSize / SEGMENTS + jy);
                    double horizontal = Math.sqrt(localX * localX + localZ * localZ);
                    double loftDepth = launchUp * scale * (0.55 + 0.75 * (segment + 0.5) / SEGMENTS);
                    // trace returns the time the spark comes to rest, so t stops at that point and
                    // the spin angles freeze once it settles.
                    double t = Math.min(p, trace(landing, localX, spawnHeight, localZ,
                            horizontal < 1.0E-4D ? 0.0D : localX / horizontal * outward * scale, loftDepth,
                            horizontal < 1.0E-4D ? 0.0D : localZ / horizontal * outward * scale, curtainBottom, p));
                    double swayX = Math.sin(swayAmp * t);
                    double swayBX = Math.cos(swayAmp * t);
                    double swayYA = Math.sin(swayPhase * t);
                    double swayYB = Math.cos(swayPhase * t);

                    // With a = swayAmp × t and b = swayPhase × t, wobble, (0, stretchX, stretchY)
                    // and squash are three mutually perpendicular half-axes of length sparkSize:
                    // the cube's local axes turned by a and b.
                    double wobbleX = swayYB * sparkSize;
                    double wobbleY = swayX * swayYA * sparkSize;
                    double wobbleZ = -swayBX * swayYA * sparkSize;
                    double stretchX = swayBX * sparkSize;
                    double stretchY = swayX * sparkSize;
                    double squashWidth = swayYA * sparkSize;
                    double squashY = -swayX * swayYB * sparkSize;
                    double squashZ = swayBX * swayYB * sparkSize;

                    // тон искры: у части искр в начале полёта яркая вспышка
                    float sparkFlash = randomizeDarkening && flashSpark ? Math.max(0.0F, 1.0F - p / 0.25F) : 0.0F;
                    int tintR = (int) Math.clamp(red * hueJitter + (255.0D - red * hueJitter) * sparkFlash, 0.0D, 255.0D);
                    int tintG = (int) Math.clamp(green * hueJitter + (255.0D - green * hueJitter) * sparkFlash, 0.0D, 255.0D);
                    int tintB = (int) Math.clamp(blue * hueJitter + (255.0D - blue * hueJitter) * sparkFlash, 0.0D, 255.0D);
                    double cx = origin.field_1352 + landing[0];
                    double cy = origin.field_1351 + landing[1];
                    double cz = origin.field_1350 + landing[2];
                    double dx = cx - eyeX;
                    double dy = cy - eyeY;
                    double dz = cz - eyeZ;
                    // d points from the eye to the centre, so a negative dot product means the
                    // axis faces the camera and the positive-side face is drawn; otherwise the
                    // opposite face is used. Repeating this per axis draws only the three faces
                    // turned toward the viewer.
                    boolean twoSidedA = stretchX * dy + stretchY * dz < 0.0D;
                    // The shade passed is the vertical component of the chosen face's outward
                    // axis, matching shadedColor's upward lighting.
                    emitQuad(buffer, entry, cx, cy + (twoSidedA ? stretchX : -stretchX), cz + (twoSidedA ? stretchY : -stretchY), wobbleX, wobbleY, wobbleZ, squashWidth, squashY, squashZ,
                            shadedColor(tintR, tintG, tintB, twoSidedA ? swayBX : -swayBX, fade));

                    boolean twoSidedB = wobbleX * dx + wobbleY * dy + wobbleZ * dz < 0.0D;
                    double depthX = twoSidedB ? wobbleX : -wobbleX;
                    double depthY = twoSidedB ? wobbleY : -wobbleY;
                    double depthZ = twoSidedB ? wobbleZ : -wobbleZ;
                    emitQuad(buffer, entry, cx + depthX, cy + depthY, cz + depthZ, 0.0D, stretchX, stretchY, squashWidth, squashY, squashZ,
                            shadedColor(tintR, tintG, tintB, twoSidedB ? swayX * swayYA : -swayX * swayYA, fade));

                    boolean twoSidedC = squashWidth * dx + squashY * dy + squashZ * dz < 0.0D;
                    emitQuad(buffer, entry, cx + (twoSidedC ? squashWidth : -squashWidth), cy + (twoSidedC ? squashY : -squashY), cz + (twoSidedC ? squashZ : -squashZ), wobbleX, wobbleY, wobbleZ, 0.0D, stretchX, stretchY,
                            shadedColor(tintR, tintG, tintB, twoSidedC ? -swayX * swayYB : swayX * swayYB, fade));
                }
            }
        }
    }

    //одна плоскость из двух треугольников по центру и двум полуосям
    private static void emitQuad(class_4588 buffer, class_4587.class_4665 entry, double cx, double cy, double cz, double uxh, double uyh, double uzh, double vxh, double vyh, double vzh, int color) {
        float x1 = (float) (cx - uxh - vxh);
        float y1 = (float) (cy - uyh - vyh);
        float z1 = (float) (cz - uzh - vzh);
        float x2 = (float) (cx - uxh + vxh);
        float y2 = (float) (cy - uyh + vyh);
        float z2 = (float) (cz - uzh + vzh);
        float x3 = (float) (cx + uxh + vxh);
        float y3 = (float) (cy + uyh + vyh);
        float z3 = (float) (cz + uzh + vzh);
        float x4 = (float) (cx + uxh - vxh);
        float y4 = (float) (cy + uyh - vyh);
        float z4 = (float) (cz + uzh - vzh);
        buffer.method_56824(entry, x1, y1, z1).method_39415(color);
        buffer.method_56824(entry, x2, y2, z2).method_39415(color);
        buffer.method_56824(entry, x3, y3, z3).method_39415(color);
        buffer.method_56824(entry, x1, y1, z1).method_39415(color);
        buffer.method_56824(entry, x3, y3, z3).method_39415(color);
        buffer.method_56824(entry, x4, y4, z4).method_39415(color);
    }

    //позиция искры в момент t: полёт до пола, затем отскок; возвращает время до полной остановки
    private static double trace(double[] out, double x, double y, double z, double vx, double vy, double vz, double floor, double t) {
        // Squared downward speed when reaching the floor; a non-positive value is treated as
        // landing at once.
        double impact = vy * vy + 2.0D * GRAVITY * (y - floor);
        double tLand = impact <= 0.0D ? 0.0D : (vy + Math.sqrt(impact)) / GRAVITY;
        if (t <= tLand) {
            out[0] = x + vx * t;
            out[1] = y + vy * t - 0.5D * GRAVITY * t * t;
            out[2] = z + vz * t;
            return tLand + slideDistance(tLand, vy);
        }
        double bounce = slideDistance(tLand, vy);
        double bounceUp = bounce * GRAVITY * 0.5D;
        // tSlide is capped at the bounce time, where the arc returns exactly to floor, so the
        // spark then stays still; e.g. vy 2.6 starting at floor height lands at 1.0, bounces up at
        // 1.43 and rests at 1.55.
        double tSlide = Math.min(t - tLand, bounce);
        out[0] = x + vx * tLand + vx * DAMPING * tSlide;
        out[1] = floor + bounceUp * tSlide - 0.5D * GRAVITY * tSlide * tSlide;
        out[2] = z + vz * tLand + vz * DAMPING * tSlide;
        return tLand + bounce;
    }

    private SparkBurstRenderer() {
    }
}
