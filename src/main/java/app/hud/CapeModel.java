/*
 * Builds and draws an animated cape cosmetic in a fixed order on every build call. The wave
 * simulator's per-segment angles are turned into a ten-segment spine with a twisted frame at each
 * joint. A grid of vertices, normals and shade values is laid over that spine, and the front and
 * back cloth panels are drawn from it. Kind-specific decorations are then pinned to points taken
 * from the same grid, and the clasp bar goes on last. Every stage reads what the one before it
 * left in shared instance arrays. samplePoint and sampleNormal return their results through fields
 * that the caller must read before the next sample overwrites them.
 */
package app.hud;

import hud.MathUtil;

/**
 * build writes all of its intermediate results into instance fields: the spine, the grid, the quad
 * scratch arrays and the sample point. Two builds running at once on one instance would therefore
 * overwrite each other's geometry.
 */
public final class CapeModel extends Cosmetic {
    /**
     * The kind picks the colour ramp in sampleColor, the material and ragged hem in renderBody,
     * the gem and clasp colours, and the decoration routine that renderKindDetails runs.
     */
    public enum Kind {CRIMSON, ROYAL, VAMPIRE, NIGHT, PHOENIX, FROST, DRAGON, VOID, STORM, FOREST, RAINBOW, GOLD, SHADOW, BIG_BOSS}

    /**
     * Used as the clasp colour for every kind without its own case in claspColor, for CRIMSON's
     * trim strips, and for the top of BIG_BOSS's emblem gradient.
     */
    private static final int defaultColor = 0xFFF1C24A;
    /**
     * Used only as the bottom colour of BIG_BOSS's crown and text gradient.
     */
    private static final int darkTrimColor = 0xFF9A6E1E;

    /**
     * Grid stops across the width, from 0 to 1. The narrow first and last columns (0 to 0.045 and
     * 0.955 to 1) are the ones renderBody paints as solid seams when wrapsEdges is set.
     */
    private static final float[] uStops =
            {0.0F, 0.045F, 0.16F, 0.3F, 0.43F, 0.57F, 0.7F, 0.84F, 0.955F, 1.0F};
    /**
     * Grid stops down the length, from shoulders (0) to hem (1). The short last row from 0.955 to
     * 1 is the seam row in renderBody.
     */
    private static final float[] vStops =
            {0.0F, 0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 0.955F, 1.0F};
    /**
     * Coarser stops used when the stack is not high quality. They keep the same thin 0.045 and
     * 0.955 border cells, so the seam logic is the same at both qualities.
     */
    private static final float[] uStopsLow = {0.0F, 0.045F, 0.3F, 0.5F, 0.7F, 0.955F, 1.0F};
    private static final float[] vStopsLow = {0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 0.955F, 1.0F};
    /**
     * Sized for the larger grid (10 × 12 = 120 points). The low-quality grid of 7 × 7 = 49 points
     * fits in the same arrays.
     */
    private static final int gridSize = uStops.length * vStops.length;
    /**
     * Half-width of the cape at the shoulders before scaling. buildMesh adds up to 0.125 towards
     * the hem, so at v = 1 and scale 1 the half-width is 0.41.
     */
    private static final float baseRadius = 0.285F;
    private static final float tipHeight = 0.41F;
    /**
     * Total spine length at scale 1, split into ten equal segments in computeSpline. addBlob and
     * renderBigBoss divide world sizes by it to turn them into V spans.
     */
    private static final float thicknessScale = 1.06F;
    /**
     * Distance along the normal at which the front and back panels sit on either side of the grid
     * surface. It is also the base lift for decals, so a decal lands at twice this distance and
     * stays above the front panel.
     */
    private static final float edgeOffset = 0.006F;
    /**
     * Larger lift for glow layers. With edgeOffset added in setQuadVertex, glows sit 0.015 off the
     * surface, above the decals at 0.012.
     */
    private static final float glowOffset = 0.009F;
    /**
     * Lowest Z any grid vertex may take; buildMesh clamps to it.
     */
    private static final float baseRise = 0.147F;
    /**
     * Extra Z added to the spine start, to the clamp floor and to the clasp when aura.reversed is
     * set.
     */
    private static final float collarRise = 0.07F;
    /**
     * The spine starts this far below the origin in Y.
     */
    private static final float hemOffset = 0.012F;

    private final Kind kind;
    /**
     * primary and secondary are the ends of the front colour ramp. trim colours the back side and
     * the hem's outer face. accent colours the seams and, when wrapsEdges is set, the edge
     * ribbons.
     */
    private final int primaryColor, secondaryColor, trimColor, accentColor;
    /**
     * When set, the border rows and columns are drawn as solid accent seams and the edge ribbons
     * use the accent colour. When clear, the ribbons use a darkened secondary colour.
     */
    private final boolean wrapsEdges;

    /**
     * All sprites are looked up once, when the instance is constructed, and reused on every build.
     */
    private final Sprite clothTexture = CosmeticSprites.getSprite("cloth");
    private final Sprite baseTexture = CosmeticSprites.getWhiteSprite();
    private final Sprite scalesTexture = CosmeticSprites.getSprite("scales");
    private final Sprite ermineTexture = CosmeticSprites.getSprite("ermine");
    private final Sprite tatterTexture = CosmeticSprites.getSprite("tatter");
    private final Sprite emblemTexture = CosmeticSprites.getSprite("emblem_crown");
    private final Sprite textBigbossTexture = CosmeticSprites.getSprite("text_bigboss");
    private final Sprite gemTexture = CosmeticSprites.getSprite("gem");
    private final Sprite moonTexture = CosmeticSprites.getSprite("moon");
    private final Sprite starTexture = CosmeticSprites.getSprite("star5");
    private final Sprite glowTexture = CosmeticSprites.getSprite("glow_soft");
    private final Sprite snowflakeTexture = CosmeticSprites.getSprite("snowflake");
    private final Sprite shardTexture = CosmeticSprites.getSprite("shard");
    private final Sprite flameTexture = CosmeticSprites.getSprite("flame");
    private final Sprite flame2Texture = CosmeticSprites.getSprite("flame2");
    private final Sprite emberTexture = CosmeticSprites.getSprite("ember");
    private final Sprite leafTexture = CosmeticSprites.getSprite("leaf");
    private final Sprite flowerTexture = CosmeticSprites.getSprite("flower");
    private final Sprite ornamentTexture = CosmeticSprites.getSprite("ornament");
    private final Sprite smokeTexture = CosmeticSprites.getSprite("smoke");
    private final Sprite boltTexture = CosmeticSprites.getSprite("bolt");
    private final Sprite bolt2Texture = CosmeticSprites.getSprite("bolt2");
    /**
     * Filled in the constructor with the sprites "rune_0" to "rune_7"; renderVoid picks from them
     * by index.
     */
    private final Sprite[] runeTextures = new Sprite[8];

    /**
     * Eleven joints of the spine: the start point plus the end of each of the ten segments.
     */
    private final float[] spineX = new float[11];
    private final float[] spineY = new float[11];
    private final float[] spineZ = new float[11];
    /**
     * Per-joint unit vector across the cape. buildMesh multiplies it by u × halfWidth.
     */
    private final float[] ringX = new float[11];
    private final float[] ringY = new float[11];
    private final float[] ringZ = new float[11];
    /**
     * Per-joint unit vector at right angles to both the ring vector and the tangent. buildMesh
     * moves cloth along it by the depth ripple.
     */
    private final float[] bitangentX = new float[11];
    private final float[] bitangentY = new float[11];
    private final float[] bitangentZ = new float[11];
    /**
     * Per-segment direction components, kept so that the frame pass can average neighbouring
     * segments into a joint tangent.
     */
    private final float[] segmentCos = new float[10];
    private final float[] segmentX = new float[10];
    private final float[] segmentZ = new float[10];

    /**
     * Grid arrays stored row by row, with entry i * uCount + j holding row i (a V stop) and column
     * j (a U stop). Only the first uCount * vCount entries are valid for the current build.
     */
    private final float[] vertexX = new float[gridSize];
    private final float[] vertexY = new float[gridSize];
    private final float[] vertexZ = new float[gridSize];
    private final float[] normalX = new float[gridSize];
    private final float[] normalY = new float[gridSize];
    private final float[] normalZ = new float[gridSize];
    /**
     * The hem ripple factor from buildMesh, between 0 and 1. tintColor turns it into a brightness
     * between 72% and 100%.
     */
    private final float[] shade = new float[gridSize];

    /**
     * Switched at the start of each build. Every later stage must read the active arrays and
     * counts, not the fixed ones.
     */
    private float[] uStopsActive = uStops;
    private float[] vStopsActive = vStops;
    private int uCount = uStops.length;
    private int vCount = vStops.length;

    /**
     * Scratch space for one quad: four vertices of three components each, four UV pairs and four
     * colours. The setVertex, setQuadVertex and setFoldVertex helpers fill a slot; loadQuad then
     * consumes the whole quad.
     */
    private final float[] quadPositions = new float[12];
    private final float[] quadNormals = new float[12];
    private final float[] quadUvs = new float[8];
    private final int[] quadColors = new int[4];

    /**
     * Written by sampleNormal. This is the unit direction from a point towards a point 0.04
     * further down the cape, not the surface normal. The decoration code uses it as the "hang
     * down" axis.
     */
    private float surfaceNormalX, surfaceNormalY, surfaceNormalZ;
    /**
     * Position and interpolated normal written by samplePoint. Callers read them right after the
     * call, because the next sample replaces them.
     */
    private float sampleX, sampleY, sampleZ;
    private float sampleNormalX, sampleNormalY, sampleNormalZ;

    private CapeModel(String name, String displayName, Kind capeKind, int primary, int secondary,
                      int trim, int accent, boolean wrapEdges, boolean locked, String description) {
        super(name, displayName, CosmeticSlot.CAPE, AnchorPoint.BODY);
        this.kind = capeKind;
        this.primaryColor = primary;
        this.secondaryColor = secondary;
        this.trimColor = trim;
        this.accentColor = accent;
        this.wrapsEdges = wrapEdges;
        this.locked = locked;
        this.description = description;
        // RAINBOW capes start disabled; every other kind starts enabled.
        this.enabled = capeKind != Kind.RAINBOW;
        // Loads rune sprites 0 to 7 into the eight slots by name.
        for (int i = 0; i < runeTextures.length; i++) {
            runeTextures[i] = CosmeticSprites.getSprite("rune_" + i);
        }
    }

