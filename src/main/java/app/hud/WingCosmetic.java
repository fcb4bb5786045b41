/*
 * Builds a pair of animated feathered wings as sprite quads in a MatrixStack, shaped by the
 * wearer's pose and an AuraState. build stores the AuraState in a field that every draw helper
 * reads, so it must run before them. It then sets the body transform and calls drawWingHalf twice,
 * the second time under an X mirror. drawWingHalf derives a shoulder-elbow-wrist-tip joint chain
 * and a plane normal from the pose, then calls drawFeather once per feather layer, adding covert
 * rows and a spine of down sprites only in high quality. Style holds each variant's colours and
 * strengths, and the static factories create the preset variants.
 */
package app.hud;

import hud.MathUtil;

import static app.hud.ColorUtils.alpha;
import static hud.MathUtil.clamp01;
import static hud.MathUtil.fract;
import static hud.MathUtil.hash2D;
import static hud.MathUtil.layeredWave;
import static hud.MathUtil.lerp;
import static hud.MathUtil.lerpColor;
import static hud.MathUtil.signedHash;
import static hud.MathUtil.sinF;
import static hud.MathUtil.smoothstep;
import static hud.MathUtil.sqrtF;
import static hud.MathUtil.withAlpha;

import org.joml.Vector3f;

public final class WingCosmetic extends Cosmetic {
    /**
     * Sprites are looked up once per instance at construction; coverSprite is shared by every
     * covert and carpal row, and downSprite draws the spine dots.
     */
    private final Sprite primarySprite = CosmeticSprites.getSprite("feather_primary");
    private final Sprite secondarySprite = CosmeticSprites.getSprite("feather_secondary");
    private final Sprite tertialSprite = CosmeticSprites.getSprite("feather_tertial");
    private final Sprite coverSprite = CosmeticSprites.getSprite("feather_covert");
    private final Sprite downSprite = CosmeticSprites.getSprite("feather_down");
    private final Sprite featherGlowSprite = CosmeticSprites.getSprite("feather_glow");
    private final Sprite softGlowSprite = CosmeticSprites.getSprite("glow_soft");
    private final Sprite starGlowSprite = CosmeticSprites.getSprite("glow_star");
    private final Style style;
    /**
     * Replaced on every build call and read by all draw helpers for colour mapping, glow level,
     * time and seed; it is null until the first build.
     */
    private AuraState context;
    /**
     * Scratch vectors owned by this instance and overwritten by each drawFeather call, so no
     * vector is allocated per segment; two builds running at once on one instance would overwrite
     * each other's values.
     */
    private final Vector3f scratchAxis = new Vector3f();
    private final Vector3f scratchNormal = new Vector3f();
    private final Vector3f scratchTangent = new Vector3f();
    private final Vector3f scratchCross = new Vector3f();
    private final Vector3f scratchBlend = new Vector3f();

    /**
     * Colours are ARGB ints: root and tip tint each feather from base to end, and shade is the
     * tertial tip colour and the target of the covert blend. glow scales rim glow alpha, sparkles
     * scales a count out of six, size multiplies the context size, lightOnly swaps feather colours
     * for glowColor in GLOW mode, and hint becomes the description.
     */
    public record Style(int root, int tip, int shade, int glowColor, float glow, float sparkles, float size,
            boolean lightOnly, String hint) {
    }

    /**
     * SPINE_SEGMENTS must stay at least 2, since drawSpine divides by it minus one.
     */
    private static final class PhaseConstants {
        static final int COVERS_PER_LAYER = 10;
        static final int CARPALS = 3;
        static final int SPINE_SEGMENTS = 9;
        static final int SPARKLES = 6;

        private PhaseConstants() {
        }
    }

    public WingCosmetic(String name, String title, Style style) {
        super(name, title, CosmeticSlot.WINGS, AnchorPoint.BODY);
        this.style = style;
        // Positive glow or light-only locks the variant; all eight presets below qualify, since
        // even raven has glow 0.12.
        locked = style.glow > 0f || style.lightOnly;
        description = style.hint;
    }

    @Override
    public final float getScale() {
        return 0.85f;
    }

