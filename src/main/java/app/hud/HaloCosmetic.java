/*
 * Builds the 3D geometry for head halo cosmetics, one of eleven kinds fixed at construction, each
 * with two colours. The static factories are the only way to create an instance. build() is called
 * with a MatrixStack and an AuraState: it positions, scales and tilts the halo, then dispatches on
 * the kind to a render method. The SUN kind takes an early path that does its own placement. Most
 * render methods end by calling the shared helpers renderGlow and renderOrbitingSparks, which add
 * nothing when state.glow is zero or below. The scratch arrays and the wave and band caches are
 * per-instance state that every build call reuses.
 */
package app.hud;

import hud.MathUtil;

/**
 * Нимбы над головой: одиннадцать видов, у каждого своя анимация и цвета.
 */
public final class HaloCosmetic extends Cosmetic {

    public enum Kind { GOLD, LIGHT, SERAPH, FIRE, ICE, DARK, RUNES, STARS, SUN, RAINBOW, THORNS }

    /**
     * Chosen once by the factory; build() switches on it every frame.
     */
    private final Kind kind;
    private final int primaryColor;
    private final int secondaryColor;

    /**
     * Sprites are looked up once per instance, not per frame, and are reused by every render call.
     */
    private final Sprite blankSprite = CosmeticSprites.getWhiteSprite();
    private final Sprite glowStarSprite = CosmeticSprites.getSprite("glow_star");
    private final Sprite glowSoftSprite = CosmeticSprites.getSprite("glow_soft");
    private final Sprite flameSprite = CosmeticSprites.getSprite("flame");
    private final Sprite flame2Sprite = CosmeticSprites.getSprite("flame2");
    private final Sprite emberSprite = CosmeticSprites.getSprite("ember");
    private final Sprite raysSprite = CosmeticSprites.getSprite("rays");
    private final Sprite smokeSprite = CosmeticSprites.getSprite("smoke");
    private final Sprite star5Sprite = CosmeticSprites.getSprite("star5");
    /**
     * Filled in the constructor with "rune_0" to "rune_7"; renderRunes indexes it with its loop
     * counter 0..7, so the size must match that loop.
     */
    private final Sprite[] runeSprites = new Sprite[8];

    private static final float HALO_SCALE = 0.22F;
    private static final float HALO_RADIUS = 0.22F;
    /**
     * Holds four x,y,z points (12 floats) for one ice crystal stem; it is overwritten for each
     * crystal, so renderIce must fill it before each strokeTube call.
     */
    private final float[] scratchPoints = new float[12];
    /**
     * One tube radius per point in scratchPoints; renderIce refills it between the outer shell and
     * the inner core of each crystal.
     */
    private final float[] scratchSizes = new float[4];

    /**
     * Tube cross-section profiles for strokePath in renderRainbow: a thin 0.024 tube for the ring
     * itself and a wider 0.060 tube for its glow, both centred on radius 0.230.
     */
    private static final float[] haloRing = ringPoints(0.230F, 0.024F);
    private static final float[] glowRing = ringPoints(0.230F, 0.060F);

    /**
     * Precomputed thorn positions for renderThorns: 16 points at high quality and 8 otherwise.
     */
    private static final float[] unitCircle16 = unitCircle(16);
    private static final float[] unitCircle8 = unitCircle(8);
    /**
     * Both caches start empty and grow on demand, keyed by segment count. A later call with a
     * larger segment count extends the arrays and keeps the earlier entries.
     */
    private float[][] waveCache = new float[0][];
    private float[][] bandCache = new float[0][];

    // Фабрики видов нимба.

    public static HaloCosmetic createRunes() {
        // Every factory passes a fixed id, a display name, its kind, a primary and a secondary
        // colour, and a description.
        return new HaloCosmetic("halo_runes", "Кольцо рун", Kind.RUNES, -6559489, -11549697,
                "Восемь светящихся рун кружат над головой.");
    }

    public static HaloCosmetic createGold() {
        return new HaloCosmetic("halo_gold", "Золотой нимб", Kind.GOLD, -868018, -9846,
                "Классика: золотое кольцо с тёплым ореолом и бегущими искрами.");
    }

    public static HaloCosmetic createRainbow() {
        return new HaloCosmetic("halo_rainbow", "Радужный нимб", Kind.RAINBOW, -41846, -1,
                "Кольцо, переливающееся всеми цветами.");
    }

    public static HaloCosmetic createLight() {
        return new HaloCosmetic("halo_light", "Нимб света", Kind.LIGHT, -1, -2231041,
                "Кольцо чистого сияния без металла, пульсирует.");
    }

    public static HaloCosmetic createDark() {
        return new HaloCosmetic("halo_dark", "Тёмный нимб", Kind.DARK, -15330788, -6599169,
                "Чёрное кольцо в фиолетовом ореоле с дымом.");
    }