    /**
     * The colour arguments are, in order, primary, secondary, trim and accent, followed by the
     * wrapEdges and locked flags.
     */
    public static CapeModel createCrimson() {
        return new CapeModel("cape_crimson", "Алый плащ", Kind.CRIMSON, -3925970, -7467230, -10614248, -933302, true, false,
                "Простой алый плащ с золотым кантом. Красится в любой цвет.");
    }

    public static CapeModel createRoyal() {
        return new CapeModel("cape_royal", "Королевская мантия", Kind.ROYAL, -6680016, -9565150, -725018, -933302, true, false,
                "Бархатная мантия с горностаевой оторочкой, меховым воротником и золотым кантом.");
    }

    /**
     * wrapEdges is false, so the edge ribbons use a darkened secondary colour. renderBody and
     * renderHem also pass a false aura flag for this kind's trim.
     */
    public static CapeModel createVampire() {
        return new CapeModel("cape_vampire", "Плащ вампира", Kind.VAMPIRE, -15395814, -16053745, -5237718, -15395814, false, false,
                "Чёрный плащ с кроваво-красной подкладкой и высоким стоячим воротником.");
    }

    public static CapeModel createGold() {
        return new CapeModel("cape_gold", "Золотая парча", Kind.GOLD, -1459910, -4619492, -8777692, -8777692, true, false,
                "Тяжёлая золотая парча с полосами орнамента и тёмно-красной подкладкой.");
    }

    /**
     * One of the locked presets, together with FROST, PHOENIX, VOID and STORM.
     */
    public static CapeModel createNight() {
        return new CapeModel("cape_night", "Звёздная ночь", Kind.NIGHT, -15854272, -11916166, -14998426, -2628882, true, true,
                "Ночное небо на ткани: месяц у плеч и мерцающие звёзды.");
    }

    public static CapeModel createFrost() {
        return new CapeModel("cape_frost", "Ледяной плащ", Kind.FROST, -13865035, -2690305, -1378049, -2628882, true, true,
                "Морозная ткань со снежинкой на спине и сосульками по подолу.");
    }

    /**
     * Has no seams and is locked. Its primary and accent arguments are the same value.
     */
    public static CapeModel createPhoenix() {
        return new CapeModel("cape_phoenix", "Плащ феникса", Kind.PHOENIX, -12972790, -38369, -19641, -12972790, false, true,
                "От угля у плеч до жара у подола: пламя лижет край, летят искры.");
    }

    public static CapeModel createDragon() {
        return new CapeModel("cape_dragon", "Драконья шкура", Kind.DRAGON, -13661622, -15251414, -6542562, -15251414, false, false,
                "Чешуйчатая шкура с гребнем шипов по хребту и когтями по подолу.");
    }

    public static CapeModel createVoid() {
        return new CapeModel("cape_void", "Плащ пустоты", Kind.VOID, -15070418, -16120812, -12905370, -9752648, true, true,
                "Тёмная ткань, по которой всплывают и гаснут светящиеся руны.");
    }

    public static CapeModel createStorm() {
        return new CapeModel("cape_storm", "Грозовой плащ", Kind.STORM, -12958378, -14933458, -10785918, -2628882, true, true,
                "Грозовая туча на плечах: по ткани пробегают вспышки молний.");
    }

    public static CapeModel createForest() {
        return new CapeModel("cape_forest", "Лесной плащ", Kind.FOREST, -13735117, -14858462, -9745878, -7710165, true, false,
                "Зелёный плащ следопыта с листьями по подолу и цветами.");
    }

    /**
     * The primary colour passed here does not reach the cloth, because sampleColor computes
     * rainbow hues for this kind. getPrimaryColor returns a fixed literal instead.
     */
    public static CapeModel createRainbow() {
        return new CapeModel("cape_rainbow", "Радужный плащ", Kind.RAINBOW, -41048, -10496769, -1, -1, true, false,
                "Радуга течёт по ткани от плеч к подолу.");
    }

    /**
     * Without wrapEdges, and renderBody skips edge ribbons for SHADOW, so its torn hem has no
     * border.
     */
    public static CapeModel createShadow() {
        return new CapeModel("cape_shadow", "Плащ тени", Kind.SHADOW, -14409172, -15856366, -15264227, -14409172, false, false,
                "Изодранный тёмный плащ: рваный подол и клочья дыма за спиной.");
    }

    public static CapeModel createBigBoss() {
        return new CapeModel("cape_bigboss", "Плащ BIG BOSS", Kind.BIG_BOSS, -15263971, -15987696, -6680026, -933302, true, false,
                "Чёрный плащ с золотой короной и надписью BIG BOSS, алая подкладка и золотой кант.");
    }

    /**
     * Returns 0 for CRIMSON, GOLD, STORM, RAINBOW and SHADOW, which renderBase treats as "no
     * gems".
     */
    private int gemColor() {
        return switch (kind) {
            case ROYAL, VAMPIRE, BIG_BOSS -> -2087364;
            case NIGHT -> -10781441;
            case PHOENIX -> -30162;
            case FROST -> -8399617;
            case DRAGON, FOREST -> -11545749;
            case VOID -> -6005505;
            default -> 0;
        };
    }

    /**
     * Kinds without their own case get defaultColor: CRIMSON, ROYAL, VAMPIRE, PHOENIX, GOLD,
     * RAINBOW and BIG_BOSS.
     */
    private int claspColor() {
        return switch (kind) {
            case NIGHT, FROST, STORM -> -2628882;
            case DRAGON, VOID, SHADOW -> -11909548;
            case FOREST -> -7710165;
            default -> defaultColor;
        };
    }

    /**
     * Darkens cloth in the hollows of the hem ripple. Shade 0 gives 72% brightness, 1 gives 100%,
     * and 0.5 gives 86%.
     */
    private int tintColor(final int color, final int gridIndex) {
        return MathUtil.scaleBrightness(color, 0.72F + 0.28F * shade[gridIndex]);
    }

    /**
     * u and v are grid stops from 0 to 1. Most kinds blend from primary at the shoulders to
     * secondary at the hem, and each case reshapes or overlays that blend.
     */
    private int sampleColor(final AuraState aura, final float u, final float v) {
        return switch (kind) {
            // The smoothstep begins at 0.45, so the top 45% of the cape stays pure primary.
            case NIGHT -> aura.apply(MathUtil.lerpColor(primaryColor, secondaryColor, MathUtil.smoothstepRange(0.45F, 1.0F, v)));
            case FROST -> {
                final float t = MathUtil.smoothstepRange(0.35F, 1.0F, v);
                yield aura.apply(MathUtil.lerpColor(primaryColor, secondaryColor, t));
            }
            case PHOENIX -> {
                // The ramp input is shifted by up to ±0.06, on a sine wave that moves over time
                // and across u, so the colour boundary flickers.
                final float t = MathUtil.smoothstepRange(0.25F, 1.0F, v + 0.06F * MathUtil.sinF(aura.seconds * 2.3F + u * 9.0F));
                // Over the last 22% of the length, the colour is pulled towards a fixed hot
                // colour, by up to 85% at the hem.
                final int color = MathUtil.lerpColor(MathUtil.lerpColor(primaryColor, secondaryColor, t), -10394, MathUtil.smoothstepRange(0.78F, 1.0F, v) * 0.85F);
                yield aura.apply(color);
            }
            case DRAGON -> {
                // This term is 1 at the centre line (u = 0.5) and falls to 0 once |u − 0.5|
                // reaches 1/3.2 ≈ 0.31. At most it blends halfway towards a darkened primary,
                // which shades a band down the spine.
                final float scales = 1.0F - MathUtil.clamp01(Math.abs(u - 0.5F) * 3.2F);
                final int color = MathUtil.lerpColor(MathUtil.lerpColor(primaryColor, secondaryColor, v), MathUtil.darken(primaryColor, 0.45F), scales * 0.5F);
                yield aura.apply(color);
            }
            case VOID -> {
                // A slowly drifting diagonal sine between 0 and 1 mixes in up to 22% of a fixed
                // vein colour.
                final float vein = 0.5F + 0.5F * MathUtil.sinF(aura.seconds * 0.9F + v * 5.0F + u * 3.0F);
                yield aura.apply(MathUtil.lerpColor(MathUtil.lerpColor(primaryColor, secondaryColor, v), -10867800, vein * 0.22F));
            }
            case STORM -> {
                // Two crossing sine waves moving in opposite directions give a value between 0 and
                // 1, which mixes in up to 30% of a fixed cloud colour.
                final float wave = 0.5F + 0.25F * MathUtil.sinF(u * 7.0F + v * 4.0F + aura.seconds * 0.55F) + 0.25F * MathUtil.sinF(u * -5.0F + v * 9.0F - aura.seconds * 0.4F);
                yield aura.apply(MathUtil.lerpColor(MathUtil.lerpColor(primaryColor, secondaryColor, v), -7693387, wave * 0.3F));
            }
            // The hue changes with length, tilts across the width and scrolls with time, while
            // saturation and value stay fixed. Unlike the other cases, the result is not passed
            // through aura.apply.
            case RAINBOW -> MathUtil.hsvToRgb(MathUtil.fract(v * 0.75F + (u - 0.5F) * 0.3F - aura.seconds * 0.11F), 0.72F, 1.0F);
            default -> aura.apply(MathUtil.lerpColor(primaryColor, secondaryColor, MathUtil.smoothstepRange(0.0F, 1.0F, v)));
        };
    }