    /**
     * Feather shell colours of this variant are replaced by glowColor inside drawFeather, so the
     * white root only reaches the spine dots.
     */
    public static WingCosmetic createLight() {
        return new WingCosmetic("wings_light", "Крылья света", new Style(
                0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF9FE6FF,
                1.0f, 0.9f, 1.15f, true, "Перья из чистого света: просвечивают и складываются в яркое сияние."));
    }

    public static WingCosmetic createAngel() {
        return new WingCosmetic("wings_angel", "Ангельские крылья", new Style(
                0xFFF7F3EC, 0xFFFFFFFF, 0xFFE3DED4, 0xFFFFE9A6,
                0.35f, 0.6f, 1.12f, false, "Белые перья с тёплым сиянием на кончиках. Складываются за спиной, распахиваются в полёте."));
    }

    public static WingCosmetic createFallen() {
        return new WingCosmetic("wings_fallen", "Крылья падшего", new Style(
                0xFF1B1720, 0xFF2E2431, 0xFF120F16, 0xFFB0203A,
                0.55f, 0.5f, 1.15f, false, "Чёрные перья с багровым жаром у кромок и редкими искрами."));
    }

    public static WingCosmetic createPhoenix() {
        return new WingCosmetic("wings_phoenix", "Крылья феникса", new Style(
                0xFFC8320F, 0xFFFFD33A, 0xFF8E1F0A, 0xFFFF7A1A,
                1.0f, 1.0f, 1.15f, false, "От багрового у корня до золотого на кончиках, с огненной кромкой и искрами."));
    }

    public static WingCosmetic createVoid() {
        return new WingCosmetic("wings_void", "Крылья пустоты", new Style(
                0xFF120C1E, 0xFF2A1748, 0xFF0A0712, 0xFF9B4DFF,
                0.8f, 0.9f, 1.15f, false, "Фиолетовая тьма с сиянием по кромке и дрейфующими искрами."));
    }

    public static WingCosmetic createSeraph() {
        return new WingCosmetic("wings_seraph", "Крылья серафима", new Style(
                0xFFE8B84A, 0xFFFFF2C4, 0xFFC99A2E, 0xFFFFC94D,
                0.9f, 1.0f, 1.22f, false, "Золотые перья, горящие по краю. Самые большие крылья в гардеробе."));
    }

    /**
     * Sparkles of 0 skip drawSparkles entirely, while the small glow still gives a faint rim on
     * the three main feather layers.
     */
    public static WingCosmetic createRaven() {
        return new WingCosmetic("wings_raven", "Вороньи крылья", new Style(
                0xFF14161C, 0xFF262B36, 0xFF0C0D11, 0xFF4C6BFF,
                0.12f, 0.0f, 1.05f, false, "Иссиня-чёрное оперение с холодным отливом. Без свечения, зато в любую погоду."));
    }

    public static WingCosmetic createSnow() {
        return new WingCosmetic("wings_snow", "Снежные крылья", new Style(
                0xFFDDEFFF, 0xFFFFFFFF, 0xFFB7D6F5, 0xFF8FD8FF,
                0.45f, 0.7f, 1.1f, false, "Голубоватые перья с морозным сиянием и снежной пылью у кончиков."));
    }

    // Blends two directions by alpha and returns the normalized result.
    public static float[] interpolateUnit(float alpha, float ax, float ay, float az, float bx, float by, float bz) {
        // lerp gives the first direction at alpha 0 and the second at 1; primaryDir at bloom 0 is
        // (0.30, 0.85, 0.42), length about 0.994, giving about (0.302, 0.855, 0.422). Callers must
        // pass directions whose blend is never the zero vector, since the result is divided by its
        // length.
        float x = lerp(alpha, ax, bx);
        float y = lerp(alpha, ay, by);
        float z = lerp(alpha, az, bz);
        float length = sqrtF(x * x + y * y + z * z);
        return new float[]{x / length, y / length, z / length};
    }