    public static HaloCosmetic createStars() {
        return new HaloCosmetic("halo_stars", "Звёздный венец", Kind.STARS, -7558, -3920,
                "Хоровод золотых звёзд в два кольца.");
    }

    public static HaloCosmetic createFire() {
        return new HaloCosmetic("halo_fire", "Огненный венец", Kind.FIRE, -2080742, -24006,
                "Кольцо живого пламени с летящими искрами.");
    }

    public static HaloCosmetic createThorns() {
        return new HaloCosmetic("halo_thorns", "Терновый венец", Kind.THORNS, -10733022, -5230544,
                "Переплетённые ветви с шипами и багровым отсветом.");
    }

    public static HaloCosmetic createSun() {
        return new HaloCosmetic("halo_sun", "Солнечный диск", Kind.SUN, -604342, -8054,
                "Диск с лучами за головой, как на старых иконах.");
    }

    public static HaloCosmetic createIce() {
        return new HaloCosmetic("halo_ice", "Ледяной венец", Kind.ICE, -4200193, -7350017,
                "Кристаллы льда по кругу и морозная дымка.");
    }

    public static HaloCosmetic createSeraph() {
        return new HaloCosmetic("halo_seraph", "Кольца серафима", Kind.SERAPH, -734374, -6496,
                "Три кольца, вращающиеся вокруг сияющего ядра.");
    }

    private HaloCosmetic(String id, String displayName, Kind kind, int primary, int secondary, String description) {
        super(id, displayName, CosmeticSlot.HALO, AnchorPoint.HEAD_LEVEL);
        this.kind = kind;
        this.primaryColor = primary;
        this.secondaryColor = secondary;
        // Every halo starts locked, whatever its kind.
        this.locked = true;
        this.description = description;
        // Rune sprites are loaded for every kind, not only for RUNES, so the array is never partly
        // null.
        for (int i = 0; i < runeSprites.length; i++) {
            runeSprites[i] = CosmeticSprites.getSprite("rune_" + i);
        }
    }

    @Override public final boolean hidesCape() { return false; }
    @Override public final int getPrimaryColor() { return primaryColor; }

    @Override
    public final void build(final MatrixStack matrix, final AuraState state) {
        float t = state.seconds;
        // The bob adds a slow vertical sway of ±0.02 to a lift of up to 0.05 taken from the
        // tween's end value. The SUN path below ignores it.
        float bob = MathUtil.sinF(t * 1.3F + state.seed) * 0.02F + state.tween.endValue * 0.05F;
        // Every path through this method pops once, including the early SUN return, so the matrix
        // stack stays balanced for the caller.
        matrix.push();

        if (kind == Kind.SUN) {
            // Солнечный диск стоит за головой и не покачивается.
            renderSun(matrix, state);
            matrix.pop();
            return;
        }

        // Only the seraph halo rises as it appears: 0.60 at size 0 and 0.82 at size 1. Every
        // other kind sits at 0.66.
        float yOff = kind == Kind.SERAPH ? 0.60F + 0.22F * state.size : 0.66F;
        matrix.translate(0.0F, yOff + bob, 0.0F);
        // The scale comes after the translate, so the height offset itself is not shrunk by size;
        // only the halo geometry is.
        matrix.scaleUniform(state.size);

        // A tilt of 0.14 ± 0.05 rad around X and a ±0.06 rad wobble around Z are applied before
        // the spin. Because rotateY comes last, the halo spins at 0.4 rad/s about its own axis
        // inside the tilted frame, rather than the tilt itself spinning.
        matrix.rotateX(0.14F + MathUtil.sinF(t * 0.37F) * 0.05F);
        matrix.rotateZ(MathUtil.sinF(t * 0.29F + 1.0F) * 0.06F);
        matrix.rotateY(t * 0.4F);

        switch (kind) {
            case GOLD:    renderGold(matrix, state); break;
            case LIGHT:   renderLight(matrix, state); break;
            case SERAPH:  renderSeraph(matrix, state); break;
            case FIRE:    renderFire(matrix, state); break;
            case ICE:     renderIce(matrix, state); break;
            case DARK:    renderDark(matrix, state); break;
            case RUNES:   renderRunes(matrix, state); break;
            case STARS:   renderStars(matrix, state); break;
            case RAINBOW: renderRainbow(matrix, state); break;
            case THORNS:  renderThorns(matrix, state); break;
            // The default case is reached only by SUN, which has already returned above.
            default: break;
        }

        matrix.pop();
    }

    /** Профиль сечения кольца: точки по окружности трубки вокруг радиуса. */
    private static float[] ringPoints(float radius, float tube) {
        float[] out = new float[20]; // 10 точек × (x, y)
        for (int i = 0; i < 10; i++) {
            float a = (float) Math.PI * 2.0F * i / 9.0F;
            out[i * 2] = radius + tube * MathUtil.cosF(a);
            out[i * 2 + 1] = -tube * MathUtil.sinF(a);
        }
        return out;
    }