    // Builds the spine of the cape from the wave simulation, plus a twisted frame at every joint.
    private void computeSpline(final ShulkerWaveSimulator simulator, final AuraState aura, final float scale) {
        // The spine root is raised in Z by collarRise when the aura is reversed, matching the
        // raised clamp floor in buildMesh and the raised clasp in renderBase.
        final float zOffset = aura.reversed ? collarRise : 0.0F;
        float x = 0.0F;
        float y = -hemOffset;
        float z = 0.151F + zOffset;
        // Ten equal segments. At scale 1 each is 0.106 long, for a total of 1.06.
        final float segment = thicknessScale * scale / 10.0F;
        spineX[0] = x;
        spineY[0] = y;
        spineZ[0] = z;
        for (int i = 0; i < 10; i++) {
            // offsets[i] swings the segment about the Y axis and heights[i] tilts it towards X.
            // With both at zero, the direction is (0, −1, 0) and the cape hangs straight down.
            final float angle = simulator.offsets[i];
            final float verticalOffset = simulator.heights[i];
            final float cosVertical = MathUtil.cosF(verticalOffset);
            final float horizontal = MathUtil.sinF(verticalOffset);
            // The vector (sin h, −cos a · cos h, sin a · cos h) has unit length for any angle a
            // and tilt h, so each step moves exactly one segment length.
            final float depth = -MathUtil.cosF(angle) * cosVertical;
            final float lateral = MathUtil.sinF(angle) * cosVertical;
            segmentCos[i] = horizontal;
            segmentX[i] = depth;
            segmentZ[i] = lateral;
            x += horizontal * segment;
            y += depth * segment;
            z += lateral * segment;
            spineX[i + 1] = x;
            spineY[i + 1] = y;
            spineZ[i + 1] = z;
        }
        // A joint's tangent is the sum of the two segments that meet there. The end joints 0 and
        // 10 use their single segment twice, through the clamped indices.
        for (int i = 0; i <= 10; i++) {
            final int previousSegment = Math.max(0, i - 1);
            final int nextSegment = Math.min(9, i);
            final float sumX = segmentCos[previousSegment] + segmentCos[nextSegment];
            final float sumY = segmentX[previousSegment] + segmentX[nextSegment];
            final float sumZ = segmentZ[previousSegment] + segmentZ[nextSegment];
            final float tangentLength = MathUtil.sqrtF(sumX * sumX + sumY * sumY + sumZ * sumZ);
            final float tx = sumX / tangentLength;
            final float ty = sumY / tangentLength;
            final float tz = sumZ / tangentLength;
            // Removes from the world X axis its component along the tangent and normalises the
            // rest. The ring vector is therefore as close to horizontal as it can be while staying
            // at right angles to the spine.
            final float rawX = 1.0F - tx * tx;
            final float rawY = -tx * ty;
            final float rawZ = -tx * tz;
            final float rawLength = MathUtil.sqrtF(rawX * rawX + rawY * rawY + rawZ * rawZ);
            final float px = rawX / rawLength;
            final float py = rawY / rawLength;
            final float pz = rawZ / rawLength;
            // bitangent = tangent × ring, which completes a right-handed frame.
            final float bx = ty * pz - tz * py;
            final float by = tz * px - tx * pz;
            final float bz = tx * py - ty * px;
            // Rolls the frame about the tangent by −0.175 times the average tilt of the two
            // adjacent segments. For example, tilts of 0.4 and 0.4 give a twist of −0.14 radians.
            final float twist = -(simulator.heights[previousSegment] + simulator.heights[nextSegment]) * 0.5F * 0.35F;
            final float cosTwist = MathUtil.cosF(twist);
            final float sinTwist = MathUtil.sinF(twist);
            // Standard rotation of the (ring, bitangent) pair by the twist angle.
            ringX[i] = px * cosTwist + bx * sinTwist;
            ringY[i] = py * cosTwist + by * sinTwist;
            ringZ[i] = pz * cosTwist + bz * sinTwist;
            bitangentX[i] = bx * cosTwist - px * sinTwist;
            bitangentY[i] = by * cosTwist - py * sinTwist;
            bitangentZ[i] = bz * cosTwist - pz * sinTwist;
        }
    }

    @Override
    public final void build(final MatrixStack stack, final AuraState aura) {
        // Grid resolution follows the stack's quality setting and must be set first, because
        // buildMesh, renderBody and the samplers all read the active stops and counts.
        final boolean full = stack.isHighQuality();
        uStopsActive = full ? uStops : uStopsLow;
        vStopsActive = full ? vStops : vStopsLow;
        uCount = uStopsActive.length;
        vCount = vStopsActive.length;
        // Both scales are 1 at size 1 and shrink linearly with it; at size 0 the width scale is
        // 0.5 and the length scale 0.4.
        final float aScale = 1.0F + (aura.size - 1.0F) * 0.5F;
        final float sScale = 1.0F + (aura.size - 1.0F) * 0.6F;
        // The order is fixed: buildMesh interpolates the spine frames that computeSpline just
        // wrote, and every render step reads the grid that buildMesh just filled.
        final ShulkerWaveSimulator simulator = aura.tween.wave;
        computeSpline(simulator, aura, sScale);
        buildMesh(simulator, aura, aScale);
        renderBody(stack, aura);
        renderKindDetails(stack, aura, aScale);
        renderBase(stack, aura, aScale);
    }

    /**
     * Fills the active grid from the spine frame. Each point is the spine position, plus the ring
     * vector times u × halfWidth, plus the bitangent times a depth ripple. Normals are then
     * derived from the finished positions.
     */
    private void buildMesh(final ShulkerWaveSimulator simulator, final AuraState aura, final float scale) {
        final float intensity = simulator.intensity;
        // Floor for vertex Z, raised by collarRise when reversed so that it matches the raised
        // spine root.
        final float baseZ = baseRise + (aura.reversed ? collarRise : 0.0F);
        for (int i = 0; i < vCount; i++) {
            final float v = vStopsActive[i];
            final float cursor = v * 10.0F;
            // Maps v onto a spine segment and a fraction of it. The min keeps v = 1 on segment 9
            // with t = 1 instead of indexing joint 11. For example, v = 0.955 gives segment 9 with
            // t = 0.55.
            final int segment = Math.min(9, (int) cursor);
            final float t = cursor - segment;
            final float sx = MathUtil.lerp(t, spineX[segment], spineX[segment + 1]);
            final float sy = MathUtil.lerp(t, spineY[segment], spineY[segment + 1]);
            final float sz = MathUtil.lerp(t, spineZ[segment], spineZ[segment + 1]);
            final float px = MathUtil.lerp(t, ringX[segment], ringX[segment + 1]);
            final float py = MathUtil.lerp(t, ringY[segment], ringY[segment + 1]);
            final float pz = MathUtil.lerp(t, ringZ[segment], ringZ[segment + 1]);
            final float bx = MathUtil.lerp(t, bitangentX[segment], bitangentX[segment + 1]);
            final float by = MathUtil.lerp(t, bitangentY[segment], bitangentY[segment + 1]);
            final float bz = MathUtil.lerp(t, bitangentZ[segment], bitangentZ[segment + 1]);
            // Widens from baseRadius at the top to baseRadius + 0.125 at the hem, then scales.
            // Motion intensity flares the hem by up to 5% more.
            final float halfWidth = (baseRadius + 0.125F * (float) Math.pow(v, 0.85)) * scale * (1.0F + 0.05F * intensity * v);
            // Fold depth grows with v to the power 1.5 (from 0.005 to 0.065 at scale 1) and
            // shrinks to 40% at full intensity, so a moving cape flattens out.
            final float baseDepth = (0.005F + 0.06F * v * MathUtil.sqrtF(v)) * (1.0F - 0.6F * intensity) * scale;
            // Shifts the ripple phase along the length and over time, so the folds shift sideways
            // as they go down.
            final float gathered = 0.5F * MathUtil.sinF(simulator.phase * 0.7F - v * 3.0F);
            for (int j = 0; j < uCount; j++) {
                // Converts the 0-to-1 stop to −1 (one edge) through 0 (centre) to 1 (other edge).
                final float u = uStopsActive[j] * 2.0F - 1.0F;
                // A cosine ripple across the width, between 0 and 1. It sets the fold depth and is
                // stored as shade, so the deepest folds are also the brightest.
                final float hem = 0.5F - 0.5F * MathUtil.cosF(7.853982F * u + gathered);
                // Three parts make up the depth: the static folds, a travelling wave that grows
                // with intensity and v, and a curl that grows with u² towards both edges and with
                // v.
                final float depth = baseDepth * hem
                        + 0.03F * intensity * v * scale * MathUtil.sinF(simulator.phase * 1.3F - v * 7.0F + u * 1.7F)
                        + 0.018F * v * u * u * scale;
                final int idx = i * uCount + j;
                vertexX[idx] = sx + px * u * halfWidth + bx * depth;
                vertexY[idx] = sy + py * u * halfWidth + by * depth;
                // Z is clamped so no vertex sits below baseZ.
                vertexZ[idx] = Math.max(baseZ, sz + pz * u * halfWidth + bz * depth);
                shade[idx] = hem;
            }
        }
        // Normals come from central differences. At the border, the neighbour index is clamped to
        // the point itself, which gives a one-sided difference.
        for (int i = 0; i < vCount; i++) {
            final int v0 = Math.max(0, i - 1);
            final int v1 = Math.min(vCount - 1, i + 1);
            for (int j = 0; j < uCount; j++) {
                final int u0 = Math.max(0, j - 1);
                final int u1 = Math.min(uCount - 1, j + 1);
                final int a = i * uCount + u0;
                final int b = i * uCount + u1;
                final int c = v0 * uCount + j;
                final int d = v1 * uCount + j;
                final float tux = vertexX[b] - vertexX[a];
                final float tuy = vertexY[b] - vertexY[a];
                final float tuz = vertexZ[b] - vertexZ[a];
                final float tvx = vertexX[d] - vertexX[c];
                final float tvy = vertexY[d] - vertexY[c];
                final float tvz = vertexZ[d] - vertexZ[c];
                // normal = (V tangent) × (U tangent). The operand order sets which side counts as
                // front for the panels and the lift directions.
                float nx = tvy * tuz - tvz * tuy;
                float ny = tvz * tux - tvx * tuz;
                float nz = tvx * tuy - tvy * tux;
                final float length = MathUtil.sqrtF(nx * nx + ny * ny + nz * nz);
                final int idx = i * uCount + j;
                // A collapsed neighbourhood (zero-length tangents) falls back to +Z instead of
                // dividing by zero.
                if (length < 1.0E-6F) {
                    normalX[idx] = 0.0F;
                    normalY[idx] = 0.0F;
                    normalZ[idx] = 1.0F;
                } else {
                    normalX[idx] = nx / length;
                    normalY[idx] = ny / length;
                    normalZ[idx] = nz / length;
                }
            }
        }
    }

