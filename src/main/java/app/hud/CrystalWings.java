/*
 * Draws a pair of crystal-blade wings as a cosmetic. build anchors and scales the wing frame on
 * the body, then calls renderWings twice, the second time under an X mirror. renderWings fans out
 * the style's blade count: each blade is stroked as a lit body tube and then a thinner unlit core
 * tube, both read from one shared four-point positions/sizes buffer, with optional glow sprites at
 * the tip and middle. When glow is on and quality is high, eight drifting sparkles are added per
 * wing. The pose's body bob, smoothstepped into spread, blends every blade between two fan shapes.
 * Static factories build three preset styles.
 */
package app.hud;

import hud.MathUtil;

public final class CrystalWings extends Cosmetic {
    private final Sprite baseTexture = CosmeticSprites.getWhiteSprite();
    private final Sprite starGlowSprite;
    private final Sprite softGlowSprite;
    private final Style style;
    /**
     * Four blade points packed flat as x, y, z, paired with four radii in sizes; both arrays are
     * overwritten for every blade of both wings.
     */
    private final float[] positions;
    private final float[] sizes;

    private void renderWings(final MatrixStack ps,
                             final AuraState aura,
                             final PlayerPoseAnimator anim,
                             final int facing) {
        // Number of blades per wing; at zero the blade loop is skipped and only sparkles can be
        // drawn.
        final int particleCount = this.style.getParticleCount();
        final float drop = anim.bodyDrop;
        final float lift = anim.armLift;
        // The body bob is clamped to 0..1 and smoothstepped, and spread then blends between the
        // two values of each lerp below.
        final float absDrop = MathUtil.clamp01(anim.bodyBob);
        final float spread = MathUtil.smoothstep(absDrop);

        // Only the body color takes the style's alpha; core and glow are just tinted by the aura
        // here and get their alpha later.
        final int primary = MathUtil.withAlpha(aura.apply(this.style.getBodyColor()), this.style.getAlpha());
        final int core    = aura.apply(this.style.getCoreColor());
        final int glow    = aura.apply(this.style.getGlowColor());

        // Wing-level push, matched by the pop after the sparkles, so this wing's translate and
        // rotations don't leak into the mirrored wing.
        ps.push();
        ps.translate(0.08f, 0.0f, 0.0f);

        // Yaw blends with spread and also follows the arm swing, so the wing sways with the arms.
        ps.rotateY(-(MathUtil.lerp(spread, 0.5f, 0.12f)) - anim.armSwing * 0.7f);
        ps.rotateZ(drop * MathUtil.lerp(spread, 0.3f, 0.9f) + lift * 0.4f);

        ps.setMaterial(Material.GEM);


        for (int i = 0; i < particleCount; i++) {
            // segT runs 0..1 across the blades; with 9 blades, i 4 gives 0.5. A single blade is
            // put at 0.5 because particleCount - 1 would be zero.
            final float segT = particleCount == 1 ? 0.5f : (float) i / (float) (particleCount - 1);

            final float baseAngle = MathUtil.lerp(segT, 1.25f, -0.45f);
            // Blends between a narrow fan, 1.35 down to 1.10 as segT goes 0 to 1, and the wide
            // base fan from 1.25 to -0.45.
            final float angle     = MathUtil.lerp(spread, 1.35f - segT * 0.25f, baseAngle);

            // A ±0.02 sway whose phase is offset by i, so the blades don't move in unison.
            final float waveAngle = MathUtil.sinF(aura.getSeconds() * 1.1f + i * 0.6f) * 0.02f;
            final float fanBend   = MathUtil.lerp(spread, -0.6f, 0.0f);

            final float tipT       = segT;
            // The sine bulge makes middle blades longest: segT 0 gives 0.5 and segT 0.5 gives
            // 1.05. The hash term then varies each blade by up to 8%, seeded by the aura seed.
            final float localReach = (0.5f  + 0.55f  * MathUtil.sinF(tipT * 3.1415927f))
                                   * (1.0f + MathUtil.signedHash(aura.getSeed(), i) * 0.08f);
            // Width peaks mid-fan as well: 0.05 at the ends and 0.085 at segT 0.5, giving coreW
            // about 0.030 and coreL 0.068 there.
            final float bladeW     = 0.05f  + 0.035f * MathUtil.sinF(tipT * 3.1415927f);
            final float coreW      = bladeW * 0.35f;
            final float coreL      = bladeW * 0.8f;

            // Per-blade push so each blade's rotations start from the wing frame rather than
            // adding to the previous blade's.
            ps.push();
            // The bend grows along the fan, from 30% of fanBend on the first blade to all of it on
            // the last.
            ps.rotateY(fanBend * (0.3f + tipT * 0.7f));
            ps.rotateZ(angle + waveAngle);

            // Shifts the blade root by up to ±0.02 along the blade axis over time.
            final float flutter  = MathUtil.sinF(aura.getSeconds() * 0.9f + i) * 0.02f;
            final float rootX    = 0.06f + flutter;
            final float bladeY   = 0.0f;

            // The four points sit on the rotated x axis at 0, 28%, 72% and 100% of the reach from
            // the root.
            positions[0] = rootX;                     positions[1] = bladeY; positions[2] = 0.0f;
            positions[3] = rootX + localReach*0.28f;  positions[4] = bladeY; positions[5] = 0.0f;
            positions[6] = rootX + localReach*0.72f;  positions[7] = bladeY; positions[8] = 0.0f;
            positions[9] = rootX + localReach;        positions[10]= bladeY; positions[11]= 0.0f;

            // The radii taper to 0.004 at both ends, with bladeW at the 28% point and coreL at the
            // 72% point.
            sizes[0] = 0.004f;
            sizes[1] = bladeW;
            sizes[2] = coreL;
            sizes[3] = 0.004f;

            ps.setDefaultColor(primary);
            ps.strokeTube(RenderMode.TRANSLUCENT, this.baseTexture,
                   this.positions, this.sizes, null, 6, false);

            // The same positions are reused for the core; only the two inner radii shrink, so the
            // core stays inside the body tube and shares its end points.
            sizes[1] = coreW;
            sizes[2] = bladeW * 0.28f;
            ps.setDefaultColor(MathUtil.withAlpha(core, 0.9f));
            ps.strokeTube(RenderMode.UNLIT_TRANSLUCENT, this.baseTexture,
                   this.positions, this.sizes, null, 5, false);

            // Glows are skipped entirely at non-positive glow, and their alpha scales with it.
            if (aura.getGlow() > 0.0f) {
                // The pulse swings between 0.2 and 1.0 and scales both the tip star's size and its
                // alpha.
                final float diaPulse = 0.6f + 0.4f * MathUtil.sinF(aura.getSeconds() * 2.0f + i * 1.3f);
                ps.addSprite(RenderMode.GLOW, this.starGlowSprite,
                        rootX + localReach, bladeY, 0.0f,
                        0.06f * diaPulse, 0.06f * diaPulse,
                        aura.getSeconds() + i * 1.0f,
                        MathUtil.withAlpha(glow, 0.7f * aura.getGlow() * diaPulse));

                // A soft glow centred halfway along the blade, sized from the reach and the width,
                // with the blade's own angle passed alongside.
                ps.addSprite(RenderMode.GLOW, this.softGlowSprite,
                        rootX + localReach * 0.5f, bladeY, 0.0f,
                        localReach * 0.35f, bladeW * 2.5f,
                        angle,
                        MathUtil.withAlpha(glow, 0.22f * aura.getGlow()));
            }

            // Ends the per-blade frame before the next blade is rotated.
            ps.pop();
        }


        // Sparkles use a matte material and run only when glow is positive and the stack reports
        // high quality.
        ps.setMaterial(Material.MATTE);
        if (aura.getGlow() > 0.0f && ps.isHighQuality()) {
            for (int i = 0; i < 8; i++) {
                // fly is each sparkle's cycle phase in 0..1, repeating about every 2.86 s (1 /
                // 0.35). facing is added to the seed so the two wings' sparkles run out of step.
                final float fly   = MathUtil.fract(aura.getSeconds() * 0.35f + MathUtil.hash2D(aura.getSeed() + facing, i));
                // Angle and base distance are hashed from the seed and index, so each sparkle
                // keeps its direction; the distance ranges from 0.3 to 0.9, plus up to 0.1 of
                // drift.
                final float angle = MathUtil.lerp(MathUtil.hash2D(aura.getSeed(), i + 7), -0.4f, 1.2f);
                final float dist  = 0.3f + MathUtil.hash2D(aura.getSeed(), i + 9) * 0.6f + fly * 0.1f;
                final float x = MathUtil.cosF(angle) * dist;
                // As fly rises the sparkle also sinks by up to 0.15.
                final float y = MathUtil.sinF(angle) * dist - fly * 0.15f;
                // Fades each sparkle in and out over its cycle: 0 at fly 0 and 1, with a peak of
                // 0.6 × glow at 0.5.
                final float alpha = MathUtil.sinF(fly * 3.1415927f) * 0.6f * aura.getGlow();
                final float sparkle = 0.028f;
                ps.addSprite(RenderMode.GLOW, this.starGlowSprite,
                        x, y, 0.02f, sparkle, sparkle, fly * 5.0f,
                        MathUtil.withAlpha(glow, alpha));
            }
        }

        // Closes the wing-level frame opened before the blades.
        ps.pop();
    }