    /**
     * Produces segments (cos, sin) pairs with a 0.1 rad phase offset. Unlike ringPoints, it does
     * not repeat the first point.
     */
    private static float[] unitCircle(int segments) {
        float[] out = new float[segments * 2];
        for (int i = 0; i < segments; i++) {
            float a = (float) Math.PI * 2.0F * i / segments + 0.1F;
            out[i * 2] = MathUtil.cosF(a);
            out[i * 2 + 1] = MathUtil.sinF(a);
        }
        return out;
    }

    /**
     * Returns a closed wavy ring of segments+1 x,y,z points for a thorn band, cached by
     * segments*2+index. The key is unique only while index is 0 or 1, which is what renderThorns
     * passes. Band 1 is shifted by π, so its wave is the mirror of band 0 and the two bands cross
     * each other. Example at a = π/6: band 0 has wave 0.022 and r 0.231, while band 1 has wave
     * -0.022 and r 0.209. The array is shared between calls, so callers must not modify it.
     */
    private float[] getWavePoints(int segments, int index) {
        int cacheKey = (segments * 2) + index;
        if (cacheKey >= waveCache.length) {
            // The array grows to cacheKey+2 so that the sibling band key for the same segment
            // count also fits.
            waveCache = java.util.Arrays.copyOf(waveCache, cacheKey + 2);
        }
        float[] p = waveCache[cacheKey];
        if (p == null) {
            // One extra point at a = 2π repeats the first point, closing the ring for strokeTube.
            int pts = segments + 1;
            p = new float[pts * 3];
            for (int i = 0; i < pts; i++) {
                float a = (float) Math.PI * 2.0F * i / segments;
                float wave = MathUtil.sinF(a * 3.0F + index * (float) Math.PI) * 0.022F;
                float r = HALO_RADIUS + wave * 0.5F;
                p[i * 3] = MathUtil.cosF(a) * r;
                p[i * 3 + 1] = wave;
                p[i * 3 + 2] = -MathUtil.sinF(a) * r;
            }
            waveCache[cacheKey] = p;
        }
        return p;
    }

    /**
     * Returns size+1 tube radii, all 0.014, one for each point that getWavePoints(size, ...)
     * returns. The buffer is cached per size and shared, so it must stay unmodified.
     */
    private float[] getBandBuffer(int size) {
        if (size >= bandCache.length) {
            bandCache = java.util.Arrays.copyOf(bandCache, size + 1);
        }
        float[] v = bandCache[size];
        if (v == null) {
            v = new float[size + 1];
            java.util.Arrays.fill(v, 0.014F);
            bandCache[size] = v;
        }
        return v;
    }

    // ══ Классика: золотой нимб ════════════════════════════════════════
    private void renderGold(MatrixStack matrix, AuraState state) {
        // state.apply is run on each stored colour before drawing; every render method uses the
        // result rather than the raw field.
        int gold = state.apply(primaryColor);
        float radius = 0.23F;

        // Кольцо как цельная золотая лента.
        matrix.setMaterial(Material.METAL);
        matrix.setDefaultColor(gold);
        matrix.addTorus(RenderMode.SOLID, blankSprite, radius, 0.026F, matrix.segmentsFor(32), 10);

        // Мягкое тёплое глоу вокруг ленты.
        matrix.setMaterial(Material.MATTE);
        // The material is switched to MATTE first, so the glow shells, and everything drawn after
        // them, do not carry the metal look.
        renderGlow(matrix, state, radius, 0.026F, state.apply(secondaryColor), 1.0F);

        // Искры кружат на орбите.
        renderOrbitingSparks(matrix, state, radius, 4, state.apply(secondaryColor), 0.045F);
    }