    /**
     * Draws one feather layer as segments spaced evenly from base b to tip t, one quad each. A
     * segment's direction starts in the plane given by n and, through twistStrength, bends toward
     * the bone axis near the tip, with a wave driven by currentAge plus a fixed per-seed jitter.
     * rootEnd and rootStart set the quad extent at the base and tip ends, halfWidth the cross
     * span, thickness the lift off the plane.
     */
    private void drawFeather(
            MatrixStack matrices,
            float bx,
            float by,
            float bz,
            float tx,
            float ty,
            float tz,
            float nx,
            float ny,
            float nz,
            Sprite sprite,
            int segments,
            float rootStart,
            float rootEnd,
            float halfWidth,
            float thickness,
            float twistStrength,
            float alphaFadeStrength,
            float chopStrength,
            float turbulence,
            float currentAge,
            int seed,
            int rootColor,
            int tipColor,
            boolean emitGlow) {
        Vector3f axis = scratchAxis.set(tx - bx, ty - by, tz - bz);
        float length = axis.length();
        // A degenerate bone has no direction, so nothing is drawn rather than normalizing a zero
        // vector.
        if (length < 1e-5f) return;
        axis.normalize();

        // Remove the axis component from the plane normal so both stay perpendicular.
        Vector3f basePlane = scratchNormal.set(nx, ny, nz);
        float dot = basePlane.dot(axis);
        basePlane.sub(axis.x * dot, axis.y * dot, axis.z * dot);
        // If the given normal is parallel to the bone, nothing survives the projection, so
        // straight down is used instead.
        if (basePlane.lengthSquared() < 1.0e-6f) {
            basePlane.set(0, -1, 0);
        }
        basePlane.normalize();
        // normal0 is perpendicular to both plane and axis and is the lift direction for stacking
        // segments and offsetting the glow quad.
        Vector3f normal0 = scratchTangent.set(basePlane).cross(axis).normalize();

        int rootBaseColor = context.apply(rootColor);
        int tipBaseColor = context.apply(tipColor);
        RenderMode shellLayer = style.lightOnly ? RenderMode.GLOW : RenderMode.SOLID;

        // Light-only wings replace the feather colors with the glow color at low alpha. The 0.25
        // floor keeps them visible when glow is 0; for example, the root alpha becomes 0.16 *
        // 0.25 = 0.04.
        if (style.lightOnly) {
            rootBaseColor = withAlpha(context.apply(style.glowColor), 0.16f * Math.max(0.25f, context.glow));
            tipBaseColor = withAlpha(context.apply(style.glowColor), 0.34f * Math.max(0.25f, context.glow));
        }

        // Rim alpha is style.glow times context.glow times 0.8, clamped to 0..1; angel at context
        // glow 1 gives 0.35 * 1 * 0.8 = 0.28.
        int lightColor = withAlpha(context.apply(style.glowColor), clamp01(style.glow * context.glow * 0.8f));
        // Light-only wings skip the rim because their shell already renders in GLOW mode.
        boolean localGlow = emitGlow && style.glow > 0 && context.glow > 0 && !style.lightOnly;

        // chopStrength receives bloom, so folded wings draw at 85 percent span and fully open ones
        // at 100 percent.
        float widthScale = lerp(chopStrength, 0.85f, 1.0f);
        for (int segmentIndex = 0; segmentIndex < segments; segmentIndex++) {
            // A single segment sits at t0 = 1, which also avoids dividing by zero; with 11
            // segments t0 steps by 0.1.
            float t0 = segments == 1 ? 1f : segmentIndex / (float) (segments - 1);
            float a0 = smoothstep(t0);

            // With twistStrength 0.9 the last segment mixes 0.1 of the plane direction with 0.9 of
            // the axis before normalizing.
            float bow0 = a0 * twistStrength;
            // The wave tilts the direction along the axis; its amplitude grows from 0.02 at the
            // base to 0.02 + 0.12 * turbulence at the tip, plus a fixed per-segment hash offset,
            // so the same seed and time give the same shape.
            float wave0 = layeredWave(currentAge * 2f + segmentIndex * 0.7f, seed + segmentIndex)
                    * (0.02f + turbulence * 0.12f * t0) + signedHash(seed, segmentIndex) * 0.03f;
            Vector3f dir0 = scratchBlend.set(basePlane).mul(1f - bow0).add(axis.x * bow0, axis.y * bow0, axis.z * bow0);
            dir0.add(0, 0, 0);
            float x0 = dir0.x + axis.x * wave0;
            float y0 = dir0.y + axis.y * wave0;
            float z0 = dir0.z + axis.z * wave0;
            // Normalizing keeps the direction unit length so shell0 alone sets the quad extent.
            float len0 = sqrtF(x0 * x0 + y0 * y0 + z0 * z0);
            x0 /= len0;
            y0 /= len0;
            z0 /= len0;

            // Extent eases from rootEnd at the first segment to rootStart at the last, times a
            // per-segment factor of 1 + 0.05 * signedHash.
            float width0 = lerp(smoothstep(t0), rootEnd, rootStart) * (1f + signedHash(seed, segmentIndex + 100) * 0.05f);
            // Strongly bowed layers taper their last 15 percent: at t0 = 0.9 the factor is
            // lerp(1/3, 1, 0.86) = 0.953, and at t0 = 1 it is 0.86, so a primary tip extent of
            // 0.98 becomes about 0.843 before the hash factor.
            if (twistStrength > 0.5f && t0 > 0.85f) width0 *= lerp((t0 - 0.85f) / 0.15f, 1f, 0.86f);
            float shell0 = width0 * 0.5f;

            // Each root sits t0 of the way along the bone, lifted along normal0 by thickness plus
            // 0.0025 per index so later segments stack above earlier ones; segment 10 rises an
            // extra 0.025.
            float px0 = bx + axis.x * length * t0 + normal0.x * (thickness + segmentIndex * 0.0025f);
            float py0 = by + axis.y * length * t0 + normal0.y * (thickness + segmentIndex * 0.0025f);
            float pz0 = bz + axis.z * length * t0 + normal0.z * (thickness + segmentIndex * 0.0025f);

            // The centre lies half the extent out from the root point along the segment direction.
            float cx0 = px0 + x0 * shell0;
            float cy0 = py0 + y0 * shell0;
            float cz0 = pz0 + z0 * shell0;
            Vector3f faceNormal0 = scratchCross.set(x0, y0, z0).cross(normal0).normalize().mul(halfWidth * widthScale);
            // Sheen mixes a fixed per-segment hash with turbulence growing toward the tip; only
            // the curved-strip path uses it and alphaFadeStrength.
            float sheen = signedHash(seed, segmentIndex + 200) * 0.12f + turbulence * 0.2f * t0;
            if (matrices.isHighQuality()) {
                matrices.addCurvedStrip(shellLayer, sprite,
                        cx0, cy0, cz0,
                        faceNormal0.x, faceNormal0.y, faceNormal0.z,
                        x0 * shell0, y0 * shell0, z0 * shell0,
                        alphaFadeStrength, sheen, 3, rootBaseColor, tipBaseColor);
            } else {
                matrices.addParallelogram(shellLayer, sprite,
                        cx0, cy0, cz0,
                        faceNormal0.x, faceNormal0.y, faceNormal0.z,
                        x0 * shell0, y0 * shell0, z0 * shell0,
                        rootBaseColor, tipBaseColor);
            }

            // The glow quad reuses scratchCross once the face vector has been passed on; it is 15
            // percent wider, 4 percent longer and 0.004 off the shell along normal0. Its root end
            // has 40 percent of lightColor's alpha, so the angel's 0.28 becomes about 0.112 there.
            if (localGlow) {
                Vector3f glowNormal = scratchCross.set(x0, y0, z0).cross(normal0).normalize().mul(halfWidth * widthScale * 1.15f);
                float glowX = cx0 + normal0.x * 0.004f;
                float glowY = cy0 + normal0.y * 0.004f;
                float glowZ = cz0 + normal0.z * 0.004f;
                matrices.addParallelogram(RenderMode.GLOW, featherGlowSprite,
                        glowX, glowY, glowZ,
                        glowNormal.x, glowNormal.y, glowNormal.z,
                        x0 * shell0 * 1.04f, y0 * shell0 * 1.04f, z0 * shell0 * 1.04f,
                        withAlpha(lightColor, alpha(lightColor) * 0.40f / 255f), lightColor);
            }
        }
    }