    // Interpolates position and normal inside the grid cell, split into two triangles.
    private void samplePoint(final float tu, final float tv) {
        // Out-of-range inputs are clamped, so decorations placed at u or v outside 0 to 1 stick to
        // the border.
        final float u = MathUtil.clamp01(tu);
        final float v = MathUtil.clamp01(tv);
        int uCell = 0;
        // Linear scan for the cell that holds u. The bound uCount − 2 keeps uCell + 1 a valid
        // stop, so u = 1 lands in the last cell with au = 1. For example, u = 0.5 on the full grid
        // stops at cell 4 (0.43 to 0.57), where au = 0.5.
        while (uCell < uCount - 2 && uStopsActive[uCell + 1] < u) {
            uCell++;
        }
        int vCell = 0;
        while (vCell < vCount - 2 && vStopsActive[vCell + 1] < v) {
            vCell++;
        }
        // Fractions between 0 and 1 inside the chosen cell, along U and along V.
        final float au = (u - uStopsActive[uCell]) / (uStopsActive[uCell + 1] - uStopsActive[uCell]);
        final float av = (v - vStopsActive[vCell]) / (vStopsActive[vCell + 1] - vStopsActive[vCell]);
        final int p00 = vCell * uCount + uCell;
        final int p10 = p00 + 1;
        final int p01 = p00 + uCount;
        final int p11 = p01 + 1;
        final float w00, w10, w11, w01;
        // The cell is split along its p00–p11 diagonal. The weights are the barycentric
        // coordinates in whichever triangle holds the point, and they always add up to 1. For
        // example, au = 0.6 and av = 0.2 give weights 0.4, 0.4, 0.2 and 0.
        if (au >= av) {
            w00 = 1.0F - au;
            w10 = au - av;
            w11 = av;
            w01 = 0.0F;
        } else {
            w00 = 1.0F - av;
            w10 = 0.0F;
            w11 = au;
            w01 = av - au;
        }
        sampleX = vertexX[p00] * w00 + vertexX[p10] * w10 + vertexX[p11] * w11 + vertexX[p01] * w01;
        sampleY = vertexY[p00] * w00 + vertexY[p10] * w10 + vertexY[p11] * w11 + vertexY[p01] * w01;
        sampleZ = vertexZ[p00] * w00 + vertexZ[p10] * w10 + vertexZ[p11] * w11 + vertexZ[p01] * w01;
        float nx = normalX[p00] * w00 + normalX[p10] * w10 + normalX[p11] * w11 + normalX[p01] * w01;
        float ny = normalY[p00] * w00 + normalY[p10] * w10 + normalY[p11] * w11 + normalY[p01] * w01;
        float nz = normalZ[p00] * w00 + normalZ[p10] * w10 + normalZ[p11] * w11 + normalZ[p01] * w01;
        // Blending unit normals shortens them, so the result is normalised again, with the same +Z
        // fallback as the grid.
        final float length = MathUtil.sqrtF(nx * nx + ny * ny + nz * nz);
        if (length < 1.0E-6F) {
            sampleNormalX = 0.0F;
            sampleNormalY = 0.0F;
            sampleNormalZ = 1.0F;
        } else {
            sampleNormalX = nx / length;
            sampleNormalY = ny / length;
            sampleNormalZ = nz / length;
        }
    }

    /**
     * Finds the direction in which the cloth runs downwards at (tu, tv) and leaves it in
     * surfaceNormal. It then resamples the requested point, so the sample fields describe (tu, tv)
     * itself.
     */
    private void sampleNormal(final float tu, final float tv) {
        final float epsilon = 0.04F;
        // Caps v at 0.96 so that the second probe at v + 0.04 stays on the cloth. At the hem, tv =
        // 1 compares the points at 1.0 and 0.96.
        final float clampedV = Math.min(tv, 1.0F - epsilon);
        samplePoint(tu, clampedV + epsilon);
        final float x0 = sampleX, y0 = sampleY, z0 = sampleZ;
        samplePoint(tu, clampedV);
        final float dx = x0 - sampleX, dy = y0 - sampleY, dz = z0 - sampleZ;
        final float length = MathUtil.sqrtF(dx * dx + dy * dy + dz * dz);
        // If the two probes coincide, the fallback is straight down (−Y).
        if (length < 1.0E-6F) {
            surfaceNormalX = 0.0F;
            surfaceNormalY = -1.0F;
            surfaceNormalZ = 0.0F;
        } else {
            surfaceNormalX = dx / length;
            surfaceNormalY = dy / length;
            surfaceNormalZ = dz / length;
        }
        // This final call must come last. The probes above overwrote the sample fields, and
        // callers expect the point they asked for.
        samplePoint(tu, tv);
    }

    /**
     * Copies a grid point into quad slot slot, pushed along its normal by inset (positive for the
     * front panel, negative for the back). invert flips the stored normal so that the back face
     * shades as facing away.
     */
    private void setVertex(final int slot, final int gridIndex, final float inset, final boolean invert) {
        final float faceSign = invert ? -1.0F : 1.0F;
        final int base = slot * 3;
        quadPositions[base] = vertexX[gridIndex] + normalX[gridIndex] * inset;
        quadPositions[base + 1] = vertexY[gridIndex] + normalY[gridIndex] * inset;
        quadPositions[base + 2] = vertexZ[gridIndex] + normalZ[gridIndex] * inset;
        quadNormals[base] = normalX[gridIndex] * faceSign;
        quadNormals[base + 1] = normalY[gridIndex] * faceSign;
        quadNormals[base + 2] = normalZ[gridIndex] * faceSign;
    }

    /**
     * Samples an arbitrary (u, v) on the cloth for a decal corner. The corner is lifted by
     * edgeOffset + inset, so with inset = edgeOffset a decal sits 0.012 off the surface, 0.006
     * above the front panel.
     */
    private void setQuadVertex(final int slot, final float tu, final float tv, final float inset) {
        samplePoint(tu, tv);
        final int base = slot * 3;
        final float offset = edgeOffset + inset;
        quadPositions[base] = sampleX + sampleNormalX * offset;
        quadPositions[base + 1] = sampleY + sampleNormalY * offset;
        quadPositions[base + 2] = sampleZ + sampleNormalZ * offset;
        quadNormals[base] = sampleNormalX;
        quadNormals[base + 1] = sampleNormalY;
        quadNormals[base + 2] = sampleNormalZ;
    }

    /**
     * Places a collar vertex on an arc in the XZ plane at fixed height y. X is sin(section) ×
     * halfWidth, and Z is cos(section) × halfWidth squeezed to 94%. section = 0 therefore points
     * along +Z. The normal is radial, and sign flips it for the inner face.
     */
    private void setFoldVertex(final int slot, final float section, final float halfWidth,
                               final float y, final float sign) {
        final float cosT = MathUtil.sinF(section);
        final float sinT = MathUtil.cosF(section);
        final int base = slot * 3;
        quadPositions[base] = cosT * halfWidth;
        quadPositions[base + 1] = y;
        quadPositions[base + 2] = sinT * halfWidth * 0.94F;
        quadNormals[base] = cosT * sign;
        quadNormals[base + 1] = 0.0F;
        quadNormals[base + 2] = sinT * sign;
    }

    /**
     * Fills the four slots in the order a, b, c, d. Corners get UVs (u0,v0), (u1,v0), (u1,v1) and
     * (u0,v1) in that same order, so the corner indices must be given going round the cell. The UV
     * fractions are clamped to 0 to 1 and then mapped into the sprite's region.
     */
    private void addPanelQuad(final MatrixStack stack, final RenderMode operation, final Sprite texture,
                              final int a, final int b, final int c, final int d, final float inset,
                              final boolean invert, final float u0, final float v0, final float u1, final float v1,
                              final int color00, final int color10, final int color11, final int color01) {
        setVertex(0, a, inset, invert);
        setVertex(1, b, inset, invert);
        setVertex(2, c, inset, invert);
        setVertex(3, d, inset, invert);
        final float su0 = texture.lerpU(MathUtil.clamp01(u0));
        final float su1 = texture.lerpU(MathUtil.clamp01(u1));
        final float sv0 = texture.lerpV(MathUtil.clamp01(v0));
        final float sv1 = texture.lerpV(MathUtil.clamp01(v1));
        quadUvs[0] = su0;
        quadUvs[1] = sv0;
        quadUvs[2] = su1;
        quadUvs[3] = sv0;
        quadUvs[4] = su1;
        quadUvs[5] = sv1;
        quadUvs[6] = su0;
        quadUvs[7] = sv1;
        quadColors[0] = color00;
        quadColors[1] = color10;
        quadColors[2] = color11;
        quadColors[3] = color01;
        stack.loadQuad(operation, quadPositions, quadNormals, quadUvs, quadColors);
    }

    /**
     * Draws a decal covering the (u0,v0)–(u1,v1) part of the cloth, split into cells × rows quads.
     * Each corner is sampled from the grid, so the decal bends with the folds. The sprite spans
     * the whole rectangle once, and colour blends from top to bottom by row.
     */
    private void addGrid(final MatrixStack stack, final RenderMode operation, final Sprite texture,
                         final float u0, final float v0, final float u1, final float v1,
                         int cells, int rows, float inset, final int topColor, final int bottomColor) {
        // At low quality the subdivision is halved, but never below one (7 cells become 3, 1 stays
        // 1). The lift grows 2.5 times, from 0.006 to 0.015, keeping coarse decals clear of the
        // coarser cloth.
        if (!stack.isHighQuality()) {
            cells = Math.max(1, cells / 2);
            rows = Math.max(1, rows / 2);
            inset *= 2.5F;
        }
        for (int row = 0; row < rows; row++) {
            final float vv0 = (float) row / rows;
            final float vv1 = (float) (row + 1) / rows;
            for (int cell = 0; cell < cells; cell++) {
                final float uu0 = (float) cell / cells;
                final float uu1 = (float) (cell + 1) / cells;
                setQuadVertex(0, MathUtil.lerp(uu0, u0, u1), MathUtil.lerp(vv0, v0, v1), inset);
                setQuadVertex(1, MathUtil.lerp(uu1, u0, u1), MathUtil.lerp(vv0, v0, v1), inset);
                setQuadVertex(2, MathUtil.lerp(uu1, u0, u1), MathUtil.lerp(vv1, v0, v1), inset);
                setQuadVertex(3, MathUtil.lerp(uu0, u0, u1), MathUtil.lerp(vv1, v0, v1), inset);
                quadUvs[0] = texture.lerpU(uu0);
                quadUvs[1] = texture.lerpV(vv0);
                quadUvs[2] = texture.lerpU(uu1);
                quadUvs[3] = texture.lerpV(vv0);
                quadUvs[4] = texture.lerpU(uu1);
                quadUvs[5] = texture.lerpV(vv1);
                quadUvs[6] = texture.lerpU(uu0);
                quadUvs[7] = texture.lerpV(vv1);
                // Row colours come from the row's own V fraction, so adjacent rows meet at the
                // same colour.
                final int top = MathUtil.lerpColor(topColor, bottomColor, vv0);
                final int bottom = MathUtil.lerpColor(topColor, bottomColor, vv1);
                quadColors[0] = top;
                quadColors[1] = top;
                quadColors[2] = bottom;
                quadColors[3] = bottom;
                stack.loadQuad(operation, quadPositions, quadNormals, quadUvs, quadColors);
            }
        }
    }