    private void renderSun(MatrixStack matrix, AuraState state) {
        int primary = state.apply(primaryColor);
        int secondary = state.apply(secondaryColor);
        float t = state.seconds;
        float r = 0.44F;

        // The disk sits 0.30 up and 0.34 along Z, and size scales only the disk. rotateX(-π/2)
        // turns the fan disks, and the tori drawn after them, into the disk's plane.
        matrix.translate(0.0F, 0.30F, 0.34F);
        matrix.scaleUniform(state.size);
        matrix.rotateX(-1.5707964F);
        matrix.fanDisk(RenderMode.UNLIT, blankSprite, 0.0F, 0.0F, 0.0F, r, matrix.segmentsFor(40),
                MathUtil.lightenColor(primary, 0.35F), MathUtil.darken(primary, 0.25F));
        // Only the ray layer spins, at 0.2 rad/s; push/pop keep that rotation off the solid disk,
        // the glow and the tori.
        matrix.push();
        matrix.rotateY(t * 0.2F);
        // The layers are stacked at Y offsets of +0.004 for the rays, 0 for the disk and -0.004
        // for the glow. Their radii are 0.594 and 0.66, against 0.44 for the disk.
        matrix.fanDisk(RenderMode.UNLIT_TRANSLUCENT, raysSprite, 0.0F, 0.004F, 0.0F, r * 1.35F, matrix.segmentsFor(40),
                MathUtil.withAlpha(MathUtil.lightenColor(secondary, 0.5F), 0.85F), MathUtil.withAlpha(secondary, 0.0F));
        matrix.pop();
        if (state.glow > 0.0F) {
            matrix.fanDisk(RenderMode.GLOW, glowSoftSprite, 0.0F, -0.004F, 0.0F, r * 1.5F, matrix.segmentsFor(36),
                    MathUtil.withAlpha(secondary, 0.5F * state.glow), MathUtil.withAlpha(secondary, 0.0F));
        }
        matrix.setMaterial(Material.METAL);
        matrix.setDefaultColor(primary);
        matrix.addTorus(RenderMode.SOLID, blankSprite, r, 0.014F, matrix.segmentsFor(40), 6);
        matrix.setDefaultColor(MathUtil.darken(primary, 0.2F));
        // The inner ring radius is 0.72 × 0.44 ≈ 0.317.
        matrix.addTorus(RenderMode.SOLID, blankSprite, r * 0.72F, 0.008F, matrix.segmentsFor(36), 5);
        matrix.setMaterial(Material.MATTE);
        renderOrbitingSparks(matrix, state, r, 6, secondary, 0.04F);
    }

    // ══ Нимб света ════════════════════════════════════════════════════
    private void renderLight(MatrixStack matrix, AuraState state) {
        int white = state.apply(primaryColor);
        float radius = 0.24F;

        // The pulse swings between 0.70 and 1.00 at 2.2 rad/s and scales both the glow shells and
        // the band alpha.
        float puls = 0.85F + 0.15F * MathUtil.sinF(state.seconds * 2.2F);
        matrix.setDefaultColor(MathUtil.withAlpha(white, 0.95F));
        matrix.addTorus(RenderMode.UNLIT_TRANSLUCENT, blankSprite, radius, 0.012F, matrix.segmentsFor(32), 6);
        renderGlow(matrix, state, radius, 0.020F, white, 1.6F * puls);

        int glowEdge = MathUtil.withAlpha(white, 0.35F * state.glow * puls);
        int glowInner = MathUtil.withAlpha(white, 0.0F);
        int segments = matrix.segmentsFor(36);
        // Two flat glow bands meet at the ring radius, where the alpha is highest. The inner band
        // fades in from 0.132 to 0.24 and the outer band fades out from 0.24 to 0.36. With glow 1
        // and the pulse at its peak, the edge alpha is 0.35.
        matrix.addBandOutward(RenderMode.GLOW, blankSprite, 0.0F, 0.0F, 0.0F,
                radius * 0.55F, radius, segments, glowInner, glowEdge);
        matrix.addBandOutward(RenderMode.GLOW, blankSprite, 0.0F, 0.0F, 0.0F,
                radius, radius * 1.5F, segments, glowEdge, glowInner);
        renderOrbitingSparks(matrix, state, radius, 6, white, 0.05F);
    }

    // ══ Тёмный нимб с дымом ═══════════════════════════════════════════
    private void renderDark(MatrixStack matrix, AuraState state) {
        int violet = state.apply(primaryColor);
        int fire = state.apply(secondaryColor);
        float radius = 0.23F;

        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(violet);
        matrix.addTorus(RenderMode.SOLID, blankSprite, radius, 0.030F, matrix.segmentsFor(30), 9);
        matrix.setMaterial(Material.MATTE);
        renderGlow(matrix, state, radius, 0.030F, fire, 1.2F);

        // Smoke puffs are drawn only at high quality.
        if (matrix.isHighQuality()) {
            for (int i = 0; i < 6; i++) {
                // Each puff loops lifeT over [0,1), with its phase offset by a seed hash so the
                // puffs do not rise together. Over one life, the puff moves outward from 1× to
                // 1.4× the radius, rises from 0 to 0.22, grows from 0.05 to 0.13 and fades in
                // alpha from 0.55 to 0.
                float lifeT = MathUtil.fract(state.seconds * 0.35F + MathUtil.hash2D(state.seed, i));
                // The angle depends only on seed and i, so each smoke puff rises along a fixed
                // direction.
                float a = MathUtil.hash2D(state.seed, i + 5) * (float) Math.PI * 2.0F;
                float rr = radius * (1.0F + lifeT * 0.4F);
                float size = 0.05F + lifeT * 0.08F;
                matrix.addSprite(RenderMode.UNLIT_TRANSLUCENT, smokeSprite,
                        MathUtil.cosF(a) * rr, lifeT * 0.22F, -MathUtil.sinF(a) * rr,
                        size, size, lifeT * 2.0F + i,
                        MathUtil.withAlpha(MathUtil.darken(fire, 0.6F), (1.0F - lifeT) * 0.55F));
            }
        }
        renderOrbitingSparks(matrix, state, radius, 3, fire, 0.04F);
    }