    /**
     * Looks up both glow sprites by name, sizes the buffers for the four blade points, marks the
     * cosmetic locked and takes its description from the style hint.
     */
    public CrystalWings(final String key,
                        final String title,
                        final Style style) {
        super(key, title, CosmeticSlot.WINGS, AnchorPoint.BODY);
        this.starGlowSprite = CosmeticSprites.getSprite("glow_star");
        this.softGlowSprite = CosmeticSprites.getSprite("glow_soft");
        // 12 floats hold the four xyz points written per blade; sizes holds one radius per point.
        this.positions = new float[4 * 3];
        this.sizes     = new float[4];
        this.style = style;
        this.locked = true;
        this.description = style.getHint();
    }


    /**
     * Fixed scale for this cosmetic; the drawn size comes from the style and aura scaling in
     * build.
     */
    @Override public float getScale() {
        return 0.9f;
    }

    @Override public int getPrimaryColor() {
        return this.style.getBodyColor();
    }

    @Override public void build(final MatrixStack ps, final AuraState aura) {
        // The same pose drives both wings, so they open and fold together.
        final PlayerPoseAnimator anim = aura.getTween().getPose();

        ps.push();

        // Moves the wing root from the body anchor before the roll and scale, so both wings pivot
        // from the same point.
        final float anchorY   = -0.12f;
        final float anchorZ   = 0.17f;
        ps.translate(0.0f, anchorY, anchorZ);
        ps.rotateZ(anim.armRoll * 0.5f);
        // Style size multiplies the aura size; with size 1.10 and aura 1.0 the wings are drawn at
        // 1.10.
        ps.scaleUniform(this.style.getSize() * aura.getSize());

        // facing, 1 here and -1 for the mirrored wing, is used only to seed the sparkles.
        this.renderWings(ps, aura, anim, 1);

        // the second wing is drawn mirrored
        ps.push().mirrorX();
        this.renderWings(ps, aura, anim, -1);
        ps.pop();

        ps.pop();
    }

