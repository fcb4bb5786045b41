/*
 * Builds procedural particle auras drawn around a player at the root anchor, in one of twelve
 * styles chosen by a Kind fixed at creation through the static factories. build pushes a frame
 * scaled by the state's size and turned by its progress, then dispatches on kind to one render
 * method, which adds sprites, bands, disks and small meshes to the MatrixStack. Each render method
 * animates from AuraState.seconds, and most take per-particle variety from hash2D of the state's
 * seed, so one seed gives the same layout every frame. Colours pass through AuraState.apply, most
 * glow draws are skipped when glow is zero, and high quality raises particle counts.
 */
package app.hud;

import hud.MathUtil;

public final class Aura extends Cosmetic {

    /**
     * Each constant selects exactly one branch of the switch in build, which handles all twelve;
     * adding a constant without a branch there makes that aura draw nothing.
     */
    public enum Kind {
        CRYSTALS, ORBS, RUNE_CIRCLE, FLAMES,
        SNOW, PETALS, BUTTERFLIES, FIREFLIES, SHADOW,
        HEAVEN, LIGHTNING, STARDUST,
    }

    /**
     * Kind and the two base colours are fixed by the factory and never change; every draw tints
     * them through AuraState.apply before use.
     */
    private final Kind kind;
    private final int primaryColor;
    private final int secondaryColor;

    /**
     * Sprites are looked up by name once per instance at construction, so every frame reuses the
     * same references.
     */
    private final Sprite smokeTexture = CosmeticSprites.getSprite("smoke");
    private final Sprite boltTexture = CosmeticSprites.getSprite("bolt");
    private final Sprite bolt2Texture = CosmeticSprites.getSprite("bolt2");
    private final Sprite star5Texture = CosmeticSprites.getSprite("star5");

    private final Sprite glowSoftTexture = CosmeticSprites.getSprite("glow_soft");
    private final Sprite glowStarTexture = CosmeticSprites.getSprite("glow_star");
    private final Sprite flameTexture = CosmeticSprites.getSprite("flame");
    private final Sprite flame2Texture = CosmeticSprites.getSprite("flame2");
    private final Sprite emberTexture = CosmeticSprites.getSprite("ember");
    private final Sprite snowflakeTexture = CosmeticSprites.getSprite("snowflake");
    private final Sprite petalTexture = CosmeticSprites.getSprite("petal");
    private final Sprite butterflyUpperTexture = CosmeticSprites.getSprite("butterfly_upper");
    private final Sprite blankTexture = CosmeticSprites.getWhiteSprite();
    /**
     * Holds rune_0 through rune_7, filled by the initializer below and indexed by rune number in
     * renderRuneCircle.
     */
    private final Sprite[] runeTextures = new Sprite[8];

    {
        for (int i = 0; i < 8; i++) {
            runeTextures[i] = CosmeticSprites.getSprite("rune_" + i);
        }
    }

    /**
     * Private so the static factories are the only way in; each aura goes in the AURA slot at the
     * ROOT anchor, and the constructor sets the inherited locked flag to true.
     */
    private Aura(String id, String label, Kind kind, int primary, int secondary, String description) {
        super(id, label, CosmeticSlot.AURA, AnchorPoint.ROOT);
        this.kind = kind;
        this.primaryColor = primary;
        this.secondaryColor = secondary;
        this.locked = true;
        this.description = description;
    }

    /**
     * The factories differ only in id, label, kind, the two packed colours and the description
     * text; the colours are passed through unchanged.
     */
    public static Aura createHeaven() {
        return new Aura("aura_heaven", "Небесный свет", Kind.HEAVEN, -2864, -6496, "Столб света сверху и оседающие пылинки.");
    }
    public static Aura createCrystals() {
        return new Aura("aura_crystals", "Орбита кристаллов", Kind.CRYSTALS, -8626945, -4744193, "Три светящихся кристалла кружат вокруг тела с хвостами искр.");
    }
    public static Aura createOrbs() {
        return new Aura("aura_orbs", "Сферы света", Kind.ORBS, -11549697, -6559489, "Шесть огней на двух орбитах, встречных и наклонённых.");
    }
    public static Aura createStardust() {
        return new Aura("aura_stardust", "Звёздная пыль", Kind.STARDUST, -7558, -3920, "Спираль звёздочек поднимается вокруг игрока.");
    }
    public static Aura createRunes() {
        return new Aura("aura_runes", "Рунный круг", Kind.RUNE_CIRCLE, -11549697, -8398593, "Светящийся круг с рунами под ногами, столбики света по краю.");
    }
    public static Aura createFlames() {
        return new Aura("aura_flames", "Пламя", Kind.FLAMES, -2080742, -24006, "Языки огня у ног и летящие вверх искры.");
    }
    public static Aura createSnow() {
        return new Aura("aura_snow", "Снегопад", Kind.SNOW, -722177, -6559489, "Снежинки медленно кружат и тают у земли.");
    }
    public static Aura createPetals() {
        return new Aura("aura_petals", "Лепестки сакуры", Kind.PETALS, -22840, -1, "Розовые лепестки падают, покачиваясь.");
    }
    public static Aura createButterflies() {
        return new Aura("aura_butterflies", "Бабочки", Kind.BUTTERFLIES, -30180, -12743681, "Пять бабочек разных цветов порхают вокруг.");
    }
    public static Aura createFireflies() {
        return new Aura("aura_fireflies", "Светлячки", Kind.FIREFLIES, -2556054, -4653254, "Мерцающие огоньки, плывущие в воздухе.");
    }