    // ══ Кольцо рун ════════════════════════════════════════════════════
    private void renderRunes(MatrixStack matrix, AuraState state) {
        int primary = state.apply(primaryColor);
        int secondary = state.apply(secondaryColor);
        float radius = 0.24F;

        // The base ring is the primary colour darkened by 0.4 at alpha 0.8, so the runes stand out
        // against it.
        matrix.setDefaultColor(MathUtil.withAlpha(MathUtil.darken(primary, 0.4F), 0.8F));
        matrix.addTorus(RenderMode.UNLIT_TRANSLUCENT, blankSprite, radius, 0.008F, matrix.segmentsFor(28), 5);
        for (int i = 0; i < 8; i++) {
            float a = i * (float) Math.PI * 2.0F / 8.0F;
            // The pulse runs from 0.2 to 1.0, with each rune offset by 0.9 rad so they brighten in
            // turn.
            float pulse = 0.6F + 0.4F * MathUtil.sinF(state.seconds * 2.0F + i * 0.9F);
            matrix.push();
            // Rotating before translating places rune i at 45°·i on the ring, facing outward. The
            // push/pop pair keeps each rune's transform from adding up across iterations.
            matrix.rotateY(a);
            matrix.translate(radius, 0.0F, 0.0F);
            matrix.addParallelogram(RenderMode.UNLIT_TRANSLUCENT, runeSprites[i], 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                    -0.055F, 0.0F, 0.055F, 0.0F,
                    MathUtil.withAlpha(primary, 0.9F), MathUtil.withAlpha(primary, 0.9F));
            if (state.glow > 0.0F) {
                // The glow copy uses the same rune sprite, 0.07 against 0.055 wide, and is shifted
                // 0.002 along X so it does not lie in the same plane as the rune.
                matrix.addParallelogram(RenderMode.GLOW, runeSprites[i], 0.002F, 0.0F, 0.0F, 0.0F, 0.0F,
                        -0.07F, 0.0F, 0.07F, 0.0F,
                        MathUtil.withAlpha(secondary, 0.5F * pulse * state.glow),
                        MathUtil.withAlpha(secondary, 0.5F * pulse * state.glow));
            }
            matrix.pop();
        }
        renderGlow(matrix, state, radius, 0.012F, secondary, 0.6F);
    }

    // ══ Звёздный венец: два хоровода звёзд ════════════════════════════
    private void renderStars(MatrixStack matrix, AuraState state) {
        int primary = state.apply(primaryColor);
        int secondary = state.apply(secondaryColor);
        float t = state.seconds;
        float radius = 0.24F;

        for (int i = 0; i < 7; i++) {
            // Seven stars orbit at 0.8 rad/s, each bobbing ±0.02 vertically and breathing between
            // 0.035 and 0.055 in size. Each star's glow is 1.8× its size.
            float a = t * 0.8F + i * (float) Math.PI * 2.0F / 7.0F;
            float y = MathUtil.sinF(t * 2.0F + i) * 0.02F;
            float size = 0.045F + 0.01F * MathUtil.sinF(t * 3.0F + i * 1.7F);
            matrix.addSprite(RenderMode.UNLIT_TRANSLUCENT, star5Sprite,
                    MathUtil.cosF(a) * radius, y, -MathUtil.sinF(a) * radius,
                    size, size, t * 1.5F + i, primary);
            if (state.glow > 0.0F) {
                matrix.addSquareSprite(RenderMode.GLOW, glowSoftSprite,
                        MathUtil.cosF(a) * radius, y, -MathUtil.sinF(a) * radius, size * 1.8F,
                        MathUtil.withAlpha(secondary, 0.45F * state.glow));
            }
        }
        // Внутренний круг из четырёх звёзд вращается в обратную сторону.
        for (int i = 0; i < 4; i++) {
            // The inner ring sits at radius 0.132 and height 0.03 and turns at -1.3 rad/s.
            float a = -t * 1.3F + i * (float) Math.PI * 2.0F / 4.0F;
            float inner = radius * 0.55F;
            matrix.addSprite(RenderMode.UNLIT_TRANSLUCENT, star5Sprite,
                    MathUtil.cosF(a) * inner, 0.03F, -MathUtil.sinF(a) * inner,
                    0.028F, 0.028F, -t * 2.0F + i, MathUtil.lightenColor(primary, 0.5F));
        }
        renderGlow(matrix, state, radius, 0.008F, secondary, 0.5F);
    }