    /**
     * Places a square-looking decal that is widthAt1 wide in world units, centred at (centerX,
     * centerY) on the cloth. For example, the moon (0.17 wide at v = 0.19, scale 1) covers about u
     * 0.545 to 0.815 and v 0.11 to 0.27.
     */
    private void addBlob(final MatrixStack stack, final RenderMode operation, final Sprite texture,
                         final float centerX, final float centerY, final float widthAt1, final float aScale,
                         final float normalOffset, final int color) {
        // The cape widens towards the hem, so the U extent is divided by the local width to keep the blob's shape.
        final float halfWidth = widthAt1 / (2.0F * (baseRadius + 0.125F * (float) Math.pow(MathUtil.clamp01(centerY), 0.85)) * aScale) * 0.5F;
        // Along the length, world size becomes a V span by dividing by the spine length at scale 1
        // (1.06). This does not follow the length scale.
        final float halfHeight = widthAt1 / thicknessScale * 0.5F;
        addGrid(stack, operation, texture, centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight, 1, 1, normalOffset, color, color);
    }

    /**
     * Closes the gap between the front and back panels with thin ribbons along the two long sides
     * and the hem. The shoulder edge gets no ribbon. Each ribbon runs from +lift to −lift along
     * the grid normals.
     */
    private void renderEdges(final MatrixStack stack, final AuraState aura, final float lift) {
        // Passes !wrapsEdges as the applyIf flag, so the accent colour and the darkened secondary
        // colour take different aura handling.
        stack.setDefaultColor(aura.applyIf(wrapsEdges ? accentColor : MathUtil.darken(secondaryColor, 0.2F), !wrapsEdges));
        for (int row = 0; row < vCount - 1; row++) {
            addRibbonQuad(stack, row * uCount, (row + 1) * uCount, lift);
            // The right-hand side and the hem pass their two grid indices in reverse order to the
            // left-hand side, which mirrors the quad's winding.
            addRibbonQuad(stack, (row + 1) * uCount + uCount - 1, row * uCount + uCount - 1, lift);
        }
        final int bottom = (vCount - 1) * uCount;
        for (int col = 0; col < uCount - 1; col++) {
            addRibbonQuad(stack, bottom + col + 1, bottom + col, lift);
        }
    }

    /**
     * Corner order: top point lifted out, bottom point lifted out, bottom point pushed in, top
     * point pushed in.
     */
    private void addRibbonQuad(final MatrixStack stack, final int topSection, final int bottomSection, final float lift) {
        stack.addQuadRaw(RenderMode.SOLID, baseTexture,
                vertexX[topSection] + normalX[topSection] * lift,
                vertexY[topSection] + normalY[topSection] * lift,
                vertexZ[topSection] + normalZ[topSection] * lift,
                vertexX[bottomSection] + normalX[bottomSection] * lift,
                vertexY[bottomSection] + normalY[bottomSection] * lift,
                vertexZ[bottomSection] + normalZ[bottomSection] * lift,
                vertexX[bottomSection] - normalX[bottomSection] * lift,
                vertexY[bottomSection] - normalY[bottomSection] * lift,
                vertexZ[bottomSection] - normalZ[bottomSection] * lift,
                vertexX[topSection] - normalX[topSection] * lift,
                vertexY[topSection] - normalY[topSection] * lift,
                vertexZ[topSection] - normalZ[topSection] * lift);
    }

    /**
     * Draws the metal clasp bar across the shoulders. At high quality it adds caps at both ends
     * and, for kinds with a non-zero gemColor, a gem on each cap.
     */
    private void renderBase(final MatrixStack stack, final AuraState aura, final float aScale) {
        final float zOffset = aura.reversed ? collarRise : 0.0F;
        // Slightly shorter than the cloth's top half-width: 0.273 at scale 1.
        final float halfWidth = baseRadius * aScale - 0.012F;
        final float y = -0.004F;
        final float z = 0.159F + zOffset;
        final int trim = aura.applyIf(claspColor(), false);
        // The material and default colour are stateful on the stack and must be set before the
        // stroke. The gem block changes both again.
        stack.setMaterial(Material.METAL);
        stack.setDefaultColor(trim);
        stack.strokeSegment(RenderMode.SOLID, baseTexture, -halfWidth, y, z, halfWidth, y, z, 0.013F, stack.segmentsFor(6));
        // Low quality draws only the bar.
        if (!stack.isHighQuality()) {
            return;
        }
        for (int side = -1; side <= 1; side += 2) {
            // side takes the values −1 and 1, so the same code places the left and right caps.
            stack.addHemisphere(RenderMode.SOLID, baseTexture, side * halfWidth, y, z + 0.004F, 0.03F, 4, stack.segmentsFor(8));
        }
        final int gems = gemColor();
        if (gems != 0) {
            stack.setMaterial(Material.GEM);
            stack.setDefaultColor(gems);
            for (int side = -1; side <= 1; side += 2) {
                stack.addHemisphere(RenderMode.SOLID, baseTexture, side * halfWidth, y, z + 0.024F, 0.016F, 3, stack.segmentsFor(6));
            }
        }
    }

    /**
     * Draws each grid cell twice: a front face lifted out by edgeOffset and a back face pushed in
     * and flipped. Edge ribbons then close the gap between them.
     */
    private void renderBody(final MatrixStack stack, final AuraState aura) {
        // GOLD, VAMPIRE and ROYAL use GLOSS; all other kinds use MATTE.
        stack.setMaterial(kind == Kind.GOLD || kind == Kind.VAMPIRE || kind == Kind.ROYAL ? Material.GLOSS : Material.MATTE);
        // The back side and its 18% darker partner form the back gradient. For BIG_BOSS and
        // VAMPIRE the flag passed to applyIf is false.
        final int accentPrimary = aura.applyIf(trimColor, kind != Kind.BIG_BOSS && kind != Kind.VAMPIRE);
        final int accentSecondary = MathUtil.darken(accentPrimary, 0.18F);
        final float depth = edgeOffset;
        // Start of the torn hem, in V. SHADOW uses 0.7 on the full grid (the check on vCount
        // detects it) and 0.6 on the low one. Every other kind gets 2.0, which no stop reaches, so
        // they never use the tatter sprite.
        final float bottomStart = kind == Kind.SHADOW
                ? (vCount == vStops.length ? 0.7F : 0.6F)
                : 2.0F;
        final Sprite topSprite = kind == Kind.DRAGON ? scalesTexture : clothTexture;

        for (int row = 0; row < vCount - 1; row++) {
            final float v0 = vStopsActive[row];
            final float v1 = vStopsActive[row + 1];
            // The last row, 0.955 to 1, is the hem seam.
            final boolean seamRow = wrapsEdges && row == vCount - 2;
            // On the full grid this matches the rows starting at 0.9 and 0.955. On the low grid
            // only the 0.955 row matches, because the stop before it is 0.8.
            final boolean ermineRow = kind == Kind.ROYAL && v0 >= 0.899F;
            for (int col = 0; col < uCount - 1; col++) {
                final float u0 = uStopsActive[col];
                final float u1 = uStopsActive[col + 1];
                // The first and last columns, 0 to 0.045 and 0.955 to 1, are the side seams.
                final boolean seamCol = wrapsEdges && (col == 0 || col == uCount - 2);
                final int bl = row * uCount + col;
                final int br = bl + 1;
                final int tr = bl + uCount + 1;
                final int tl = bl + uCount;

                Sprite front = topSprite;
                float fu0 = u0, fu1 = u1, fv0 = v0, fv1 = v1;
                int cBackTL, cBackTR, cBackBR, cBackBL;

                // The ermine check comes before the seam check, so ROYAL's bottom rows show fur
                // even though wrapsEdges is set. Fur corners are white before tinting.
                if (ermineRow) {
                    front = ermineTexture;
                    // Maps 0.9 to 1 onto the fur sprite's 0 to 1. The 0.9 to 0.955 row uses 0 to
                    // 0.55 and the last row uses 0.55 to 1.
                    fv0 = (v0 - 0.9F) / 0.1F;
                    fv1 = (v1 - 0.9F) / 0.1F;
                    cBackBL = cBackBR = cBackTR = cBackTL = 0xFFFFFFFF;
                } else if (seamRow || seamCol) {
                    front = baseTexture;
                    final int solid = aura.applyIf(accentColor, false);
                    cBackBL = cBackBR = cBackTR = cBackTL = solid;
                } else {
                    // The small tolerance lets a stop equal to bottomStart start the tatter. Its V
                    // is rescaled to 0 to 1 over the torn band; for SHADOW at 0.7, a row starting
                    // at 0.8 begins at V ≈ 0.333.
                    if (v0 >= bottomStart - 1.0E-4F) {
                        front = tatterTexture;
                        fv0 = (v0 - bottomStart) / (1.0F - bottomStart);
                        fv1 = (v1 - bottomStart) / (1.0F - bottomStart);
                    }
                    // Each corner gets its own sample, so the ramps blend smoothly across cells.
                    cBackBL = sampleColor(aura, u0, v0);
                    cBackBR = sampleColor(aura, u1, v0);
                    cBackTR = sampleColor(aura, u1, v1);
                    cBackTL = sampleColor(aura, u0, v1);
                }

                addPanelQuad(stack, RenderMode.SOLID, front, bl, br, tr, tl, depth, false,
                        fu0, fv0, fu1, fv1,
                        tintColor(cBackBL, bl), tintColor(cBackBR, br), tintColor(cBackTR, tr), tintColor(cBackTL, tl));

                // The back face works out its own torn hem, so the rip shows from both sides. Its
                // colour runs from trim at the top to the darker trim at the hem.
                final boolean bottomSide = v0 >= bottomStart - 1.0E-4F;
                final Sprite back = bottomSide ? tatterTexture : clothTexture;
                final float bv0 = bottomSide ? (v0 - bottomStart) / (1.0F - bottomStart) : v0;
                final float bv1 = bottomSide ? (v1 - bottomStart) / (1.0F - bottomStart) : v1;
                final int backTop = MathUtil.lerpColor(accentPrimary, accentSecondary, v0);
                final int backBottom = MathUtil.lerpColor(accentPrimary, accentSecondary, v1);
                // Same four corners at −depth with inverted normals, using the raw column stops,
                // not the remapped front UVs.
                addPanelQuad(stack, RenderMode.SOLID, back, bl, br, tr, tl, -depth, true,
                        u0, bv0, u1, bv1,
                        tintColor(backTop, bl), tintColor(backTop, br), tintColor(backBottom, tr), tintColor(backBottom, tl));
            }
        }

        // SHADOW's torn hem and all low-quality builds skip the ribbons.
        if (kind != Kind.SHADOW && stack.isHighQuality()) {
            renderEdges(stack, aura, depth);
        }
    }