    /**
     * Style arguments run body, core and glow colors, then alpha, size, blade count and hint.
     */
    public static CrystalWings createAmethyst() {
        return new CrystalWings(
                "wings_amethyst",
                "\u0410\u043c\u0435\u0442\u0438\u0441\u0442\u043e\u0432\u044b\u0435 \u043a\u0440\u044b\u043b\u044c\u044f",
                new Style(
                        0xFF9B5CFF, 0xFFF0D8FF, 0xFFC08BFF,
                        0.70f, 1.10f, 9,
                        "\u0424\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u044b\u0435 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b, \u0441\u0432\u0435\u0442\u044f\u0449\u0438\u0435\u0441\u044f \u0438\u0437\u043d\u0443\u0442\u0440\u0438."
                )
        );
    }

    public static CrystalWings createFrost() {
        return new CrystalWings(
                "wings_frost",
                "\u041b\u0435\u0434\u044f\u043d\u044b\u0435 \u043a\u0440\u044b\u043b\u044c\u044f",
                new Style(
                        0xFFBFE6FF, 0xFFFFFFFF, 0xFF8FD8FF,
                        0.62f, 1.10f, 9,
                        "\u0412\u0435\u0435\u0440 \u043b\u0435\u0434\u044f\u043d\u044b\u0445 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u043e\u0432 \u0441 \u0431\u0435\u043b\u044b\u043c \u044f\u0434\u0440\u043e\u043c \u0438 \u043c\u043e\u0440\u043e\u0437\u043d\u043e\u0439 \u043f\u044b\u043b\u044c\u044e."
                )
        );
    }

    /**
     * This preset uses 8 blades and the highest body alpha, 0.92, of the three.
     */
    public static CrystalWings createObsidian() {
        return new CrystalWings(
                "wings_obsidian",
                "\u041e\u0431\u0441\u0438\u0434\u0438\u0430\u043d\u043e\u0432\u044b\u0435 \u043a\u0440\u044b\u043b\u044c\u044f",
                new Style(
                        0xFF1A1522, 0xFF6A2AFF, 0xFF7C3CFF,
                        0.92f, 1.15f, 8,
                        "\u0427\u0451\u0440\u043d\u043e\u0435 \u0441\u0442\u0435\u043a\u043b\u043e \u0441 \u0431\u0430\u0433\u0440\u043e\u0432\u043e-\u0444\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u044b\u043c \u043e\u0433\u043d\u0451\u043c \u0432\u043d\u0443\u0442\u0440\u0438."
                )
        );
    }


    /**
     * Visual preset for a wing pair; the get accessors return the record components unchanged, and
     * count is the blade count per wing.
     */
    public record Style(int body, int core, int glow, float alpha, float size, int count, String hint) {

        public int getBodyColor() {
            return this.body;
        }

        public int getCoreColor() {
            return this.core;
        }

        public int getGlowColor() {
            return this.glow;
        }

        public float getAlpha() {
            return this.alpha;
        }

        public float getSize() {
            return this.size;
        }

        public int getParticleCount() {
            return this.count;
        }

        public String getHint() {
            return this.hint;
        }
    }
}