    // ══ Радужный нимб ═════════════════════════════════════════════════
    private void renderRainbow(MatrixStack matrix, AuraState state) {
        float radius = 0.23F;
        // Each segment of the ring gets its own hue, i/segments offset by t·0.08, so the whole
        // spectrum wraps the ring once and drifts with time. Example with 36 segments at t = 0:
        // segment 9 starts a quarter of the way round the hue range.
        int segments = matrix.segmentsFor(36);
        for (int i = 0; i < segments; i++) {
            float a0 = (float) Math.PI * 2.0F * i / segments;
            float a1 = (float) Math.PI * 2.0F * (i + 1) / segments;
            int color = MathUtil.hsvToRgb((float) i / segments + state.seconds * 0.08F, 0.85F, 1.0F);
            // A tint of 0 means no tint; any other tint is blended halfway into each segment's
            // colour.
            if (state.tintColor != 0) {
                color = MathUtil.lerpColor(color, state.tintColor, 0.5F);
            }
            matrix.setDefaultColor(color);
            // Each call strokes only the arc from a0 to a1 with the haloRing profile, which lets
            // every arc carry its own colour.
            matrix.strokePath(RenderMode.UNLIT, blankSprite, haloRing, null, 1, a0, a1, true);
            if (state.glow > 0.0F) {
                matrix.setDefaultColor(MathUtil.withAlpha(color, 0.22F * state.glow));
                matrix.strokePath(RenderMode.GLOW, blankSprite, glowRing, null, 1, a0, a1, true);
            }
        }
        renderOrbitingSparks(matrix, state, radius, 5, -1, 0.04F);
    }

    // ══ Терновый венец ════════════════════════════════════════════════
    private void renderThorns(MatrixStack matrix, AuraState state) {
        int steel = state.apply(primaryColor);
        int crimson = state.apply(secondaryColor);
        float r = HALO_RADIUS;

        matrix.setMaterial(Material.MATTE);
        for (int band = 0; band < 2; band++) {
            // Both bands use the same segment count, so getBandBuffer(segments) supplies one
            // radius for each of the segments+1 wave points.
            int segments = matrix.segmentsFor(40);
            matrix.setDefaultColor(steel);
            matrix.strokeTube(RenderMode.SOLID, blankSprite, getWavePoints(segments, band), getBandBuffer(segments), null, 5, false);
        }

        float[] circle = matrix.isHighQuality() ? unitCircle16 : unitCircle8;
        int points = circle.length / 2;
        for (int i = 0; i < points; i++) {
            float cx = circle[i * 2], cz = circle[i * 2 + 1];
            // Each thorn starts on the ring at radius r, scaled from the unit circle point. Its
            // second point lies on the same bearing at 0.6 from the axis.
            float tipX = cx * r, tipY = -cz * r;
            float topX = cx * 0.6F, topY = -cz * 0.6F;
            // Even thorns end at height 0.8 and odd ones at -0.48 (0.8 × -0.6), so they alternate
            // up and down around the crown.
            float dir = (i % 2 == 0) ? 1.0F : -0.6F;
            float topLen = 0.8F * dir;
            matrix.setDefaultColor(MathUtil.darken(steel, 0.3F));
            matrix.addRay(RenderMode.SOLID, blankSprite, tipX, 0.0F, tipY,
                    topX, topLen, topY, 0.06F, 0.012F, 4);
        }
        renderGlow(matrix, state, r, 0.014F, crimson, 0.5F);
    }