    /**
     * Places down sprites along a two-part path b to e to t, here shoulder to elbow to wrist,
     * pushed 0.03 behind the feather plane along minus n. With nine dots t steps by 0.125, so dots
     * 0 to 3 lie on the first part and 4 to 8 on the second, dot 4 exactly at the elbow. Size and
     * rotation come from hash2D with the seed, so dots hold still between frames.
     */
    private void drawSpine(
            MatrixStack matrices,
            float bx,
            float by,
            float bz,
            float ex,
            float ey,
            float ez,
            float tx,
            float ty,
            float tz,
            float nx,
            float ny,
            float nz,
            int color,
            int noiseSeed) {
        // The spine uses the root colour lightened by 10 percent and draws in SOLID mode even on
        // light-only wings.
        int outColor = context.apply(MathUtil.lightenColor(color, 0.10f));
        for (int dotIndex = 0; dotIndex < PhaseConstants.SPINE_SEGMENTS; dotIndex++) {
            float t = dotIndex / (float) (PhaseConstants.SPINE_SEGMENTS - 1);
            float x;
            float y;
            float z;
            // First half runs base to elbow, second half elbow to tip.
            if (t < 0.5f) {
                float local = t * 2f;
                x = lerp(local, bx, ex);
                y = lerp(local, by, ey);
                z = lerp(local, bz, ez);
            } else {
                float local = (t - 0.5f) * 2f;
                x = lerp(local, ex, tx);
                y = lerp(local, ey, ty);
                z = lerp(local, ez, tz);
            }
            x -= nx * 0.03f;
            y -= ny * 0.03f;
            z -= nz * 0.03f;
            float size = 0.045f + hash2D(noiseSeed, dotIndex) * 0.02f;
            float angle = hash2D(noiseSeed, dotIndex + 50) * 6.2831855f;
            matrices.addSprite(RenderMode.SOLID, downSprite, x, y, z, size, size, angle, outColor);
        }
    }