    public static Aura createShadow() {
        return new Aura("aura_shadow", "Тень", Kind.SHADOW, -15462372, -8635137, "Тёмный дым поднимается от ног, под ногами тёмный круг.");
    }

    public static Aura createLightning() {
        return new Aura("aura_lightning", "Электричество", Kind.LIGHTNING, -6559489, -11549697, "Короткие разряды вокруг тела и треск искр.");
    }
    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }
    @Override
    public float getScale() {
        // A constant 0.9 for every kind, independent of the size scaling applied in build.
        return 0.9f;
    }
    @Override
    public boolean hidesCape() {
        return false;
    }

    @Override
    public void build(MatrixStack s, AuraState st) {
        s.push();
        // Everything each kind draws is scaled by size and turned by progress; every render
        // method must leave its own pushes and pops balanced before the final pop.
        s.scaleUniform(st.size());
        s.rotateY(st.progress());
        switch (kind) {
            case HEAVEN -> renderHeaven(s, st);
            case CRYSTALS -> renderCrystals(s, st);
            case ORBS -> renderOrbs(s, st);
            case STARDUST -> renderStardust(s, st);
            case RUNE_CIRCLE -> renderRuneCircle(s, st);
            case FLAMES -> renderFlames(s, st);
            case SNOW -> renderParticles(s, st, snowflakeTexture, 22, 0.045f, 0.55f, false);
            case PETALS -> renderParticles(s, st, petalTexture, 18, 0.05f, 0.4f, true);
            case BUTTERFLIES -> renderButterflies(s, st);
            case FIREFLIES -> renderFireflies(s, st);
            case SHADOW -> renderShadow(s, st);
            case LIGHTNING -> renderLightning(s, st);
        }
        s.pop();
    }

    private void renderHeaven(MatrixStack s, AuraState st) {
        // p is the tinted primary and sec the tinted secondary; by the code below, the column
        // outer layer and floor disk use sec, while the core and dust motes use p.
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();

        // The light column is drawn only outside looping mode; the floor disk below still shows
        // whenever glow is positive.
        if (st.glow() > 0f && !st.looping()) {
            float alpha = st.glow();
            // Stops come in float pairs, one pair per colour: 8 floats for 4 colours here and 6
            // for 3 in the core. Both ramps start and end at alpha 0, so the column fades at both
            // ends, peaking at 0.1 times glow for the outer layer and 0.14 times glow for the
            // core.
            float[] columnStops = {0.5f, 0.0f, 0.55f, 1.4f, 0.62f, 2.8f, 0.7f, 3.8f};
            int[] columnColors = {MathUtil.withAlpha(sec, 0.0f), MathUtil.withAlpha(sec, 0.1f * alpha), MathUtil.withAlpha(sec, 0.08f * alpha), MathUtil.withAlpha(sec, 0.0f)};
            s.strokePath(RenderMode.GLOW, blankTexture, columnStops, columnColors, s.segmentsFor(24), 0.0f, 6.2831855f, true);
            float[] coreStops = {0.2f, 0.0f, 0.25f, 1.6f, 0.3f, 3.5f};
            int[] coreColors = {MathUtil.withAlpha(p, 0.0f), MathUtil.withAlpha(p, 0.14f * alpha), MathUtil.withAlpha(p, 0.0f)};
            s.strokePath(RenderMode.GLOW, blankTexture, coreStops, coreColors, s.segmentsFor(20), 0.0f, 6.2831855f, true);
        }
        if (st.glow() > 0f) {
            s.push();
            s.translate(0f, 0.02f, 0f);
            s.fanDisk(RenderMode.GLOW, blankTexture, 0f, 0f, 0f, 0.9f, s.segmentsFor(28),
                    MathUtil.withAlpha(sec, 0.30f * st.glow()), MathUtil.withAlpha(sec, 0.0f));
            s.pop();
        }
        // dust motes sinking from the top of the column
        int n = s.isHighQuality() ? 16 : 8;
        for (int i = 0; i < n; i++) {
            float cycle = 0.2f;
            // phase advances 0.2 per second, so each mote takes five seconds to fall; the hashed
            // offset staggers them so they do not fall in step.
            float phase = MathUtil.fract(t * cycle + MathUtil.hash2D(st.seed(), i));
            float angle = MathUtil.hash2D(st.seed(), i + 3) * 6.2831855f, radius = MathUtil.hash2D(st.seed(), i + 6) * 0.5f;
            // y runs from 3.2 at phase 0 down to 0 at phase 1; twinkle is sin of phase times pi,
            // so alpha is 0 at both ends and peaks at 0.9 at phase 0.5, when y is 1.6.
            float y = 3.2f - phase * 3.2f;
            float twinkle = MathUtil.sinF(phase * 3.1415927f);
            s.addSprite(RenderMode.UNLIT_TRANSLUCENT, glowStarTexture, MathUtil.cosF(angle) * radius, y, -MathUtil.sinF(angle) * radius,
                    0.03f, 0.03f, t + i, MathUtil.withAlpha(MathUtil.lightenColor(p, 0.5f), twinkle * 0.9f));
        }
    }

    private void renderCrystals(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        for (int i = 0; i < 3; i++) {
            // The three crystals are spaced 2π/3 apart, at 0, about 2.09 and about 4.19 radians,
            // and orbit at 0.9 rad/s; each bobs 0.18 around height 1.05 with its own phase.
            float angle = t * 0.9f + i * 6.2831855f / 3f;
            float radius = 0.78f;
            float x = MathUtil.cosF(angle) * radius;
            float z = -MathUtil.sinF(angle) * radius;
            float y = 1.05f + MathUtil.sinF(t * 1.6f + i * 2.1f) * 0.18f;
            s.push();
            s.translate(x, y, z);
            s.rotateY(t * 1.7f + i);
            s.rotateZ(0.2f);
            // The material is set to GEM only for the double cone and reset to MATTE straight
            // after, so later meshes in the same stack are not drawn as gems.
            s.setMaterial(Material.GEM);
            s.setDefaultColor(p);
            s.addDoubleCone(RenderMode.UNLIT, 0f, 0f, 0f, 0.06f, 0.16f, 0.12f, 5);
            s.setMaterial(Material.MATTE);
            s.pop();


            if (st.glow() > 0f) {
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, 0.2f, MathUtil.withAlpha(sec, 0.45f * st.glow()));
                s.addSquareSprite(RenderMode.GLOW, glowStarTexture, x, y, z, 0.09f, MathUtil.withAlpha(0xFFFFFFFF, 0.5f * st.glow()));
                // The trail places four shrinking glows behind the crystal, each 0.12 rad further
                // back along the orbit; fade is 0.8, 0.6, 0.4 and 0.2 for j = 1 to 4, scaling both
                // size and alpha.
                for (int j = 1; j <= 4; j++) {
                    float ta = angle - j * 0.12f;
                    float fade = 1f - j / 5f;
                    float tx = MathUtil.cosF(ta) * radius, tz = -MathUtil.sinF(ta) * radius, ty = y - j * 0.01f;
                    s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, tx, ty, tz, 0.05f * fade, MathUtil.withAlpha(sec, 0.35f * fade * st.glow()));
                }
            }
        }
    }

    private void renderOrbs(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        for (int i = 0; i < 6; i++) {
            // Orbs 0 to 2 form the inner ring (radius 0.6, base height 0.75, speed 1.4), orbs 3 to
            // 5 the outer ring (radius 0.85, base 1.35, speed -0.8), so the rings turn opposite
            // ways. For i = 3, i*2π/3 is 2π, the same starting angle as orb 0.
            boolean high = i < 3;
            float speed = high ? 1.4f : -0.8f;
            float angle = t * speed + i * 6.2831855f / 3f;
            float radius = high ? 0.6f : 0.85f;
            float tilt = high ? 0.35f : -0.25f;
            float x = MathUtil.cosF(angle) * radius;
            float z = -MathUtil.sinF(angle) * radius;
            // The tilt term lifts the orbit on one side and lowers it on the other; for the inner
            // ring it adds up to ±0.6*0.35 = ±0.21 to the height.
            float y = (high ? 0.75f : 1.35f) + MathUtil.sinF(angle) * radius * tilt;
            float pulse = 0.75f + 0.25f * MathUtil.sinF(t * 3f + i);
            s.setDefaultColor(MathUtil.lightenColor(p, 0.5f));
            s.addHemisphere(RenderMode.UNLIT, blankTexture, x, y, z, 0.035f, 4, 8);

            if (st.glow() > 0f) {
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, 0.16f * pulse, MathUtil.withAlpha(sec, 0.55f * st.glow()));
                for (int j = 1; j <= 5; j++) {
                    // signum(speed) puts the trail behind the orb in either turning direction; ty
                    // reuses the same tilt formula so the trail stays on the tilted orbit.
                    float ta = angle - j * 0.09f * Math.signum(speed);
                    float fade = 1f - j / 6f;
                    float tx = MathUtil.cosF(ta) * radius, tz = -MathUtil.sinF(ta) * radius
                            , ty = (high ? 0.75f : 1.35f) + MathUtil.sinF(ta) * radius * tilt;
                    s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, tx, ty, tz, 0.05f * fade, MathUtil.withAlpha(sec, 0.3f * fade * st.glow()));
                }
            }
        }
    }

    private void renderRuneCircle(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        // pulse swings between 0.6 and 1.0 of the ring brightness over about 3.5 seconds, and
        // scales both the edge bands and the glow bands.
        float pulse = 0.8f + 0.2f * MathUtil.sinF(t * 1.8f);
        s.push();
        s.translate(0f, 0.03f, 0f);
        s.rotateY(t * 0.3f);
        float radius = 0.95f;
        int segments = s.segmentsFor(40);
        int inner = MathUtil.withAlpha(p, 0.0f), edge = MathUtil.withAlpha(p, 0.55f * pulse);
        // The first two bands form a soft rim: transparent at radius 0.87 rising to full edge
        // colour at 0.93, then fading back out by 1.0. The third is a thin ring of constant edge
        // colour from 0.475 to about 0.50.
        s.addBandOutward(RenderMode.UNLIT_TRANSLUCENT, blankTexture, 0f, 0f, 0f, radius - 0.08f, radius - 0.02f, segments, inner, edge);
        s.addBandOutward(RenderMode.UNLIT_TRANSLUCENT, blankTexture, 0f, 0f, 0f, radius - 0.02f, radius + 0.05f, segments, edge, inner);
        s.addBandOutward(RenderMode.UNLIT_TRANSLUCENT, blankTexture, 0f, 0f, 0f, radius * 0.5f, radius * 0.53f, segments, edge, edge);
        if (st.glow() > 0f) {
            s.addBandOutward(RenderMode.GLOW, blankTexture, 0f, 0.002f, 0f, radius - 0.2f, radius, segments, MathUtil.withAlpha(sec, 0.0f), MathUtil.withAlpha(sec, 0.35f * st.glow() * pulse));
            s.addBandOutward(RenderMode.GLOW, blankTexture, 0f, 0.002f, 0f, radius, radius + 0.2f, segments, MathUtil.withAlpha(sec, 0.35f * st.glow() * pulse), MathUtil.withAlpha(sec, 0.0f));
        }
        // runeCount must not exceed the eight textures in runeTextures, since rune i draws
        // runeTextures[i].
        int runeCount = 8;
        for (int i = 0; i < runeCount; i++) {
            float a = i * 6.2831855f / runeCount;
            float rr = radius * 0.75f;
            float rp = 0.6f + 0.4f * MathUtil.sinF(t * 2.2f + i * 0.8f);
            s.push();
            // Turning by a first and then translating places each rune at 0.7125 (0.75 of the
            // radius) along its own spoke; the following quarter turn orients the rune quad in
            // that frame. rp gives each rune its own flicker between 0.2 and 1.0.
            s.rotateY(a);
            s.translate(rr, 0.004f, 0f);
            s.rotateY(-1.5707964f);
            s.addParallelogram(RenderMode.UNLIT_TRANSLUCENT, runeTextures[i], 0f, 0f, 0f, 0.11f,
                    0f, 0f, 0f, 0f, -0.11f,
                    MathUtil.withAlpha(p, 0.9f * rp), MathUtil.withAlpha(p, 0.9f * rp));
            if (st.glow() > 0f) {
                s.addParallelogram(RenderMode.GLOW, runeTextures[i], 0f, 0.003f, 0f, 0.14f,
                        0f, 0f, 0f, 0f, -0.14f,
                        MathUtil.withAlpha(sec, 0.5f * rp * st.glow()), MathUtil.withAlpha(sec, 0.5f * rp * st.glow()));
            }
            s.pop();
        }
        // This pop closes the frame turned by t*0.3, so the rising sparks below keep only the
        // outer progress rotation and do not follow the ring's spin.
        s.pop();
        // Drawn only in high quality with glow: six sparks climb from 0 to 1.6 at the ring's
        // radius, one rise per two seconds, with alpha following sin of phase times pi.
        if (st.glow() > 0f && s.isHighQuality()) {
            for (int i = 0; i < 6; i++) {
                float ph = MathUtil.fract(t * 0.5f + MathUtil.hash2D(st.seed(), i));
                float ta = MathUtil.hash2D(st.seed(), i + 8) * 6.2831855f;
                float wave = MathUtil.sinF(ph * 3.1415927f);
                s.addSprite(RenderMode.GLOW, glowSoftTexture, MathUtil.cosF(ta) * radius, ph * 1.6f, -MathUtil.sinF(ta) * radius
                        , 0.05f, 0.12f, 0f, MathUtil.withAlpha(sec, 0.45f * wave * st.glow()));
            }
        }
    }

    private void renderFlames(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        // The flame angles divide the circle evenly, i times 2π/n, plus a hashed offset of up to
        // 0.4 times hash2D, so with n = 8 the base spacing is about 0.785 rad.
        int n = s.isHighQuality() ? 14 : 8;
        for (int i = 0; i < n; i++) {
            float angle = i * 6.2831855f / n + MathUtil.hash2D(st.seed(), i) * 0.4f;
            float cycle = 0.6f + 0.3f * MathUtil.hash2D(st.seed(), i + 5);
            float phase = MathUtil.fract(t * cycle + MathUtil.hash2D(st.seed(), i + 9));
            float radius = 0.42f + 0.08f * MathUtil.sinF(t * 2f + i);
            float x = MathUtil.cosF(angle) * radius;
            float z = -MathUtil.sinF(angle) * radius;
            float height = 0.32f * (0.7f + 0.3f * MathUtil.layeredWave(t * 5f, st.seed() + i));
            // Each flame rises 0.6 over one cycle while fade = 1 - phase squared shrinks it; at
            // phase 0.5, fade is 0.75, so width is 0.075 and alpha 0.675.
            float y = phase * 0.6f;
            float fade = 1f - phase * phase;
            // Flames alternate between the two flame sprites by index parity.
            Sprite sprite = (i % 2 == 0) ? flameTexture : flame2Texture;
            float width = 0.1f * fade, flicker = MathUtil.layeredWave(t * 2f, i) * 0.25f;
            s.addSprite(RenderMode.UNLIT_TRANSLUCENT, sprite, x, y + height * 0.5f, z, width, height * 0.5f * fade + 0.02f, flicker
                    , MathUtil.withAlpha(p, 0.9f * fade));

            // Unlike the other glow draws this one is not gated on glow; Math.max keeps it at 30
            // percent strength when glow is 0.
            s.addSprite(RenderMode.GLOW, sprite, x, y + height * 0.4f, z, 0.06f * fade, height * 0.35f * fade + 0.02f, 0f
                    , MathUtil.withAlpha(sec, 0.85f * fade * Math.max(0.3f, st.glow())));
        }
        if (st.glow() > 0f) {
            s.push();
            s.translate(0f, 0.03f, 0f);
            s.addBandOutward(RenderMode.GLOW, blankTexture, 0f, 0f, 0f, 0.15f, 0.55f, s.segmentsFor(24)
                    , MathUtil.withAlpha(sec, 0.4f * st.glow()), MathUtil.withAlpha(sec, 0.0f));
            s.pop();
            // Ten embers drift up to 1.6 at radius 0.3 to 0.6, each in a cycle of 1.25 seconds,
            // with alpha falling linearly from full glow to zero as they rise.
            for (int i = 0; i < 10; i++) {
                float ph = MathUtil.fract(t * 0.8f + MathUtil.hash2D(st.seed(), i + 20));
                float a = MathUtil.hash2D(st.seed(), i + 30) * 6.2831855f;
                float rr = 0.3f + MathUtil.hash2D(st.seed(), i + 40) * 0.3f;
                s.addSprite(RenderMode.GLOW, emberTexture, MathUtil.cosF(a) * rr + MathUtil.layeredWave(t, i) * 0.06f, ph * 1.6f,
                        -MathUtil.sinF(a) * rr, 0.015f, 0.015f, 0f, MathUtil.withAlpha(sec, (1f - ph) * st.glow()));
            }
        }
    }

    private void renderParticles(MatrixStack s, AuraState st, Sprite sprite, int count, float size, float speedMul, boolean tumble) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        // Low quality halves the count with integer division: SNOW draws 11 instead of 22 and
        // PETALS 9 instead of 18.
        if (!s.isHighQuality()) count /= 2;
        for (int i = 0; i < count; i++) {
            // speedMul scales the fall rate; for SNOW (0.55) cycle lies between 0.55*0.6 and
            // 0.55*1.1 times the hash term, so a flake falls 2.3 units in roughly 1.6 to 3
            // seconds.
            float cycle = speedMul * (0.6f + 0.5f * MathUtil.hash2D(st.seed(), i));
            float phase = MathUtil.fract(t * cycle + MathUtil.hash2D(st.seed(), i + 3));
            float angle = MathUtil.hash2D(st.seed(), i + 6) * 6.2831855f + t * 0.15f;
            float radius = 0.4f + MathUtil.hash2D(st.seed(), i + 9) * 0.8f;
            float y = 2.3f - phase * 2.3f;
            // tumble widens the sideways wobble from 0.1 to 0.25 and speeds the spin from 0.8 to
            // 2.5; the hash on i + 12 picks the spin direction.
            float wobble = MathUtil.layeredWave(t * 1.5f, st.seed() + i) * (tumble ? 0.25f : 0.1f);
            float x = MathUtil.cosF(angle) * radius + wobble;
            float z = -MathUtil.sinF(angle) * radius + MathUtil.layeredWave(t * 1.2f, st.seed() + i + 50) * 0.1f;
            // fade in at the top, fade out near the ground
            float life = MathUtil.smoothstepRange(0f, 0.1f, phase) * (1f - MathUtil.smoothstepRange(0.85f, 1f, phase));
            float spin = t * (tumble ? 2.5f : 0.8f) * (MathUtil.hash2D(st.seed(), i + 12) > 0.5f ? 1f : -1f) + i;
            float s0 = size * (0.7f + 0.6f * MathUtil.hash2D(st.seed(), i + 15));
            // Every fourth particle (i = 0, 4, 8 and so on) is tinted halfway between primary and
            // secondary; the rest use primary.
            int tint = (i % 4 == 0) ? MathUtil.lerpColor(p, sec, 0.5f) : p;
            s.addSprite(RenderMode.UNLIT_TRANSLUCENT, sprite, x, y, z, s0, s0, spin, MathUtil.withAlpha(tint, 0.95f * life));

            // Only non-tumbling particles get a glow, and only every third one.
            if (st.glow() > 0f && !tumble && i % 3 == 0) {
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, s0 * 1.5f, MathUtil.withAlpha(sec, 0.25f * life * st.glow()));
            }
        }
    }

    private void renderButterflies(MatrixStack s, AuraState st) {
        // Wing colours come from this fixed palette by index, not from the aura's own colours, and
        // still pass through st.apply.
        int[] palette = {-30180, -12743681, -10166, -4883457, -9509984};
        float t = st.seconds();
        // mirrored sprite for the left wing
        Sprite leftWing = this.butterflyUpperTexture.flip();
        int count = s.isHighQuality() ? 5 : 3;
        for (int i = 0; i < count; i++) {
            float cycle = 0.35f + 0.15f * MathUtil.hash2D(st.seed(), i);
            // Even butterflies circle one way and odd ones the other; heading adds a quarter turn
            // in the matching direction so the body faces along its path.
            float angle = t * cycle * (i % 2 == 0 ? 1f : -1f) + i * 1.3f;
            float radius = 0.7f + 0.35f * MathUtil.sinF(t * 0.5f + i);
            float x = MathUtil.cosF(angle) * radius;
            float z = -MathUtil.sinF(angle) * radius;
            float y = 1.0f + MathUtil.sinF(t * 1.3f + i * 1.7f) * 0.35f + MathUtil.sinF(t * 7f + i) * 0.03f;
            float heading = angle + (i % 2 == 0 ? 1.5707964f : -1.5707964f);
            // flap swings each wing up to 0.9 rad about the body axis at 11 rad/s; side -1 draws
            // the mirrored wing on the left and side +1 the original on the right.
            float flap = MathUtil.sinF(t * 11f + i * 2f) * 0.9f;
            int wing = st.apply(palette[i % palette.length]);
            s.push();
            s.translate(x, y, z);
            s.rotateY(heading);
            s.rotateX(0.3f);
            // Sets the dark body colour before the body stroke; the wing quads then carry their
            // own corner colours.
            s.setDefaultColor(-14016480);
            s.strokeSegment(RenderMode.SOLID, blankTexture, 0f, 0f, -0.08f, 0f, 0f, 0.08f, 0.012f, 4);

            for (int side = -1; side <= 1; side += 2) {
                s.push();
                s.rotateZ(side * flap);
                Sprite wingSprite = side > 0 ? this.butterflyUpperTexture : leftWing;
                float offset = 0.2f * side;
                // The quad's outer corners at z 0.07 and the inner front corner get the full wing
                // colour, while the two rear corners at z -0.13 and -0.16 get the faded colour.
                s.addQuadCorners(RenderMode.SOLID, wingSprite, offset, 0f, 0.07f, 0f, 0f, 0.07f
                        , 0f, 0f, -0.13f, offset, 0f, -0.16f
                        , wing, MathUtil.fadeColor(wing, 0.3f), MathUtil.fadeColor(wing, 0.3f), wing);
                s.pop();
            }
            s.pop();
            if (st.glow() > 0f && s.isHighQuality()) {
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, 0.06f, MathUtil.withAlpha(wing, 0.20f * st.glow()));
            }
        }
    }

    private void renderFireflies(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor);
        float t = st.seconds();
        int count = s.isHighQuality() ? 14 : 7;
        for (int i = 0; i < count; i++) {
            float fa = 0.35f, fs = 1.1f;
            // Each firefly reads three layered waves with seed offsets i*3, i*3 + 1 and i*3 + 2,
            // so x, z and y wander independently within about ±1.1 sideways and ±0.8 around height
            // 0.9.
            float x = MathUtil.layeredWave(t * fa, st.seed() + i * 3) * fs;
            float z = MathUtil.layeredWave(t * 0.3f, st.seed() + i * 3 + 1) * fs;
            float y = 0.9f + MathUtil.layeredWave(t * 0.25f, st.seed() + i * 3 + 2) * 0.8f;
            // blink is clamp01(1.6 * sin - 0.3): a sine of 1 gives 1.3, clamped to 1, and any sine
            // at or below 0.2 gives 0.02 or less, so the firefly is skipped for that part of its
            // cycle.
            float blink = MathUtil.clamp01(MathUtil.sinF(t * (1.5f + MathUtil.hash2D(st.seed(), i) * 2f) + i * 2.3f) * 1.6f - 0.3f);
            if (blink <= 0.02f) continue;
            s.addSquareSprite(RenderMode.UNLIT_TRANSLUCENT, glowSoftTexture, x, y, z, 0.016f, MathUtil.withAlpha(MathUtil.lightenColor(p, 0.6f), blink));
            if (st.glow() > 0f) {
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, 0.07f, MathUtil.withAlpha(p, 0.6f * blink * st.glow()));
            }
        }
    }

    private void renderShadow(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        // In looping mode no smoke puffs are drawn; the dark floor disk and its glow band below
        // are still added.
        int n = st.looping() ? 0 : (s.isHighQuality() ? 12 : 6);
        for (int i = 0; i < n; i++) {
            float cycle = 0.35f * (0.7f + 0.4f * MathUtil.hash2D(st.seed(), i));
            float phase = MathUtil.fract(t * cycle + MathUtil.hash2D(st.seed(), i + 4));
            float angle = MathUtil.hash2D(st.seed(), i + 8) * 6.2831855f + t * 0.2f;
            // Each puff drifts outward 0.15 and up 1.5 over its cycle while growing from 0.14 to
            // 0.36; alpha peaks at 0.7 halfway up.
            float radius = 0.25f + MathUtil.hash2D(st.seed(), i + 12) * 0.35f + phase * 0.15f;
            float x = MathUtil.cosF(angle) * radius + MathUtil.layeredWave(t, i) * 0.08f;
            float z = -MathUtil.sinF(angle) * radius;
            float y = phase * 1.5f;
            float size = 0.14f + phase * 0.22f;
            float alpha = MathUtil.sinF(phase * 3.1415927f) * 0.7f;
            s.addSprite(RenderMode.UNLIT_TRANSLUCENT, smokeTexture, x, y, z, size, size, phase * 1.5f + i
                    , MathUtil.withAlpha(p, alpha));
        }
        s.push();
        s.translate(0f, 0.02f, 0f);
        // The disk runs from 0.55 alpha at the centre to transparent at radius 0.6, just above the
        // floor to sit on top of it.
        s.fanDisk(RenderMode.UNLIT_TRANSLUCENT, blankTexture, 0f, 0f, 0f, 0.6f, s.segmentsFor(24)
                , MathUtil.withAlpha(p, 0.55f), MathUtil.withAlpha(p, 0.0f));

        if (st.glow() > 0f) {
            s.addBandOutward(RenderMode.GLOW, blankTexture, 0f, 0.002f, 0f, 0.3f, 0.7f, s.segmentsFor(24), MathUtil
                    .withAlpha(sec, 0.2f * st.glow()), MathUtil.withAlpha(sec, 0.0f));
        }
        s.pop();
    }

    private void renderLightning(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();

        int n = s.isHighQuality() ? 7 : 4;
        for (int i = 0; i < n; i++) {
            // bolts are re-rolled six times per second
            int slot = (int) (t * 6f) + i * 17;
            // All seven hash calls for a bolt share the same slot, so its position, height, sprite
            // and rotation stay fixed for a sixth of a second and change together at the next
            // slot. The i*17 term keeps bolts in the same tick from sharing slots.
            float roll = MathUtil.hash2D(slot, i);
            // Bolts rolling below 0.55 are not drawn in that slot; rolls above 0.85 draw at full
            // strength and the rest at 0.6.
            if (roll < 0.55f) continue;
            // fade is shared by every bolt: at t = 1.25, t*6 = 7.5, so fade is 0.5 and each
            // visible bolt is at half its strength, dropping to zero just before the next slot.
            float fade = MathUtil.fract(t * 6f), size = (roll > 0.85f) ? 1f : 0.6f;
            float life = 1f - fade;
            float a = MathUtil.hash2D(slot, i + 40) * 6.2831855f;
            float rad = 0.45f + MathUtil.hash2D(slot, i + 50) * 0.25f;
            float x = MathUtil.cosF(a) * rad, z = -MathUtil.sinF(a) * rad;
            float h = 0.45f + MathUtil.hash2D(slot, i + 60) * 0.6f;
            float y = 0.5f + MathUtil.hash2D(slot, i + 70) * 1.0f;
            // In looping mode, bolts whose top (y + h/2) passes 1.1 are dropped.
            if (st.looping() && y + h * 0.5f > 1.1f) {
                continue;
            }
            // The slot's parity chooses between the two bolt sprites.
            Sprite bolt = (slot & 1) == 0 ? boltTexture : bolt2Texture;
            float rot = MathUtil.hash2D(slot, i + 80) * 6.2831855f;
            s.addSprite(RenderMode.UNLIT_TRANSLUCENT, bolt, x, y, z, 0.09f, h * 0.5f, rot,
                    MathUtil.withAlpha(MathUtil.lightenColor(p, 0.5f), life * size));

            if (st.glow() > 0f) {
                s.addSprite(RenderMode.GLOW, bolt, x, y, z, 0.16f, h * 0.55f, rot, MathUtil.withAlpha(sec, 0.70f * life * size * st.glow()));
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, 0.25f, MathUtil.withAlpha(sec, 0.25f * life * size * st.glow()));
            }
        }
        // Six crackle stars around radius 0.35, each cycling every 1/1.7 seconds, are added only
        // with glow and only outside looping mode.
        if (st.glow() > 0f && !st.looping()) {
            for (int i = 0; i < 6; i++) {
                float ph = MathUtil.fract(t * 1.7f + MathUtil.hash2D(st.seed(), i));
                float a = MathUtil.hash2D((int) (t * 1.7f + MathUtil.hash2D(st.seed(), i)), i) * 6.2831855f;
                float rad = 0.35f;
                s.addSprite(RenderMode.GLOW, glowStarTexture, MathUtil.cosF(a) * rad, 0.6f + MathUtil.hash2D(st.seed(), i + 5) * 0.9f, -MathUtil.sinF(a) * rad, 0.04f, 0.04f
                        , ph * 6f, MathUtil.withAlpha(sec, (1f - ph) * st.glow()));
            }
        }
    }

    private void renderStardust(MatrixStack s, AuraState st) {
        int p = st.apply(this.primaryColor), sec = st.apply(this.secondaryColor);
        float t = st.seconds();
        int n = s.isHighQuality() ? 24 : 12;
        for (int i = 0; i < n; i++) {
            // Stars sit at even phase offsets of i/n, 1/24 apart in high quality, and the whole
            // spiral climbs 2.2 units every four seconds.
            float ph = MathUtil.fract(t * 0.25f + (float) i / n);
            // Two full turns over the climb (ph*4π) plus a slow 0.6 rad/s drift make the spiral;
            // radius swells to 0.7 and dips to 0.4 over three half-waves along it.
            float angle = ph * 6.2831855f * 2f + t * 0.6f;
            float radius = 0.55f + 0.15f * MathUtil.sinF(ph * 3.1415927f * 3f);
            float x = MathUtil.cosF(angle) * radius, z = -MathUtil.sinF(angle) * radius, y = ph * 2.2f;
            // Alpha follows sin of phase times pi, so stars appear at the bottom, are brightest
            // halfway up at y 1.1, and vanish at the top; every third star uses the lightened
            // primary.
            float alpha = MathUtil.sinF(ph * 3.1415927f);
            float size = 0.035f + 0.02f * MathUtil.hash2D(st.seed(), i);
            s.addSprite(RenderMode.UNLIT_TRANSLUCENT, star5Texture, x, y, z, size, size, t * 2f + i,
                    MathUtil.withAlpha(i % 3 == 0 ? MathUtil.lightenColor(p, 0.5f) : p, 0.95f * alpha));

            if (st.glow() > 0f) {
                s.addSquareSprite(RenderMode.GLOW, glowSoftTexture, x, y, z, size * 2.2f, MathUtil.withAlpha(sec, 0.35f * alpha * st.glow()));
            }
        }
    }

}