    // ══ Ледяной венец: морозные кристаллы ═════════════════════════════
    private void renderIce(MatrixStack matrix, AuraState state) {
        // The crystal shells use the primary colour at alpha 0.65, and the ring torus uses it at
        // 0.85.
        int ice = MathUtil.withAlpha(state.apply(primaryColor), 0.65F);
        int frost = state.apply(secondaryColor);
        float r = 0.21F;

        matrix.setMaterial(Material.GEM);
        matrix.setDefaultColor(MathUtil.withAlpha(state.apply(primaryColor), 0.85F));
        matrix.addTorus(RenderMode.TRANSLUCENT, blankSprite, r, 0.02F, matrix.segmentsFor(28), 7);

        // The crystal count follows the quality setting. Heights run from 0.12 to 0.18 and are
        // fixed for a given seed, so they do not flicker.
        int crystals = matrix.isHighQuality() ? 10 : 6;
        for (int i = 0; i < crystals; i++) {
            float a = i * (float) Math.PI * 2.0F / crystals;
            float h = 0.12F + 0.06F * MathUtil.hash2D(state.seed, i);
            matrix.push();
            // Rotating, then translating to the ring, then rotateZ(-0.35) leans each crystal away
            // from vertical at its place on the ring; push/pop isolate each crystal.
            matrix.rotateY(a);
            matrix.translate(r, 0.0F, 0.0F);
            matrix.rotateZ(-0.35F);
            // Четыре точки вдоль оси Y — стебель кристалла.
            scratchPoints[0]  = 0.0F; scratchPoints[1]  = 0.0F; scratchPoints[2]  = 0.0F;
            scratchPoints[3]  = 0.0F; scratchPoints[4]  = h * 0.3F; scratchPoints[5]  = 0.0F;
            scratchPoints[6]  = 0.0F; scratchPoints[7]  = h * 0.7F; scratchPoints[8]  = 0.0F;
            scratchPoints[9]  = 0.0F; scratchPoints[10] = h;        scratchPoints[11] = 0.0F;
            scratchSizes[0] = 0.028F; scratchSizes[1] = 0.030F; scratchSizes[2] = 0.022F; scratchSizes[3] = 0.003F;
            matrix.setDefaultColor(ice);
            matrix.strokeTube(RenderMode.TRANSLUCENT, blankSprite, scratchPoints, scratchSizes, null, 6, false);
            // The sizes are rewritten for a thin white core inside the shell, along the same stem
            // points.
            scratchSizes[0] = 0.010F; scratchSizes[1] = 0.012F; scratchSizes[2] = 0.008F; scratchSizes[3] = 0.002F;
            matrix.setDefaultColor(MathUtil.withAlpha(0xFFFFFFFF, 0.85F));
            matrix.strokeTube(RenderMode.UNLIT_TRANSLUCENT, blankSprite, scratchPoints, scratchSizes, null, 4, false);
            matrix.pop();
        }
        matrix.setMaterial(Material.MATTE);
        renderGlow(matrix, state, r, 0.020F, frost, 1.0F);
        // The sparks orbit slightly outside the crystals, at 1.1 × 0.21 = 0.231.
        renderOrbitingSparks(matrix, state, r * 1.1F, 5, frost, 0.04F);
    }

    // ══ Огненный венец ════════════════════════════════════════════════
    private void renderFire(MatrixStack matrix, AuraState state) {
        int orange = state.apply(secondaryColor);
        int yellow = state.apply(primaryColor);
        float radius = HALO_RADIUS;
        float t = state.seconds;

        matrix.setDefaultColor(MathUtil.darken(yellow, 0.5F));
        matrix.addTorus(RenderMode.UNLIT, blankSprite, radius, 0.020F, matrix.segmentsFor(28), 6);

        // Языки пламени по кругу
        int flames = matrix.isHighQuality() ? 14 : 8;
        for (int i = 0; i < flames; i++) {
            float a = i * (float) Math.PI * 2.0F / flames - t * 0.4F;
            // The wave scales both the width and the height of each flame, and the seed+i key
            // gives each flame its own flicker.
            float wave = 0.75F + 0.25F * MathUtil.layeredWave(t * 4.0F, state.seed + i);
            float flameHeight = 0.15F * wave;
            float cx = MathUtil.cosF(a) * radius, cz = -MathUtil.sinF(a) * radius;
            // Even and odd flames alternate between the two flame sprites, so neighbours look
            // different.
            Sprite fl = i % 2 == 0 ? this.flameSprite : this.flame2Sprite;
            float lean = MathUtil.layeredWave(t * 2.0F, i + 40) * 0.2F;
            // The sprite is centred at 0.55 × its height, so its lower edge sits near the ring;
            // the glow copy is 0.7× as tall and centred lower, at 0.45.
            matrix.addSprite(RenderMode.UNLIT_TRANSLUCENT, fl, cx, flameHeight * 0.55F, cz, 0.070F * wave, flameHeight,
                    lean, MathUtil.withAlpha(yellow, 0.95F));
            // This glow sprite is drawn at any glow value; when glow is 0 its alpha is 0.
            matrix.addSprite(RenderMode.GLOW, fl, cx, flameHeight * 0.45F, cz, 0.045F * wave, flameHeight * 0.7F,
                    lean, MathUtil.withAlpha(orange, 0.90F * state.glow));
        }
        renderGlow(matrix, state, radius, 0.020F, orange, 1.4F);

        // Embers need both glow and high quality. Each ember rises to 0.3, drifts from 0.9× to
        // 1.2× the radius and fades over its lifeT.
        if (state.glow > 0.0F && matrix.isHighQuality()) {
            for (int i = 0; i < 8; i++) {
                float lifeT = MathUtil.fract(t * 0.6F + MathUtil.hash2D(state.seed, i));
                float a = MathUtil.hash2D(state.seed, i + 20) * (float) Math.PI * 2.0F + t * 0.4F;
                float rr = radius * (0.9F + 0.3F * lifeT);
                matrix.addSprite(RenderMode.GLOW, emberSprite, MathUtil.cosF(a) * rr, lifeT * 0.3F, -MathUtil.sinF(a) * rr,
                        0.014F, 0.014F, 0.0F, MathUtil.withAlpha(orange, (1.0F - lifeT) * state.glow));
            }
        }
    }