    /**
     * Emits round(6 * style.sparkles) glow sprites along b to e, here wrist to tip; 0.9 gives 5
     * and 0.5 gives 3. Each life loops 0 to 1 every 1 / 0.45, about 2.22 units of phase, staggered
     * by a hash, drifting from 0.25 to 0.60 along n and rising 0.12. Alpha and size follow sin(pi
     * * life), so each fades in, peaks at size 0.06 halfway and vanishes as it wraps.
     */
    private void drawSparkles(
            MatrixStack matrices,
            float bx,
            float by,
            float bz,
            float ex,
            float ey,
            float ez,
            float nx,
            float ny,
            float nz,
            float phase,
            int seed) {
        int sparkleCount = Math.round(PhaseConstants.SPARKLES * style.sparkles);
        int color = context.apply(style.glowColor);
        for (int sparkleIndex = 0; sparkleIndex < sparkleCount; sparkleIndex++) {
            float life = fract(phase * 0.45f + hash2D(seed, sparkleIndex));
            float t = hash2D(seed, sparkleIndex + 10);
            float x = lerp(t, bx, ex) + nx * (0.25f + life * 0.35f) + signedHash(seed, sparkleIndex + 20) * 0.05f;
            float y = lerp(t, by, ey) + ny * (0.25f + life * 0.35f) + life * 0.12f;
            float z = lerp(t, bz, ez) + nz * (0.25f + life * 0.35f);
            float glow = sinF(life * 3.1415927f) * 0.9f * context.glow;
            float size = 0.03f + 0.03f * sinF(life * 3.1415927f);
            matrices.addSprite(RenderMode.GLOW, sparkleIndex % 3 == 0 ? starGlowSprite : softGlowSprite,
                    x, y, z, size, size, life * 3f, withAlpha(color, glow));
        }
    }