    /**
     * Draws a collar ring round the neck, made of segments quads over an arc. The inner edge is at
     * radius. The outer edge is width further out and shifted in Y by a dip that is largest at the
     * centre. A front and a back face are drawn for each quad.
     */
    private void renderHem(final MatrixStack stack, final AuraState aura, final float radius, final float dipAmount,
                           final float width, final boolean ermine) {
        final int segments = stack.segmentsFor(14);
        // Despite its name, this value is the arc's half-angle in radians. section runs from −2 to
        // 2 around the +Z axis.
        final float bottomHalfWidth = 2.0F;
        final int inner = ermine ? 0xFFFFFFFF : aura.apply(primaryColor);
        final int outer = aura.applyIf(trimColor, kind != Kind.VAMPIRE);
        final Sprite texture = ermine ? ermineTexture : clothTexture;
        stack.setMaterial(ermine ? Material.MATTE : Material.GLOSS);
        final float yOffset = -0.02F + (aura.reversed ? 0.03F : 0.0F);
        // While sneaking and not visible, the collar is tipped by 0.45 radians about X. The push
        // here must pair with the pop after the loop.
        final boolean capeClosed = aura.timer.sneaking && !aura.visible;
        if (capeClosed) {
            stack.push().rotateX(0.45F);
        }

        for (int column = 0; column < segments; column++) {
            final float u0 = -bottomHalfWidth + 2.0F * bottomHalfWidth * column / segments;
            final float u1 = -bottomHalfWidth + 2.0F * bottomHalfWidth * (column + 1) / segments;
            // The dip factor is 1 at the centre and about 0.535 at the arc ends (cos 1.5 ≈ 0.07).
            // ROYAL's 0.13 therefore shifts the centre by 0.13 and the ends by about 0.07.
            final float dip0 = dipAmount * (0.5F + 0.5F * MathUtil.cosF(u0 * 0.75F));
            final float dip1 = dipAmount * (0.5F + 0.5F * MathUtil.cosF(u1 * 0.75F));
            final float uv0 = (float) column / segments;
            final float uv1 = (float) (column + 1) / segments;
            for (int side = 0; side < 2; side++) {
                final boolean back = side == 1;
                final float normalSign = back ? -1.0F : 1.0F;
                // The front is drawn just outside the ring and the back just inside it, with
                // opposite normals, like the panels.
                final float inset = back ? -edgeOffset : edgeOffset;
                setFoldVertex(0, u0, radius + inset, yOffset, normalSign);
                setFoldVertex(1, u1, radius + inset, yOffset, normalSign);
                setFoldVertex(2, u1, radius + width + inset, yOffset + dip1, normalSign);
                setFoldVertex(3, u0, radius + width + inset, yOffset + dip0, normalSign);
                final Sprite side_texture = back ? clothTexture : texture;
                quadUvs[0] = side_texture.lerpU(uv0);
                quadUvs[1] = side_texture.lerpV(1);
                quadUvs[2] = side_texture.lerpU(uv1);
                quadUvs[3] = side_texture.lerpV(1);
                quadUvs[4] = side_texture.lerpU(uv1);
                quadUvs[5] = side_texture.lerpV(0);
                quadUvs[6] = side_texture.lerpU(uv0);
                quadUvs[7] = side_texture.lerpV(0);
                // The front is flat in the inner colour (white for ermine). The back fades from
                // trim to 12% darker towards the outer edge.
                final int top = back ? outer : inner;
                final int bottom = back ? MathUtil.darken(outer, 0.12F) : inner;
                quadColors[0] = top;
                quadColors[1] = top;
                quadColors[2] = bottom;
                quadColors[3] = bottom;
                stack.loadQuad(RenderMode.SOLID, quadPositions, quadNormals, quadUvs, quadColors);
            }
        }
        if (capeClosed) {
            stack.pop();
        }
    }

    /**
     * The moon brightens from 55% to 100% with glow. Stars twinkle, and a halo over the moon
     * appears only while glow is positive.
     */
    private void renderNight(final MatrixStack stack, final AuraState aura, final float scale) {
        final float open = aura.glow;
        final int moon = MathUtil.scaleBrightness(-3388, MathUtil.clamp(0.55F + 0.45F * open, 0.0F, 1.0F));
        addBlob(stack, RenderMode.UNLIT, moonTexture, 0.68F, 0.19F, 0.17F, scale, edgeOffset, moon);
        final int starCount = stack.isHighQuality() ? 16 : 7;
        for (int i = 0; i < starCount; i++) {
            // For hash values in 0 to 1, positions fall within u 0.1 to 0.9 and v 0.08 to 0.92.
            // Stars that land in the moon's corner are skipped, so fewer than starCount may be
            // drawn.
            final float u = 0.1F + 0.8F * MathUtil.hash2D(i, 31);
            final float v = 0.08F + 0.84F * MathUtil.hash2D(i, 57);
            // Leave the area around the moon free of stars.
            if (u > 0.5F && v < 0.34F) {
                continue;
            }
            // Each star gets its own hashed twinkle speed and a phase offset of 1.9 per index. The
            // result swings between 0.1 and 1.
            final float twinkle = 0.55F + 0.45F * MathUtil.sinF(aura.seconds * (1.2F + 1.6F * MathUtil.hash2D(i, 3)) + i * 1.9F);
            final float size = 0.035F + 0.04F * MathUtil.hash2D(i, 11);
            // Every fourth star takes a different base colour. Brightness is the twinkle scaled by
            // 0.4 to 1.0 depending on glow.
            final int star = MathUtil.scaleBrightness(i % 4 == 0 ? -4204289 : -1, MathUtil.clamp01(twinkle * (0.4F + 0.6F * open)));
            addBlob(stack, RenderMode.UNLIT, starTexture, u, v, size, scale, edgeOffset, star);
            // At high quality, every third star gets a halo 3.2 times its size, faded by twinkle
            // and glow.
            if (open > 0.0F && stack.isHighQuality() && i % 3 == 0) {
                addBlob(stack, RenderMode.GLOW, glowTexture, u, v, size * 3.2F, scale, glowOffset, MathUtil.withAlpha(-6506241, 0.3F * twinkle * open));
            }
        }
        if (open > 0.0F) {
            addBlob(stack, RenderMode.GLOW, glowTexture, 0.68F, 0.19F, 0.34F, scale, glowOffset, MathUtil.withAlpha(-5720, 0.28F * open));
        }
    }

    /**
     * Hangs leaves from the hem and, at high quality, sprinkles five flowers over the upper cloth.
     * The loop value is passed as the U coordinate, so the leaves spread evenly across the width
     * at v = 0.97.
     */
    private void renderForest(final MatrixStack stack, final AuraState aura, final float scale) {
        final int segments = stack.isHighQuality() ? 9 : 5;
        for (int i = 0; i < segments; i++) {
            final float v = (i + 0.5F) / segments;
            sampleNormal(v, 0.97F);
            final float size = 0.11F + 0.05F * MathUtil.hash2D(i, 91);
            final float width = size * 0.27F;
            // Sideways tilt: a fixed hashed lean of up to ±0.35 per leaf plus a slow sway of
            // ±0.08.
            final float sway = MathUtil.signedHash(i, 93) * 0.35F + MathUtil.sinF(aura.seconds * 1.4F + i) * 0.08F;
            // wide = down × surface normal, which lies in the cloth and points sideways. Adding it
            // to the down direction tilts the leaf while keeping it flat on the cloth.
            final float wideX = surfaceNormalY * sampleNormalZ - surfaceNormalZ * sampleNormalY;
            final float wideY = surfaceNormalZ * sampleNormalX - surfaceNormalX * sampleNormalZ;
            final float wideZ = surfaceNormalX * sampleNormalY - surfaceNormalY * sampleNormalX;
            final float dirX = surfaceNormalX + wideX * sway;
            final float dirY = surfaceNormalY + wideY * sway;
            final float dirZ = surfaceNormalZ + wideZ * sway;
            final int leaf = aura.apply(i % 3 == 0 ? -6568643 : -11625926);
            // The centre is half a leaf below the hem point, lifted 0.012 off the cloth, so the
            // leaf hangs from where it is attached. Its colour darkens 20% from one end to the
            // other.
            stack.addParallelogram(RenderMode.SOLID, leafTexture,
                    sampleX + dirX * size * 0.5F + sampleNormalX * 0.012F,
                    sampleY + dirY * size * 0.5F + sampleNormalY * 0.012F,
                    sampleZ + dirZ * size * 0.5F + sampleNormalZ * 0.012F,
                    wideX * width, wideY * width, wideZ * width,
                    dirX * size * 0.5F, dirY * size * 0.5F, dirZ * size * 0.5F,
                    MathUtil.darken(leaf, 0.2F), leaf);
        }
        if (!stack.isHighQuality()) {
            return;
        }
        // For hash values in 0 to 1, flowers fall within u 0.2 to 0.8 and v 0.12 to 0.62. Even and
        // odd indices alternate between two colours.
        for (int i = 0; i < 5; i++) {
            final float u = 0.2F + 0.6F * MathUtil.hash2D(i, 97);
            final float v = 0.12F + 0.5F * MathUtil.hash2D(i, 99);
            addBlob(stack, RenderMode.SOLID, flowerTexture, u, v, 0.07F, scale, edgeOffset, aura.applyIf(i % 2 == 0 ? -7558 : -24892, false));
        }
    }