    // ══ Кольца серафима: три вращающихся кольца и сияющее ядро ════════
    private void renderSeraph(MatrixStack matrix, AuraState state) {
        int gold = state.apply(primaryColor);
        int core = state.apply(secondaryColor);
        float t = state.seconds;

        matrix.setMaterial(Material.METAL);
        // The ring radii are 0.55 and 0.78 of HALO_RADIUS, plus HALO_RADIUS itself: 0.121, 0.1716
        // and 0.22.
        float[] radii = {0.121F, 0.1716F, HALO_RADIUS};
        for (int r = 0; r < 3; r++) {
            matrix.push();
            // Each ring gets its own axis and speed inside its push/pop, so the three rings tumble
            // independently around the shared centre.
            switch (r) {
                case 0 -> matrix.rotateX(t * 0.9F);
                case 1 -> { matrix.rotateZ(t * 0.6F + 1.0F); matrix.rotateX(0.4F); }
                default -> { matrix.rotateY(-t * 0.5F); matrix.rotateX(0.7F); }
            }
            matrix.setDefaultColor(gold);
            matrix.addTorus(RenderMode.SOLID, blankSprite, radii[r], 0.014F, matrix.segmentsFor(30), 8);
            matrix.setMaterial(Material.MATTE);
            renderGlow(matrix, state, radii[r], 0.014F, core, 0.7F);
            // renderGlow is drawn in MATTE, so METAL is restored here for the next ring's torus.
            matrix.setMaterial(Material.METAL);
            matrix.pop();
        }
        matrix.setMaterial(Material.MATTE);

        if (state.glow > 0.0F) {
            // The pulse runs from 0.4 to 1.0, so the soft core sprite grows and shrinks between
            // 0.036 and 0.09; the star sprite on top keeps a fixed size of 0.05.
            float pulse = 0.7F + 0.3F * MathUtil.sinF(t * 3.0F);
            matrix.addSquareSprite(RenderMode.GLOW, glowSoftSprite, 0.0F, 0.0F, 0.0F, 0.090F * pulse,
                    MathUtil.withAlpha(core, 0.9F * state.glow));
            matrix.addSquareSprite(RenderMode.GLOW, glowStarSprite, 0.0F, 0.0F, 0.0F, 0.050F,
                    MathUtil.withAlpha(0xFFFFFFFF, 0.9F * state.glow));
        }
    }

    /** Мягкое внешнее гало ореола. */
    private void renderGlow(MatrixStack matrix, AuraState state, float radius, float thickness,
                            int color, float mult) {
        // Nothing is drawn when glow or mult is zero or below.
        if (state.glow <= 0.0F || mult <= 0.0F) return;
        // This draws up to three GLOW tori around the same ring, each thicker and fainter than the
        // last. Example for gold (thickness 0.026, mult 1, glow 1): the tubes are 0.0572, 0.117
        // and 0.208 thick, with alphas 0.20, 0.09 and 0.04. clamp01 caps the alpha at 1 when mult
        // × glow is large.
        float glow = mult * state.glow;
        matrix.setDefaultColor(MathUtil.withAlpha(color, MathUtil.clamp01(0.20F * glow)));
        matrix.addTorus(RenderMode.GLOW, blankSprite, radius, thickness * 2.2F, matrix.segmentsFor(28), 8);
        matrix.setDefaultColor(MathUtil.withAlpha(color, MathUtil.clamp01(0.09F * glow)));
        matrix.addTorus(RenderMode.GLOW, blankSprite, radius, thickness * 4.5F, matrix.segmentsFor(24), 6);
        // The widest and faintest shell is drawn only at high quality.
        if (matrix.isHighQuality()) {
            matrix.setDefaultColor(MathUtil.withAlpha(color, MathUtil.clamp01(0.04F * glow)));
            matrix.addTorus(RenderMode.GLOW, blankSprite, radius, thickness * 8.0F, matrix.segmentsFor(20), 5);
        }
    }

    /** Общие глоу-искры, кружащие по орбите над головой. */
    private void renderOrbitingSparks(MatrixStack matrix, AuraState state, float radius, int count, int color, float size) {
        // Nothing is drawn when glow is zero or below.
        if (state.glow <= 0.0F) return;
        for (int i = 0; i < count; i++) {
            // The sparks are spaced evenly around the orbit, which turns at 0.9 rad/s. The blink
            // runs from 0.10 to 1.00 and scales both the size and the alpha. The angle is also
            // passed as the sprite's rotation, so each spark turns as it circles.
            float a = state.seconds * 0.9F + i * (float) Math.PI * 2.0F / count;
            float blink = 0.55F + 0.45F * MathUtil.sinF(state.seconds * 3.3F + i * 2.1F);
            matrix.addSprite(RenderMode.GLOW, glowStarSprite, MathUtil.cosF(a) * radius, 0.0F, -MathUtil.sinF(a) * radius,
                    size * blink, size * blink, a, MathUtil.withAlpha(color, 0.85F * blink * state.glow));
        }
    }
}