    /**
     * bloom from bodyBob drives the fold: at 0 yaw is -0.35 and bones use the folded directions,
     * at 1 yaw is -0.05 and they use the open ones. armSwing adds yaw, bodyDrop and armLift add
     * roll, and armCurl tilts the feather plane. sign only changes seeds, since the mirror in
     * build supplies the left-right flip.
     */
    private void drawWingHalf(MatrixStack matrices, PlayerPoseAnimator pose, int sign) {
        float bloom = smoothstep(clamp01(pose.bodyBob));
        matrices.push();
        float rootX = 0.10f;
        float rootY = 0.0f;
        float rootZ = 0.0f;
        float yaw = -lerp(bloom, 0.35f, 0.05f) - pose.armSwing * 0.85f;
        float roll = pose.bodyDrop * lerp(bloom, 0.35f, 1.0f) + pose.armLift * 0.55f;
        // Rotations follow the translation, so the wing pivots at its root 0.10 along X.
        matrices.translate(rootX, rootY, rootZ);
        matrices.rotateY(yaw);
        matrices.rotateZ(roll);

        // Directions of the upper arm, forearm and hand bones, each blended from folded to open.
        float[] primaryDir = interpolateUnit(bloom, 0.30f, 0.85f, 0.42f, 0.62f, 0.72f, 0.15f);
        float[] secondaryDir = interpolateUnit(bloom, 0.35f, -0.25f, 0.90f, 0.93f, 0.32f, 0.15f);
        float[] tertialDir = interpolateUnit(bloom, 0.20f, -0.95f, 0.25f, 0.86f, -0.42f, 0.28f);

        float upperLen = 0.42f;
        float forearmLen = 0.50f;
        float primaryLen = 0.55f;
        float originX = 0.0f;
        float originY = 0.0f;
        float originZ = 0.0f;

        // Joint chain: shoulder -> elbow -> wrist -> tip.
        float ax = originX + primaryDir[0] * upperLen;
        float ay = originY + primaryDir[1] * upperLen;
        float az = originZ + primaryDir[2] * upperLen;
        float cx = ax + secondaryDir[0] * forearmLen;
        float cy = ay + secondaryDir[1] * forearmLen;
        float cz = az + secondaryDir[2] * forearmLen;
        float px = cx + tertialDir[0] * primaryLen;
        float py = cy + tertialDir[1] * primaryLen;
        float pz = cz + tertialDir[2] * primaryLen;

        // armCurl swings the normal from mostly down at 0 to mostly +Z at 1; drawFeather
        // normalizes its projection, while spine and sparkle offsets use it as given.
        float localBob = clamp01(pose.armCurl);
        float nx = lerp(localBob, 0.12f, 0.02f);
        float ny = lerp(localBob, -0.95f, -0.25f);
        float nz = lerp(localBob, 0.28f, 0.97f);

        Style currentStyle = style;
        boolean hq = matrices.isHighQuality();
        // Seeds are seed * 31 + sign * 7 + k with a distinct k per layer. The sign term moves the
        // two halves 14 apart, which exceeds the k range of 1 to 10, so no seed repeats across the
        // two wings.
        drawFeather(matrices, cx, cy, cz, px, py, pz, nx, ny, nz,
                primarySprite, 11, 0.98f, 0.72f, 0.10f, 0.0f, 0.90f, 0.10f,
                bloom, pose.armSway, context.seconds, context.seed * 31 + sign * 7 + 1, currentStyle.root, currentStyle.tip, true);
        drawFeather(matrices, ax, ay, az, cx, cy, cz, nx, ny, nz,
                secondarySprite, 11, 0.70f, 0.60f, 0.095f, 0.0f, 0.22f, 0.07f,
                bloom, pose.armSway * 0.50f, context.seconds, context.seed * 31 + sign * 7 + 2, currentStyle.root, currentStyle.tip, true);
        drawFeather(matrices, originX, originY, originZ, ax, ay, az, nx, ny, nz,
                tertialSprite, 6, 0.55f, 0.42f, 0.09f, 0.0f, 0.10f, 0.05f,
                bloom, pose.armSway * 0.30f, context.seconds, context.seed * 31 + sign * 7 + 3, currentStyle.root, currentStyle.shade, true);
        // High quality adds coverts over each bone, a 14-segment row from elbow to tip, three
        // carpals at the wrist with their own upward-tilted plane spanning 0.12 along the hand,
        // and the spine; coverts tip in a colour 35 percent from root to shade.
        if (hq) {
            int shadedColor = lerpColor(currentStyle.root, currentStyle.shade, 0.35f);
            drawFeather(matrices, cx, cy, cz, px, py, pz, nx, ny, nz,
                    coverSprite, PhaseConstants.COVERS_PER_LAYER, 0.46f, 0.36f, 0.085f, 0.012f, 0.70f, 0.06f,
                    bloom, pose.armSway * 0.4f, context.seconds, context.seed * 31 + sign * 7 + 4, currentStyle.root, shadedColor, false);
            drawFeather(matrices, ax, ay, az, cx, cy, cz, nx, ny, nz,
                    coverSprite, PhaseConstants.COVERS_PER_LAYER, 0.36f, 0.30f, 0.08f, 0.012f, 0.18f, 0.04f,
                    bloom, pose.armSway * 0.3f, context.seconds, context.seed * 31 + sign * 7 + 5, currentStyle.root, shadedColor, false);
            drawFeather(matrices, originX, originY, originZ, ax, ay, az, nx, ny, nz,
                    coverSprite, 6, 0.28f, 0.24f, 0.08f, 0.012f, 0.10f, 0.03f,
                    bloom, pose.armSway * 0.2f, context.seconds, context.seed * 31 + sign * 7 + 6, currentStyle.root, shadedColor, false);
            drawFeather(matrices, ax, ay, az, px, py, pz, nx, ny, nz,
                    coverSprite, 14, 0.22f, 0.18f, 0.065f, 0.024f, 0.30f, 0.03f,
                    bloom, pose.armSway * 0.2f, context.seconds, context.seed * 31 + sign * 7 + 10, currentStyle.root, shadedColor, false);
            drawFeather(matrices, cx, cy, cz, cx + tertialDir[0] * 0.12f, cy + tertialDir[1] * 0.12f, cz + tertialDir[2] * 0.12f,
                    -nx * 0.30f, 0.60f, -nz * 0.50f, coverSprite, PhaseConstants.CARPALS, 0.16f, 0.12f, 0.05f, 0.02f, 0.60f, 0.02f,
                    bloom, 0f, context.seconds, context.seed * 31 + sign * 7 + 7, currentStyle.root, shadedColor, false);
            drawSpine(matrices, originX, originY, originZ, ax, ay, az, cx, cy, cz, nx, ny, nz, currentStyle.root, context.seed * 31 + sign * 7 + 8);
        }
        // Sparkle alpha scales with context.glow, so both values must be positive for anything to
        // show.
        if (currentStyle.sparkles > 0.0f && context.glow > 0.0f) {
            drawSparkles(matrices, cx, cy, cz, px, py, pz, nx, ny, nz, context.seconds, context.seed * 31 + sign * 7 + 9);
        }
        // Pops the shoulder transform so the mirrored half starts from the body frame.
        matrices.pop();
    }

    @Override
    public final int getPrimaryColor() {
        // Light-only feathers are drawn in glowColor rather than root, so that colour is reported.
        return style.lightOnly ? style.glowColor : style.root;
    }

    @Override
    public final void build(MatrixStack matrices, AuraState context) {
        // Stored first because every draw helper reads context.
        this.context = context;
        PlayerPoseAnimator pose = context.wearer.pose;
        // Overall size follows the context size, so a size of 0 collapses the wings to nothing.
        float size = style.size * context.size;
        matrices.push();
        // Body offset and armRoll tilt come before the scale, so the offset is not scaled by size;
        // seraph at context size 1 scales by 1.22.
        matrices.translate(0.0f, -0.14f, 0.16f);
        matrices.rotateZ(pose.armRoll * 0.60f);
        matrices.scaleUniform(size);
        drawWingHalf(matrices, pose, 1);
        // The second wing is drawn mirrored across X.
        matrices.push().mirrorX();
        drawWingHalf(matrices, pose, -1);
        // The inner pop removes only the mirror and the outer pop the body transform, returning
        // the stack as received.
        matrices.pop();
        matrices.pop();
    }
}