    /**
     * A snowflake is centred on the back at (0.5, 0.36), with a glow of nearly twice its size
     * while glow is positive. A row of translucent icicles hangs from the hem.
     */
    private void renderFrost(final MatrixStack stack, final AuraState aura, final float scale) {
        final float open = aura.glow;
        final int frostColor = aura.applyIf(-721921, false);
        addBlob(stack, RenderMode.SOLID, snowflakeTexture, 0.5F, 0.36F, 0.34F, scale, edgeOffset, frostColor);
        if (open > 0.0F) {
            addBlob(stack, RenderMode.GLOW, glowTexture, 0.5F, 0.36F, 0.62F, scale, glowOffset, MathUtil.withAlpha(-7350017, 0.22F * open));
        }
        final int icicles = stack.isHighQuality() ? 8 : 4;
        final int topColor = MathUtil.withAlpha(aura.apply(-4199937), 0.8F);
        final int bottomColor = MathUtil.withAlpha(aura.apply(-1), 0.55F);
        for (int i = 0; i < icicles; i++) {
            // Icicles spread evenly across the width at the hem (the loop value is the U
            // argument). With 8 of them, they sit at u = 0.0625, 0.1875 and so on.
            final float v = (i + 0.5F) / icicles;
            sampleNormal(v, 1.0F);
            // Length (cone) ranges from 0.09 to 0.18 and width from 0.022 to 0.034, for hash
            // values in 0 to 1.
            final float cone = 0.09F + 0.09F * MathUtil.hash2D(i, 41);
            final float length = 0.022F + 0.012F * MathUtil.hash2D(i, 43);
            final float wideX = surfaceNormalY * sampleNormalZ - surfaceNormalZ * sampleNormalY;
            final float wideY = surfaceNormalZ * sampleNormalX - surfaceNormalX * sampleNormalZ;
            final float wideZ = surfaceNormalX * sampleNormalY - surfaceNormalY * sampleNormalX;
            // Centred half a cone below the hem along the down direction, so each icicle starts at
            // the hem. Colour fades from a tinted top to a fainter white tip.
            stack.addParallelogram(RenderMode.TRANSLUCENT, shardTexture,
                    sampleX + surfaceNormalX * cone * 0.5F,
                    sampleY + surfaceNormalY * cone * 0.5F,
                    sampleZ + surfaceNormalZ * cone * 0.5F,
                    wideX * length, wideY * length, wideZ * length,
                    surfaceNormalX * cone * 0.5F, surfaceNormalY * cone * 0.5F, surfaceNormalZ * cone * 0.5F,
                    topColor, bottomColor);
        }
    }

    /**
     * Spikes go along the centre line of the back and more spikes along the hem. All of them are
     * glossy and share one default colour.
     */
    private void renderDragon(final MatrixStack stack, final AuraState aura) {
        stack.setMaterial(Material.GLOSS);
        stack.setDefaultColor(aura.applyIf(-1516104, false));
        final int claws = stack.isHighQuality() ? 8 : 4;
        for (int i = 0; i < claws; i++) {
            // Spaced evenly from v = 0.08 to 0.88; with 8 spikes the step is 0.8 / 7 ≈ 0.114.
            final float v = 0.08F + 0.8F * i / (claws - 1.0F);
            samplePoint(0.5F, v);
            // Shrinks down the back, from about 0.082 at the top to about 0.050 at v = 0.88.
            final float radius = 0.085F - 0.04F * v;
            // Points along the surface normal, with 0.35 taken off Y to tilt it, and its second
            // size argument is 34% of the first.
            stack.addRay(RenderMode.SOLID, baseTexture, sampleX, sampleY, sampleZ,
                    sampleNormalX, sampleNormalY - 0.35F, sampleNormalZ, radius, radius * 0.34F, stack.segmentsFor(5));
        }
        final int horns = stack.isHighQuality() ? 7 : 4;
        for (int i = 0; i < horns; i++) {
            // Hem spikes point along the down direction, so they stick out below the hem. Their
            // first size argument varies from 0.085 to 0.11 by hash.
            sampleNormal((i + 0.5F) / horns, 1.0F);
            final float length = 0.085F + 0.025F * MathUtil.hash2D(i, 61);
            final float radius = 0.024F;
            stack.addRay(RenderMode.SOLID, baseTexture, sampleX, sampleY, sampleZ,
                    surfaceNormalX, surfaceNormalY, surfaceNormalZ, length, radius, stack.segmentsFor(5));
        }
    }

    /**
     * Runes rise up the back in a loop, each on its own hashed speed and phase. They fade in and
     * out and flicker, with a halo at high quality while glow is positive.
     */
    private void renderVoid(final MatrixStack stack, final AuraState aura, final float scale) {
        final float open = aura.glow;
        final int runes = stack.isHighQuality() ? 7 : 4;
        for (int i = 0; i < runes; i++) {
            // Cycle position between 0 and 1 at 0.07 to 0.11 cycles per second, offset by a hashed
            // phase so the runes do not move together.
            final float phase = MathUtil.fract(aura.seconds * (0.07F + 0.04F * MathUtil.hash2D(i, 71)) + MathUtil.hash2D(i, 73));
            final float u = 0.16F + 0.68F * MathUtil.hash2D(i, 79);
            // v moves from 0.92 to 0.12 over one cycle, so each rune climbs towards the shoulders.
            final float v = 0.92F - 0.8F * phase;
            // Fades in over the first 15% of the cycle and out over the last 20%, so a rune never
            // pops in at the wrap point.
            final float fade = MathUtil.smoothstepRange(0.0F, 0.15F, phase) * (1.0F - MathUtil.smoothstepRange(0.8F, 1.0F, phase));
            final float flicker = 0.7F + 0.3F * MathUtil.sinF(aura.seconds * 2.2F + i * 1.7F);
            final int rune = MathUtil.scaleBrightness(aura.apply(-3896321), MathUtil.clamp01(fade * flicker * (0.35F + 0.65F * open)));
            // Skip runes that have faded almost to black.
            if (ColorUtils.red(rune) + ColorUtils.green(rune) + ColorUtils.blue(rune) < 24) {
                continue;
            }
            addBlob(stack, RenderMode.UNLIT, runeTextures[i % runeTextures.length], u, v, 0.15F, scale, edgeOffset, rune);
            if (open > 0.0F && stack.isHighQuality()) {
                addBlob(stack, RenderMode.GLOW, glowTexture, u, v, 0.3F, scale, glowOffset, MathUtil.withAlpha(aura.apply(-6664705), 0.3F * fade * open));
            }
        }
    }

    /**
     * Draws flames licking up from the hem. At high quality it also adds rising embers and a broad
     * glow near the hem.
     */
    private void renderPhoenix(final MatrixStack stack, final AuraState aura) {
        final float open = aura.glow;
        // Nothing is drawn while glow is zero or less.
        if (open <= 0.0F) {
            return;
        }
        final int segments = stack.isHighQuality() ? 9 : 5;
        for (int i = 0; i < segments; i++) {
            // Flames spread evenly across the width at the hem (the loop value is the U argument).
            final float v = (i + 0.5F) / segments;
            sampleNormal(v, 1.0F);
            final float flame = 0.75F + 0.25F * MathUtil.sinF(aura.seconds * (6.0F + 2.0F * MathUtil.hash2D(i, 5)) + i * 2.3F);
            // Base height of 0.16 to 0.24 by hash, times a fast flicker between 0.5 and 1.0.
            final float height = (0.16F + 0.08F * MathUtil.hash2D(i, 9)) * flame;
            final float width = 0.05F;
            // The centre is half a flame above the hem (against the down direction) and lifted
            // 0.02 off the cloth, so the flame's lower end meets the hem.
            final float baseX = sampleX - surfaceNormalX * height * 0.5F + sampleNormalX * 0.02F;
            final float baseY = sampleY - surfaceNormalY * height * 0.5F + sampleNormalY * 0.02F;
            final float baseZ = sampleZ - surfaceNormalZ * height * 0.5F + sampleNormalZ * 0.02F;
            final float axisX = surfaceNormalY * sampleNormalZ - surfaceNormalZ * sampleNormalY;
            final float axisY = surfaceNormalZ * sampleNormalX - surfaceNormalX * sampleNormalZ;
            final float axisZ = surfaceNormalX * sampleNormalY - surfaceNormalY * sampleNormalX;
            // Both end colours get their alpha from glow, clamped to 0 to 1: 0.9 at the tip and
            // 0.75 at the root.
            final int tip = MathUtil.withAlpha(-7558, 0.9F * MathUtil.clamp01(open));
            final int root = MathUtil.withAlpha(-42465, 0.75F * MathUtil.clamp01(open));
            stack.addParallelogram(RenderMode.UNLIT_TRANSLUCENT, i % 2 == 0 ? flameTexture : flame2Texture,
                    baseX, baseY, baseZ,
                    -axisX * width, -axisY * width, -axisZ * width,
                    -surfaceNormalX * height * 0.5F, -surfaceNormalY * height * 0.5F, -surfaceNormalZ * height * 0.5F,
                    tip, root);
        }
        if (!stack.isHighQuality()) {
            return;
        }
        // Six embers loop from the hem, each at its own hashed rate and start, within u 0.1 to
        // 0.9.
        for (int i = 0; i < 6; i++) {
            final float t = MathUtil.fract(aura.seconds * (0.45F + 0.2F * MathUtil.hash2D(i, 13)) + MathUtil.hash2D(i, 17));
            final float u = 0.1F + 0.8F * MathUtil.hash2D(i, 23);
            samplePoint(u, 1.0F);
            // Over one cycle an ember rises 0.35 in Y, moves 0.08 out in Z, wobbles sideways,
            // shrinks to half size and fades to nothing.
            final float rise = t * 0.35F;
            stack.addSquareSprite(RenderMode.GLOW, emberTexture,
                    sampleX + MathUtil.sinF(t * 9.0F + i) * 0.03F,
                    sampleY + rise,
                    sampleZ + 0.03F + t * 0.08F,
                    0.014F * (1.0F - t * 0.5F),
                    MathUtil.withAlpha(-19641, (1.0F - t) * open));
        }
        // The final glow is taken from just above the hem centre and pushed 0.04 out in Z.
        samplePoint(0.5F, 0.97F);
        stack.addSquareSprite(RenderMode.GLOW, glowTexture, sampleX, sampleY, sampleZ + 0.04F, 0.36F, MathUtil.withAlpha(-34258, 0.22F * open));
    }

    /**
     * Three lightning strips flash at u = 0.2, 0.5 and 0.8. Each runs at its own rate (0.55, 0.68
     * and 0.81 cycles per second) and shows only during the first 22% of its cycle.
     */
    private void renderStorm(final MatrixStack stack, final AuraState aura) {
        final float open = aura.glow;
        if (open <= 0.0F) {
            return;
        }
        for (int bolt = 0; bolt < 3; bolt++) {
            final float phase = MathUtil.fract(aura.seconds * (0.55F + 0.13F * bolt) + MathUtil.hash2D(bolt, 83));
            if (phase > 0.22F) {
                continue;
            }
            // Bright strike, short dim pause, then a second flash that fades out.
            final float flash = MathUtil.clamp01(phase < 0.07F ? 1.0F : (phase < 0.11F ? 0.25F : 1.0F - (phase - 0.11F) / 0.11F));
            // The bolt sprites alternate, so the outer bolts use one sprite and the middle bolt
            // the other.
            final float u = 0.2F + 0.3F * bolt;
            final Sprite texture = bolt % 2 == 0 ? boltTexture : bolt2Texture;
            final int color = MathUtil.scaleBrightness(aura.apply(-2232065), MathUtil.clamp01(flash * open));
            // A tall, narrow decal (0.18 in u, v 0.08 to 0.92) split into six rows so it bends
            // with the cloth. At high quality, a wider glow strip shows behind it.
            addGrid(stack, RenderMode.UNLIT, texture, u - 0.09F, 0.08F, u + 0.09F, 0.92F, 1, 6, edgeOffset, color, color);
            if (stack.isHighQuality()) {
                addGrid(stack, RenderMode.GLOW, glowTexture, u - 0.2F, 0.05F, u + 0.2F, 0.95F, 1, 4, glowOffset,
                        MathUtil.withAlpha(aura.apply(-8407297), 0.25F * flash * open),
                        MathUtil.withAlpha(aura.apply(-8407297), 0.25F * flash * open));
            }
        }
    }

    /**
     * High quality only. Five smoke puffs loop down from v = 0.9, each on its own hashed rate and
     * start.
     */
    private void renderShadow(final MatrixStack stack, final AuraState aura) {
        if (!stack.isHighQuality()) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            // Speeds range from 0.22 to 0.30 cycles per second, for hash values in 0 to 1.
            final float phase = MathUtil.fract(aura.seconds * (0.22F + 0.08F * MathUtil.hash2D(i, 101)) + MathUtil.hash2D(i, 103));
            final float u = 0.12F + 0.76F * MathUtil.hash2D(i, 107);
            samplePoint(u, 0.9F);
            final float drift = phase * 0.3F;
            // Fades in over the first 20% of the cycle, then out with (1 − phase). At phase 0.2
            // alpha is 0.272, and it reaches 0 at the wrap.
            final float alpha = 0.34F * MathUtil.smoothstepRange(0.0F, 0.2F, phase) * (1.0F - phase);
            stack.addSprite(RenderMode.TRANSLUCENT, smokeTexture,
                    sampleX + MathUtil.sinF(phase * 5.0F + i) * 0.05F,
                    sampleY - drift,
                    sampleZ + 0.03F,
                    0.09F + 0.1F * phase,
                    0.09F + 0.1F * phase,
                    phase * 1.5F + i,
                    MathUtil.withAlpha(aura.apply(-14935516), alpha));
        }
    }

    /**
     * High quality only. Three thin metal strips form a U-shaped border just inside the sides and
     * hem.
     */
    private void renderCrimson(final MatrixStack stack, final AuraState aura) {
        if (!stack.isHighQuality()) {
            return;
        }
        stack.setMaterial(Material.METAL);
        final int trim = aura.applyIf(defaultColor, false);
        // Side strips are 0.015 wide in u and run from v = 0.04 to 0.9. Nine rows let them follow
        // the folds down the length.
        addGrid(stack, RenderMode.SOLID, baseTexture, 0.085F, 0.04F, 0.1F, 0.9F, 1, 9, edgeOffset, trim, trim);
        addGrid(stack, RenderMode.SOLID, baseTexture, 0.9F, 0.04F, 0.915F, 0.9F, 1, 9, edgeOffset, trim, trim);
        // The hem strip covers v 0.885 to 0.9 between the two side strips. Seven cells let it
        // follow the sideways ripple.
        addGrid(stack, RenderMode.SOLID, baseTexture, 0.1F, 0.885F, 0.9F, 0.9F, 7, 1, edgeOffset, trim, trim);
    }

    /**
     * Three ornament bands cross the cape at both qualities, starting at v = 0.16, 0.47 and 0.78.
     * Each is 0.058 tall and spans u 0.06 to 0.94.
     */
    private void renderGold(final MatrixStack stack, final AuraState aura) {
        stack.setMaterial(Material.METAL);
        final int gold = aura.apply(-8762862);
        for (final float y : new float[]{0.16F, 0.47F, 0.78F}) {
            addGrid(stack, RenderMode.SOLID, ornamentTexture, 0.06F, y, 0.94F, y + 0.058F, 8, 1, edgeOffset, gold, gold);
        }
    }

    /**
     * Stacks a crown emblem and a text block on the upper back, both in a metal gradient from the
     * front colour to the shadow colour. Three gems sit along the crown's lower band.
     */
    private void renderBigBoss(final MatrixStack stack, final AuraState aura, final float scale) {
        stack.setMaterial(Material.METAL);
        final int frontColor = aura.applyIf(defaultColor, false);
        final int shadowColor = aura.applyIf(darkTrimColor, false);
        final float crownWidth = 0.31F;
        // Height is the width times 176/256 (about 0.213), divided by the spine length at scale 1.
        // This gives a V span of about 0.201, so the crown covers v 0.1 to 0.301.
        final float crownH = crownWidth * 176.0F / 256.0F;
        final float crownBottom = 0.1F;
        final float crownTop = crownBottom + crownH / thicknessScale;
        final float crownMidV = (crownBottom + crownTop) * 0.5F;
        // Same width-to-U conversion as addBlob, taken at the crown's middle V. At scale 1 this
        // gives about 0.245, so the crown spans u ≈ 0.255 to 0.745.
        final float crownHalf = crownWidth / (2.0F * (baseRadius + 0.125F * (float) Math.pow(MathUtil.clamp01(crownMidV), 0.85)) * scale) * 0.5F;
        addGrid(stack, RenderMode.SOLID, emblemTexture, 0.5F - crownHalf, crownBottom, 0.5F + crownHalf, crownTop, 4, 3, edgeOffset, frontColor, shadowColor);

        final float textWidth = 0.47F;
        // The text starts 0.035 below the crown. Its height is 0.47 times 200/256, divided by
        // 1.06, which gives a span of about 0.346 (v ≈ 0.336 to 0.683).
        final float textBottom = crownTop + 0.035F;
        final float textTop = textBottom + (textWidth * 200.0F / 256.0F) / thicknessScale;
        final float textMidV = (textBottom + textTop) * 0.5F;
        final float textHalf = textWidth / (2.0F * (baseRadius + 0.125F * (float) Math.pow(MathUtil.clamp01(textMidV), 0.85)) * scale) * 0.5F;
        addGrid(stack, RenderMode.SOLID, textBigbossTexture, 0.5F - textHalf, textBottom, 0.5F + textHalf, textTop, 6, 4, edgeOffset, frontColor, shadowColor);

        stack.setMaterial(Material.GEM);
        final float[] slots = {0.26F, 0.5F, 0.74F};
        for (int i = 0; i < slots.length; i++) {
            // Gems sit at 26%, 50% and 74% across the crown's width and 82.5% of the way down its
            // V span (about v 0.266). The middle gem takes a different colour.
            final float gemCenterU = 0.5F - crownHalf + 2.0F * crownHalf * slots[i];
            final int gem = i == 1 ? -12616449 : -2087364;
            addBlob(stack, RenderMode.SOLID, gemTexture, gemCenterU, crownBottom + (crownTop - crownBottom) * 0.825F, 0.03F, scale, glowOffset, gem);
        }
    }

    /**
     * RAINBOW has no extra details. ROYAL and VAMPIRE differ only in the collar's radius, dip and
     * width and in whether it is ermine.
     */
    private void renderKindDetails(final MatrixStack stack, final AuraState aura, final float scale) {
        switch (kind) {
            case CRIMSON -> renderCrimson(stack, aura);
            case GOLD -> renderGold(stack, aura);
            case BIG_BOSS -> renderBigBoss(stack, aura, scale);
            case ROYAL -> renderHem(stack, aura, 0.37F, 0.13F, 0.03F, true);
            case VAMPIRE -> renderHem(stack, aura, 0.365F, 0.27F, 0.06F, false);
            case NIGHT -> renderNight(stack, aura, scale);
            case FROST -> renderFrost(stack, aura, scale);
            case PHOENIX -> renderPhoenix(stack, aura);
            case VOID -> renderVoid(stack, aura, scale);
            case STORM -> renderStorm(stack, aura);
            case SHADOW -> renderShadow(stack, aura);
            case DRAGON -> renderDragon(stack, aura);
            case FOREST -> renderForest(stack, aura, scale);
            case RAINBOW -> {
            }
        }
    }

    /**
     * RAINBOW returns a fixed literal instead of the stored primary colour; every other kind
     * returns primaryColor.
     */
    @Override
    public final int getPrimaryColor() {
        return kind == Kind.RAINBOW ? -41048 : primaryColor;
    }
}
