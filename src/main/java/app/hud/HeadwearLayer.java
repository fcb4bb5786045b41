/*
 * Builds the 3D geometry of one head-worn cosmetic into a MatrixStack each time build is called;
 * the kind, two packed colors and two flags are fixed when a static factory creates the instance.
 * build scales the whole piece by aura.size and hands control to one render method chosen by the
 * kind. Most render methods wrap their parts around headShape, placing them at 0.315 times
 * headShape.radius(angle), and share drawBrim, drawSpike, drawGem, evalCurve and buildTube. Curves
 * are sampled into per-instance scratch arrays that each call overwrites, and fixed arcs are kept
 * in a cache indexed by segment count. Motion comes from aura.seconds and aura.tween sway and
 * bounce, and glow passes run only while aura.glow is positive.
 */
package app.hud;

import hud.MathUtil;

import java.util.Arrays;

public final class HeadwearLayer extends Cosmetic {
    /**
     * π/2 and 3π/2 as floats. π/2 is the angle where the dark crown's first spike and gem, the
     * tiara's center spike and gem, and the middle of the visor's arc are placed.
     */
    private static final float HALF_PI = 1.5707964f;
    private static final float THREE_HALF_PI = 4.712389f;
    /**
     * Shared outline for rings and placements: a part at angle a sits 0.315 × headShape.radius(a)
     * from the axis, and strokePathRing receives the same shape so profile rings bend to match. It
     * is static, so every instance reads the same object.
     */
    private static final MatrixStack.Shape headShape = MatrixStack.superellipse(6.0F);
    /**
     * Each row is {fraction along the main antler polyline, sideways reach mirrored by side, rise,
     * z shift}. renderAntlers grows one three-point twig per row; for the first row the twig
     * starts a quarter of the way along the beam and ends 0.08 out, 0.156 up (0.12 × 1.3) and 0.16
     * lower in z.
     */
    private static final float[][] antlerBranchSpecs = {{0.25F, 0.08F, 0.12F, -0.16F}, {0.5F, 0.06F, 0.14F, -0.18F}, {0.75F, 0.1F, 0.12F, -0.12F}};
    private static final float HEAD_RADIUS = 0.315F;
    /**
     * Four widths, one for each point of the four-point crystal line renderIceCrown writes into
     * earVerts; strokeTube pairs widths with points by index. thinTipWidths is the narrower core
     * stroked along the same line.
     */
    private static final float[] tipWidths = new float[]{0.03F, 0.034F, 0.022F, 0.003F};
    private static final float[] thinTipWidths = new float[]{0.01F, 0.012F, 0.008F, 0.002F};
    private final Kind kind;
    private final int primaryColor;
    private final int secondaryColor;
    /**
     * Sprites are looked up once when the instance is created and reused on every frame.
     */
    private final Sprite whiteTexture = CosmeticSprites.getWhiteSprite();
    private final Sprite ornamentTexture = CosmeticSprites.getSprite("ornament");
    private final Sprite clothTexture = CosmeticSprites.getSprite("cloth");
    private final Sprite leafTexture = CosmeticSprites.getSprite("leaf");
    private final Sprite flowerTexture = CosmeticSprites.getSprite("flower");
    private final Sprite star5Texture = CosmeticSprites.getSprite("star5");
    private final Sprite glowSoftTexture = CosmeticSprites.getSprite("glow_soft");
    private final Sprite glowStarTexture = CosmeticSprites.getSprite("glow_star");
    private final Sprite furTexture = CosmeticSprites.getSprite("fur");
    /**
     * Scratch buffers reused by every call on this instance. A verts array holds x, y, z per
     * point, so its length is three times its widths or colors array: 27 to 9, 42 to 14, 30 to 10,
     * 18 to 6, and hairVerts holds 12 points for the 12-entry tapers. Changing one size without
     * the other breaks the index pairing of points and widths. twigPoints holds three control
     * points and scratchPoint receives one samplePolyline result.
     */
    private final float[] spikeVerts = new float[27];
    private final float[] spikeWidths = new float[9];
    private final float[] earVerts = new float[12];
    private final float[] hornVerts = new float[42];
    private final float[] hornWidths = new float[14];
    private final int[] hornColors = new int[14];
    private final float[] branchVerts = new float[30];
    private final float[] branchWidths = new float[10];
    private final float[] twigVerts = new float[18];
    private final float[] twigWidths = new float[6];
    private final int[] twigColors = new int[6];
    private final float[] hairVerts = new float[36];
    private final float[] twigPoints = new float[9];
    private final float[] scratchPoint = new float[3];
    /**
     * Two 12-entry tapers for the hat tails, matching the 12 points evalCurve writes into
     * hairVerts. taperWidths falls to 0 at the last point, while taperWidthsFine ends at 0.015, so
     * the Santa tail keeps a small end under its pompom.
     */
    private static final float[] taperWidths = new float[12];
    private static final float[] taperWidthsFine = new float[12];
    /**
     * Per-instance cache of fixed arcs indexed by segment count; cacheCurve grows both arrays
     * together. Because kind is final, one instance only stores one kind of arc, so the segment
     * count alone identifies an entry.
     */
    private float[][] cachedCurves = new float[0][];
    private float[][] cachedWidths = new float[0][];

    static {
        // tubeSegments must equal the 12-entry array length or the loop writes out of bounds. t =
        // i / 11 runs from 0 to 1: at i = 0 the widths are 0.325 and 0.335; at i = 5, 1 − t ≈
        // 0.5455, giving 0.325 × 0.5455^1.15 ≈ 0.162 and 0.32 × 0.5455^1.3 + 0.015 ≈ 0.161; at i =
        // 11 they are 0 and 0.015.
        int tubeSegments = 12;

        for(int i = 0; i < tubeSegments; ++i) {
            taperWidths[i] = 0.325F * (float)Math.pow((double)(1.0F - (float)i / (float)(tubeSegments - 1)), 1.15);
            taperWidthsFine[i] = 0.32F * (float)Math.pow((double)(1.0F - (float)i / (float)(tubeSegments - 1)), (double)1.3F) + 0.015F;
        }

    }

    /**
     * Private, so instances come only from the create factories below. Only HALO_CROWN is anchored
     * at HEAD_LEVEL; each other kind uses HEAD. offRender is stored as enabled and pack as locked.
     */
    private HeadwearLayer(String id, String name, Kind kind, int color1, int color2, boolean offRender, boolean pack, String desc) {
        super(id, name, app.hud.CosmeticSlot.HEAD, kind == HeadwearLayer.Kind.HALO_CROWN ? AnchorPoint.HEAD_LEVEL : AnchorPoint.HEAD);
        this.kind = kind;
        this.primaryColor = color1;
        this.secondaryColor = color2;
        this.enabled = offRender;
        this.locked = pack;
        this.description = desc;
    }

    /**
     * Each factory builds a new instance with a fixed id, display strings, kind and color pair;
     * the first color becomes primaryColor and the second secondaryColor. Colors are packed ints,
     * and the negative literals simply have the top bit set.
     */
    public static HeadwearLayer createGoldCrown() {
        return new HeadwearLayer("hat_crown_gold", "\u0417\u043e\u043b\u043e\u0442\u0430\u044f \u043a\u043e\u0440\u043e\u043d\u0430", Kind.CROWN_GOLD, -998838, -8054, true, false, "\u0412\u043e\u0441\u0435\u043c\u044c \u0437\u0443\u0431\u0446\u043e\u0432, \u043e\u0440\u043d\u0430\u043c\u0435\u043d\u0442 \u043f\u043e \u043e\u0431\u043e\u0434\u0443 \u0438 \u043a\u0430\u043c\u043d\u0438 \u0442\u0440\u0451\u0445 \u0446\u0432\u0435\u0442\u043e\u0432.");
    }

    /**
     * The pack flag is true here, so this instance starts locked; the dark crown, wizard, tiara,
     * headphones, visor and ice crown factories set it the same way.
     */
    public static HeadwearLayer createHalo() {
        return new HeadwearLayer("hat_halo_crown", "\u041f\u0430\u0440\u044f\u0449\u0430\u044f \u043a\u043e\u0440\u043e\u043d\u0430", Kind.HALO_CROWN, -998838, -8054, true, true, "\u041a\u043e\u043b\u044c\u0446\u043e \u0437\u0443\u0431\u0446\u043e\u0432 \u0431\u0435\u0437 \u043e\u0431\u043e\u0434\u0430 \u043f\u0430\u0440\u0438\u0442 \u043d\u0430\u0434 \u043c\u0430\u043a\u0443\u0448\u043a\u043e\u0439 \u0438 \u043a\u0440\u0443\u0436\u0438\u0442.");
    }

    public static HeadwearLayer createRoyalCrown() {
        return new HeadwearLayer("hat_crown_royal", "\u041a\u043e\u0440\u043e\u043b\u0435\u0432\u0441\u043a\u0430\u044f \u043a\u043e\u0440\u043e\u043d\u0430", Kind.CROWN_ROYAL, -5235154, -998838, true, false, "\u0411\u0430\u0440\u0445\u0430\u0442\u043d\u044b\u0439 \u043a\u0443\u043f\u043e\u043b, \u0437\u043e\u043b\u043e\u0442\u044b\u0435 \u0434\u0443\u0433\u0438 \u0441 \u0436\u0435\u043c\u0447\u0443\u0433\u043e\u043c, \u0433\u043e\u0440\u043d\u043e\u0441\u0442\u0430\u0439 \u0438 \u0434\u0435\u0440\u0436\u0430\u0432\u0430 \u0441 \u043a\u0440\u0435\u0441\u0442\u043e\u043c.");
    }

    public static HeadwearLayer createDarkCrown() {
        return new HeadwearLayer("hat_crown_dark", "\u0422\u0451\u043c\u043d\u0430\u044f \u043a\u043e\u0440\u043e\u043d\u0430", Kind.CROWN_DARK, -15330788, -6599169, true, true, "\u0420\u0432\u0430\u043d\u044b\u0435 \u0447\u0451\u0440\u043d\u044b\u0435 \u0448\u0438\u043f\u044b \u0441 \u0444\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u044b\u043c \u043e\u0433\u043d\u0451\u043c \u043d\u0430 \u043e\u0441\u0442\u0440\u0438\u044f\u0445.");
    }

    public static HeadwearLayer createSanta() {
        return new HeadwearLayer("hat_santa", "\u041a\u043e\u043b\u043f\u0430\u043a \u0421\u0430\u043d\u0442\u044b", Kind.SANTA, -3661780, -461586, true, false, "\u041a\u0440\u0430\u0441\u043d\u044b\u0439 \u043a\u043e\u043b\u043f\u0430\u043a \u0441 \u043c\u0435\u0445\u043e\u043c \u0438 \u043f\u043e\u043c\u043f\u043e\u043d\u043e\u043c, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u043a\u0430\u0447\u0430\u0435\u0442\u0441\u044f \u043d\u0430 \u0445\u043e\u0434\u0443.");
    }

    public static HeadwearLayer createLaurel() {
        return new HeadwearLayer("hat_laurel", "\u041b\u0430\u0432\u0440\u043e\u0432\u044b\u0439 \u0432\u0435\u043d\u043e\u043a", Kind.LAUREL, -2049974, -2049974, true, false, "\u0417\u043e\u043b\u043e\u0442\u044b\u0435 \u043b\u0438\u0441\u0442\u044c\u044f \u043f\u043e \u043e\u0431\u0435 \u0441\u0442\u043e\u0440\u043e\u043d\u044b \u0433\u043e\u043b\u043e\u0432\u044b.");
    }

    public static HeadwearLayer createAntlers() {
        return new HeadwearLayer("hat_antlers", "\u041e\u043b\u0435\u043d\u044c\u0438 \u0440\u043e\u0433\u0430", Kind.ANTLERS, -9745877, -3297662, true, false, "\u0412\u0435\u0442\u0432\u0438\u0441\u0442\u044b\u0435 \u0440\u043e\u0433\u0430 \u0441 \u0442\u0440\u0435\u043c\u044f \u043e\u0442\u0440\u043e\u0441\u0442\u043a\u0430\u043c\u0438 \u043d\u0430 \u043a\u0430\u0436\u0434\u043e\u043c.");
    }

    public static HeadwearLayer createHorns() {
        return new HeadwearLayer("hat_horns", "\u0420\u043e\u0433\u0430 \u0434\u0435\u043c\u043e\u043d\u0430", Kind.HORNS, -10873312, -15594996, true, false, "\u0418\u0437\u043e\u0433\u043d\u0443\u0442\u044b\u0435 \u0440\u043e\u0433\u0430 \u0441 \u0440\u0451\u0431\u0440\u0430\u043c\u0438, \u043e\u0442 \u0431\u0430\u0433\u0440\u043e\u0432\u043e\u0433\u043e \u043a \u0447\u0451\u0440\u043d\u043e\u043c\u0443.");
    }

    public static HeadwearLayer createWizard() {
        return new HeadwearLayer("hat_wizard", "\u0428\u043b\u044f\u043f\u0430 \u0432\u043e\u043b\u0448\u0435\u0431\u043d\u0438\u043a\u0430", Kind.WIZARD, -13948306, -9811000, true, true, "\u041e\u0441\u0442\u0440\u043e\u043a\u043e\u043d\u0435\u0447\u043d\u0430\u044f \u0448\u043b\u044f\u043f\u0430 \u0441 \u0437\u0430\u043b\u043e\u043c\u043e\u043c, \u0437\u0432\u0451\u0437\u0434\u0430\u043c\u0438 \u0438 \u043f\u0440\u044f\u0436\u043a\u043e\u0439.");
    }

    public static HeadwearLayer createWitch() {
        return new HeadwearLayer("hat_witch", "\u0412\u0435\u0434\u044c\u043c\u0438\u043d\u0441\u043a\u0430\u044f \u0448\u043b\u044f\u043f\u0430", Kind.WITCH, -15264740, -10868114, true, false, "\u0427\u0451\u0440\u043d\u0430\u044f \u0448\u043b\u044f\u043f\u0430 \u0441 \u0432\u043e\u043b\u043d\u0438\u0441\u0442\u044b\u043c\u0438 \u043f\u043e\u043b\u044f\u043c\u0438 \u0438 \u043b\u0435\u043d\u0442\u043e\u0439.");
    }

    public static HeadwearLayer createTiara() {
        return new HeadwearLayer("hat_tiara", "\u0414\u0438\u0430\u0434\u0435\u043c\u0430", Kind.TIARA, -1643278, -12743681, true, true, "\u0422\u043e\u043d\u043a\u0430\u044f \u0441\u0435\u0440\u0435\u0431\u0440\u044f\u043d\u0430\u044f \u0434\u0443\u0433\u0430 \u0441 \u0441\u0430\u043f\u0444\u0438\u0440\u043e\u043c \u0438 \u0434\u0432\u0443\u043c\u044f \u043c\u0430\u043b\u044b\u043c\u0438 \u043a\u0430\u043c\u043d\u044f\u043c\u0438.");
    }

    public static HeadwearLayer createCatEars() {
        return new HeadwearLayer("hat_ears_cat", "\u041a\u043e\u0448\u0430\u0447\u044c\u0438 \u0443\u0448\u0438", Kind.EARS_CAT, -13948109, -1007432, true, false, "\u0423\u0448\u043a\u0438 \u0441 \u0440\u043e\u0437\u043e\u0432\u043e\u0439 \u0438\u0437\u043d\u0430\u043d\u043a\u043e\u0439, \u0432\u0440\u0435\u043c\u044f \u043e\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u0434\u0451\u0440\u0433\u0430\u044e\u0442\u0441\u044f.");
    }

    public static HeadwearLayer createFoxEars() {
        return new HeadwearLayer("hat_ears_fox", "\u041b\u0438\u0441\u044c\u0438 \u0443\u0448\u0438", Kind.EARS_FOX, -2065878, -15068140, true, false, "\u0411\u043e\u043b\u044c\u0448\u0438\u0435 \u0440\u044b\u0436\u0438\u0435 \u0443\u0448\u0438 \u0441 \u0447\u0451\u0440\u043d\u044b\u043c\u0438 \u043a\u043e\u043d\u0447\u0438\u043a\u0430\u043c\u0438 \u0438 \u0441\u0432\u0435\u0442\u043b\u043e\u0439 \u0438\u0437\u043d\u0430\u043d\u043a\u043e\u0439.");
    }

    public static HeadwearLayer createBunnyEars() {
        return new HeadwearLayer("hat_ears_bunny", "\u0417\u0430\u044f\u0447\u044c\u0438 \u0443\u0448\u0438", Kind.EARS_BUNNY, -856344, -741180, true, false, "\u0414\u043b\u0438\u043d\u043d\u044b\u0435 \u0443\u0448\u0438, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0433\u043d\u0443\u0442\u0441\u044f \u0438 \u043a\u0430\u0447\u0430\u044e\u0442\u0441\u044f \u043d\u0430 \u0431\u0435\u0433\u0443.");
    }

    public static HeadwearLayer createTophat() {
        return new HeadwearLayer("hat_tophat", "\u0426\u0438\u043b\u0438\u043d\u0434\u0440", Kind.TOPHAT, -15395558, -7726294, true, false, "\u0412\u044b\u0441\u043e\u043a\u0438\u0439 \u0447\u0451\u0440\u043d\u044b\u0439 \u0446\u0438\u043b\u0438\u043d\u0434\u0440 \u0441 \u0430\u0442\u043b\u0430\u0441\u043d\u043e\u0439 \u043b\u0435\u043d\u0442\u043e\u0439.");
    }

    public static HeadwearLayer createHeadphones() {
        return new HeadwearLayer("hat_headphones", "\u041d\u0430\u0443\u0448\u043d\u0438\u043a\u0438", Kind.HEADPHONES, -14539732, -12593409, true, true, "\u0411\u043e\u043b\u044c\u0448\u0438\u0435 \u043d\u0430\u0443\u0448\u043d\u0438\u043a\u0438 \u0441 \u043f\u0443\u043b\u044c\u0441\u0438\u0440\u0443\u044e\u0449\u0435\u0439 \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u043e\u0439 \u0447\u0430\u0448\u0435\u043a.");
    }

    public static HeadwearLayer createFlowers() {
        return new HeadwearLayer("hat_flowers", "\u0426\u0432\u0435\u0442\u043e\u0447\u043d\u044b\u0439 \u0432\u0435\u043d\u043e\u043a", Kind.FLOWERS, -28744, -12682706, true, false, "\u041f\u043b\u0435\u0442\u0451\u043d\u044b\u0439 \u0432\u0435\u043d\u043e\u043a \u0438\u0437 \u0447\u0435\u0442\u044b\u0440\u0451\u0445 \u0446\u0432\u0435\u0442\u043e\u0432 \u0441 \u043b\u0438\u0441\u0442\u044c\u044f\u043c\u0438.");
    }

    public static HeadwearLayer createVisor() {
        return new HeadwearLayer("hat_visor", "\u041a\u0438\u0431\u0435\u0440-\u0432\u0438\u0437\u043e\u0440", Kind.VISOR, -14774360, -12593409, true, true, "\u0422\u043e\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u043e\u0435 \u0441\u0442\u0435\u043a\u043b\u043e \u0441 \u0431\u0435\u0433\u0443\u0449\u0435\u0439 \u043b\u0438\u043d\u0438\u0435\u0439 \u0441\u043a\u0430\u043d\u0435\u0440\u0430.");
    }

    public static HeadwearLayer createCowboy() {
        return new HeadwearLayer("hat_cowboy", "\u041a\u043e\u0432\u0431\u043e\u0439\u0441\u043a\u0430\u044f \u0448\u043b\u044f\u043f\u0430", Kind.COWBOY, -8760784, -13754862, true, false, "\u0417\u0430\u0433\u043d\u0443\u0442\u044b\u0435 \u043f\u043e\u043b\u044f \u0438 \u0432\u043c\u044f\u0442\u0430\u044f \u0442\u0443\u043b\u044c\u044f \u0441 \u043a\u043e\u0436\u0430\u043d\u043e\u0439 \u043b\u0435\u043d\u0442\u043e\u0439.");
    }

    public static HeadwearLayer createIceCrown() {
        return new HeadwearLayer("hat_crown_ice", "\u041b\u0435\u0434\u044f\u043d\u0430\u044f \u043a\u043e\u0440\u043e\u043d\u0430", Kind.CROWN_ICE, -4200193, -7350017, true, true, "\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b \u043b\u044c\u0434\u0430, \u0440\u0430\u0441\u0442\u0443\u0449\u0438\u0435 \u0438\u0437 \u043f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0433\u043e \u043e\u0431\u043e\u0434\u0430.");
    }

    @Override
    public final boolean hidesCape() {
        return false;
    }

    @Override
    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    @Override
    public final void build(MatrixStack matrix, AuraState aura) {
        // Scales by aura.size about y = 0.25 rather than about the origin, so the hat grows and
        // shrinks toward that height. The push/pop pair keeps this scale from reaching later
        // draws.
        matrix.push();
        matrix.translate(0.0F, 0.25F, 0.0F);
        matrix.scaleUniform(aura.size);
        matrix.translate(0.0F, -0.25F, 0.0F);
        // Dispatch uses ordinal, so case numbers are tied to the declaration order of Kind: 0 is
        // CROWN_GOLD and 19 is HALO_CROWN. Adding or reordering constants without updating the
        // cases sends kinds to the wrong renderer. WIZARD and WITCH share renderWizard, split by
        // its flag. An ordinal with no case draws nothing, and the stack still pops.
        switch (this.kind.ordinal()) {
            case 0:
                this.renderGoldCrown(matrix, aura);
                break;
            case 1:
                this.renderRoyalCrown(matrix, aura);
                break;
            case 2:
                this.renderDarkCrown(matrix, aura);
                break;
            case 3:
                this.renderIceCrown(matrix, aura);
                break;
            case 4:
                this.renderHorns(matrix, aura);
                break;
            case 5:
                this.renderAntlers(matrix, aura);
                break;
            case 6:
                this.renderCatEars(matrix, aura);
                break;
            case 7:
                this.renderFoxEars(matrix, aura);
                break;
            case 8:
                this.renderBunnyEars(matrix, aura);
                break;
            case 9:
                this.renderTophat(matrix, aura);
                break;
            case 10:
                this.renderWizard(matrix, aura, false);
                break;
            case 11:
                this.renderWizard(matrix, aura, true);
                break;
            case 12:
                this.renderTiara(matrix, aura);
                break;
            case 13:
                this.renderLaurel(matrix, aura);
                break;
            case 14:
                this.renderFlowers(matrix, aura);
                break;
            case 15:
                this.renderHeadphones(matrix, aura);
                break;
            case 16:
                this.renderSanta(matrix, aura);
                break;
            case 17:
                this.renderVisor(matrix, aura);
                break;
            case 18:
                this.renderCowboy(matrix, aura);
                break;
            case 19:
                this.renderHaloCrown(matrix, aura);
        }

        // Each renderer balances its own push and pop calls, so this pop restores the caller's
        // transform without the aura.size scale.
        matrix.pop();
    }

    /**
     * Draws a band as two rings bent by headShape, using whatever material the caller set. The
     * outer profile rises from (0.315, bottom) to (topRadius, top), where flared widens the top by
     * 0.02. The inner profile crosses the top edge inward by thickness, runs down the inside and
     * returns to the outer bottom. With the gold crown's values (0.36, 0.52, 0.02, flared) the top
     * edge spans radius 0.335 to 0.315. The inner ring uses whiteTexture whatever texture is
     * passed.
     */
    private void drawBrim(MatrixStack matrix, Sprite texture, float bottom, float top, float thickness, int color, boolean flared) {
        float radius = 0.315F;
        float topRadius = flared ? radius + 0.02F : radius;
        float[] outer = new float[]{radius, bottom, topRadius, top};
        matrix.setDefaultColor(color);
        matrix.strokePathRing(RenderMode.SOLID, texture, outer, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, true, headShape);
        float[] inner = new float[]{topRadius, top, topRadius - thickness, top, radius - thickness, bottom, radius, bottom};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, inner, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, false, headShape);
    }

    /**
     * Turns to angle, moves out to the head outline at height y, then tilts by tilt radians about
     * Z; push and pop keep this local. Two triangles form faces at x = ±thickness/2 with a base
     * width of width and an apex at height, and two quads join their slanted edges at z =
     * ±width/2. Base vertices take colorBase and apex vertices colorTip, so color grades along the
     * height.
     */
    private void drawSpike(MatrixStack matrix, float angle, float y, float width, float height, float thickness, float tilt, int colorBase, int colorTip) {
        float orbitRadius = 0.315F * headShape.radius(angle);
        matrix.push();
        matrix.rotateY(angle);
        matrix.translate(orbitRadius, y, 0.0F);
        matrix.rotateZ(-tilt);
        float side = width * 0.5F;
        float front = thickness * 0.5F;
        matrix.addTriangle(RenderMode.SOLID, this.whiteTexture, front, 0.0F, side, front, 0.0F, -side, front, height, 0.0F, colorBase, colorBase, colorTip);
        matrix.addTriangle(RenderMode.SOLID, this.whiteTexture, -front, 0.0F, -side, -front, 0.0F, side, -front, height, 0.0F, colorBase, colorBase, colorTip);
        matrix.addQuadCorners(RenderMode.SOLID, this.whiteTexture, -front, 0.0F, -side, front, 0.0F, -side, front, height, 0.0F, -front, height, 0.0F, colorBase, colorBase, colorTip, colorTip);
        matrix.addQuadCorners(RenderMode.SOLID, this.whiteTexture, front, 0.0F, side, -front, 0.0F, side, -front, height, 0.0F, front, height, 0.0F, colorBase, colorBase, colorTip, colorTip);
        matrix.pop();
    }

    /**
     * Places a six-sided double cone 0.006 outside the outline at angle and yLevel, turned a
     * quarter turn about Z. It switches to GEM for the cone and always leaves the material as
     * MATTE, so a caller drawing metal afterwards must set the material again.
     */
    private void drawGem(MatrixStack matrix, float angle, float yLevel, float size, int color) {
        float orbitRadius = 0.315F * headShape.radius(angle) + 0.006F;
        matrix.push();
        matrix.rotateY(angle);
        matrix.translate(orbitRadius, yLevel, 0.0F);
        matrix.rotateZ(-HALF_PI);
        matrix.setMaterial(Material.GEM);
        matrix.setDefaultColor(color);
        matrix.addDoubleCone(RenderMode.SOLID, 0.0F, 0.0F, 0.0F, size, size * 0.9F, size * 0.4F, 6);
        matrix.setMaterial(Material.MATTE);
        matrix.pop();
    }

    /**
     * Eight spikes at 45° steps stand on the brim top at 0.52, alternating tall (0.22 high, 0.11
     * wide) and short (0.14, 0.09). Even indices are tall and also get a jewel bead. The jewel
     * color is gold lightened by 0.25, and it is used for both the spike tips and the beads.
     */
    private void renderGoldCrown(MatrixStack matrix, AuraState aura) {
        int gold = aura.apply(this.primaryColor);
        int jewel = MathUtil.lightenColor(gold, 0.25F);
        matrix.setMaterial(Material.METAL);
        this.drawBrim(matrix, this.ornamentTexture, 0.36F, 0.52F, 0.02F, gold, true);
        int spikeCount = 8;

        for(int i = 0; i < spikeCount; ++i) {
            float angle = (float)i * 6.2831855F / (float)spikeCount;
            boolean tall = i % 2 == 0;
            this.drawSpike(matrix, angle, 0.52F, tall ? 0.11F : 0.09F, tall ? 0.22F : 0.14F, 0.018F, 0.08F, gold, jewel);
            if (tall) {
                float orbitRadius = 0.315F * headShape.radius(angle);
                matrix.setDefaultColor(jewel);
                matrix.push();
                matrix.rotateY(angle);
                // The bead sits 0.02 outside the outline at height 0.735, near the 0.74 that a
                // tall spike reaches before tilting; its own push and pop keep the rotation from
                // reaching the next spike.
                matrix.addHemisphere(RenderMode.SOLID, this.whiteTexture, orbitRadius + 0.02F, 0.735F, 0.0F, 0.018F, 4, 8);
                matrix.pop();
            }
        }

        matrix.setMaterial(Material.MATTE);
        // Three colors over eight gems cycle by i % 3: gems 0, 3 and 6 take the first, 1, 4 and 7
        // the second, 2 and 5 the third. Sizes alternate 0.03 and 0.022 by parity.
        int[] gemColors = new int[]{-2087364, -13796353, -13710246};

        for(int i = 0; i < 8; ++i) {
            float angleBetweenSpikes = (float)i * 6.2831855F / (float)spikeCount;
            // 0.3926991 is π/8, half of the 2π/8 spike spacing, so gem i lies midway between spike
            // i and spike i + 1, below the brim top at 0.44.
            this.drawGem(matrix, angleBetweenSpikes + 0.3926991F, 0.44F, i % 2 == 0 ? 0.03F : 0.022F, gemColors[i % gemColors.length]);
        }

    }

    /**
     * Parts from bottom to top: a metal brim, a fur roll, twelve dark dots on the fur, a cloth
     * dome, four pearl-studded arches meeting over the center, an orb with a cross, and finally
     * four gems on the brim. The brim and arch gold comes from a fixed literal passed through
     * aura.apply, and primaryColor tints the dome.
     */
    private void renderRoyalCrown(MatrixStack matrix, AuraState aura) {
        int gold = aura.apply(-998838);
        int vel = aura.apply(this.primaryColor);
        matrix.setMaterial(Material.METAL);
        this.drawBrim(matrix, this.ornamentTexture, 0.38F, 0.5F, 0.02F, gold, false);
        matrix.setMaterial(Material.MATTE);
        // Fur profile as (radius, y) pairs: it bulges from 0.325 out to 0.355 at y 0.4 and back,
        // covering y 0.36 to 0.44 across the lower edge of the 0.38 to 0.5 brim.
        float[] fur = new float[]{0.325F, 0.36F, 0.355F, 0.4F, 0.325F, 0.44F};
        matrix.setDefaultColor(-724502);
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, fur, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, true, headShape);

        for(int i = 0; i < 12; ++i) {
            // Twelve dots at 30° steps, shifted 0.13 rad, at radius 0.36 × outline and y 0.4, just
            // outside the widest point of the fur roll.
            float angle = (float)i * 6.2831855F / 12.0F + 0.13F;
            matrix.push();
            matrix.rotateY(angle);
            matrix.setDefaultColor(-15066598);
            matrix.addHemisphere(RenderMode.SOLID, this.whiteTexture, 0.36F * headShape.radius(angle), 0.4F, 0.0F, 0.012F, 3, 6);
            matrix.pop();
        }

        matrix.setMaterial(Material.GLOSS);
        // Dome profile from the brim top at (0.305, 0.5) closing to the axis at y 0.79; the radii
        // 0.2898, 0.2205 and 0.1102 are about 0.95, 0.72 and 0.36 of 0.305.
        float[] interior = new float[]{0.305F, 0.5F, 0.2898F, 0.6F, 0.22049999F, 0.7F, 0.110249996F, 0.77F, 0.0F, 0.79F};
        matrix.setDefaultColor(vel);
        matrix.strokePathRing(RenderMode.SOLID, this.clothTexture, interior, null, matrix.segmentsFor(28), 0.0F, 6.2831855F, true, headShape);
        matrix.setMaterial(Material.METAL);

        for(int i = 0; i < 4; ++i) {
            // Four arches at quarter turns. Each starts just outside the outline at the brim top,
            // pulls in to 90% and then 45% of that radius as it rises, and ends at (0, 0.84, 0),
            // so all four meet over the center.
            float angle = (float)i * 3.1415927F / 2.0F;
            float orbitRadius = 0.315F * headShape.radius(angle) + 0.005F;
            float[] arc = new float[]{MathUtil.cosF(angle) * orbitRadius, 0.5F, -MathUtil.sinF(angle) * orbitRadius, MathUtil.cosF(angle) * orbitRadius * 0.9F, 0.68F, -MathUtil.sinF(angle) * orbitRadius * 0.9F, MathUtil.cosF(angle) * orbitRadius * 0.45F, 0.8F, -MathUtil.sinF(angle) * orbitRadius * 0.45F, 0.0F, 0.84F, 0.0F};
            // buildTube resamples the four control points into the nine points of spikeVerts with
            // widths easing from 0.016 to 0.014; ridge 0 leaves each ring at full width.
            this.buildTube(arc, this.spikeVerts, this.spikeWidths, 0.016F, 0.014F, 0.0F);
            matrix.setDefaultColor(gold);
            matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, this.spikeVerts, this.spikeWidths, null, 6, false);

            // Pearls go on samples 1, 3, 5 and 7, lifted 0.012 to sit on top of the tube; sample 8
            // is the shared apex and gets none.
            for(int p = 1; p < 8; p += 2) {
                matrix.setDefaultColor(-330004);
                matrix.addHemisphere(RenderMode.SOLID, this.whiteTexture, this.spikeVerts[p * 3], this.spikeVerts[p * 3 + 1] + 0.012F, this.spikeVerts[p * 3 + 2], 0.012F, 3, 6);
            }
        }

        matrix.setDefaultColor(gold);
        // The orb sits at 0.87, above the arch meeting point at 0.84. The cross is a vertical bar
        // from 0.9 to 0.99 and a 0.06-wide bar across it at 0.955.
        matrix.addHemisphere(RenderMode.SOLID, this.whiteTexture, 0.0F, 0.87F, 0.0F, 0.035F, 5, 10);
        matrix.strokeSegment(RenderMode.SOLID, this.whiteTexture, 0.0F, 0.9F, 0.0F, 0.0F, 0.99F, 0.0F, 0.008F, 5);
        matrix.strokeSegment(RenderMode.SOLID, this.whiteTexture, -0.03F, 0.955F, 0.0F, 0.03F, 0.955F, 0.0F, 0.008F, 5);
        matrix.setMaterial(Material.MATTE);

        for(int i = 0; i < 4; ++i) {
            // Gems sit at 45° offsets, midway between the arches, alternating two colors by
            // parity.
            this.drawGem(matrix, (float)i * 3.1415927F / 2.0F + 0.7853982F, 0.44F, 0.024F, i % 2 == 0 ? -2087364 : -13796353);
        }

    }

    /**
     * Seven spikes spaced 2π/7 apart, starting at π/2 where the gem also sits. Heights and tilts
     * take no time input, only constant seeds and the index, so the jagged outline holds still
     * while only the glow pulses.
     */
    private void renderDarkCrown(MatrixStack matrix, AuraState aura) {
        int iron = aura.apply(this.primaryColor);
        int furnace = aura.apply(this.secondaryColor);
        matrix.setMaterial(Material.GLOSS);
        this.drawBrim(matrix, this.whiteTexture, 0.38F, 0.5F, 0.02F, iron, true);
        int spikeCount = 7;

        for(int i = 0; i < spikeCount; ++i) {
            float angle = (float)i * 6.2831855F / (float)spikeCount + HALF_PI;
            // Spike 0 gets 0.12 extra height. For example, if hash2D(11, 0) returned 0.5, spike 0
            // would be 0.2 + 0.09 + 0.12 = 0.41 tall.
            float height = 0.2F + 0.18F * MathUtil.hash2D(11, i) + (i == 0 ? 0.12F : 0.0F);
            // Tilt is 0.12 plus 0.08 times a signed hash, so spikes lean by different amounts.
            // Tips are colored 55% of the way from iron toward the secondary color.
            this.drawSpike(matrix, angle, 0.5F, 0.08F, height, 0.02F, 0.12F + MathUtil.signedHash(11, i + 4) * 0.08F, iron, MathUtil.lerpColor(iron, furnace, 0.55F));
            // Glow work is skipped whenever aura.glow is not positive, and its alpha scales with
            // glow. The other kinds follow the same rule.
            if (aura.glow > 0.0F) {
                float orbitRadius = 0.315F * headShape.radius(angle);
                // pulse runs from 0.2 to 1.0, and adding i to the phase puts neighbouring spikes
                // out of step. Both the sprite size and its alpha scale with pulse. The sprite
                // sits at the untilted tip height 0.5 + height.
                float pulse = 0.6F + 0.4F * MathUtil.sinF(aura.seconds * 2.4F + (float)i);
                matrix.push();
                matrix.rotateY(angle);
                matrix.addSquareSprite(RenderMode.GLOW, this.glowSoftTexture, orbitRadius, 0.5F + height, 0.0F, 0.05F * pulse, MathUtil.withAlpha(furnace, 0.5F * aura.glow * pulse));
                matrix.pop();
            }
        }

        matrix.setMaterial(Material.MATTE);
        this.drawGem(matrix, HALF_PI, 0.44F, 0.034F, furnace);
        if (aura.glow > 0.0F) {
            // This glow sits 0.03 outside the outline, in front of the gem's 0.006 offset, at the
            // gem's height of 0.44.
            float frontRadius = 0.315F * headShape.radius(HALF_PI) + 0.03F;
            matrix.push();
            matrix.rotateY(HALF_PI);
            matrix.addSquareSprite(RenderMode.GLOW, this.glowSoftTexture, frontRadius, 0.44F, 0.0F, 0.08F, MathUtil.withAlpha(furnace, 0.5F * aura.glow));
            matrix.pop();
        }

    }

    private void renderIceCrown(MatrixStack matrix, AuraState aura) {
        // Ice is held at 75% alpha and drawn TRANSLUCENT with the GEM material. The ring profile
        // repeats its first point, closing a band from radius 0.295 out to 0.315–0.33 between y
        // 0.4 and 0.5.
        int ice = MathUtil.withAlpha(aura.apply(this.primaryColor), 0.75F);
        int glow = aura.apply(this.secondaryColor);
        matrix.setMaterial(Material.GEM);
        matrix.setDefaultColor(ice);
        float[] ring = new float[]{0.315F, 0.4F, 0.32999998F, 0.5F, 0.295F, 0.5F, 0.295F, 0.4F, 0.315F, 0.4F};
        matrix.strokePathRing(RenderMode.TRANSLUCENT, this.whiteTexture, ring, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, false, headShape);
        int crystalCount = 9;

        for(int i = 0; i < crystalCount; ++i) {
            float angle = (float)i * 6.2831855F / (float)crystalCount + HALF_PI;
            float radialScale = headShape.radius(angle);
            // Lengths vary with sin(1.9 i): crystal 0 gets 0.16 + 0 + 0.1 = 0.26, crystal 1 gets
            // about 0.16 + 0.12 × 0.946 ≈ 0.274, and a negative sine shortens a crystal, down
            // toward 0.04.
            float length = 0.16F + 0.12F * MathUtil.sinF((float)i * 1.9F) + (i == 0 ? 0.1F : 0.0F);
            matrix.push();
            matrix.rotateY(angle);
            // Crystals are rooted 0.01 inside the outline, so their base sits in the ring wall,
            // then tilted 0.12 rad.
            matrix.translate(0.315F * radialScale - 0.01F, 0.5F, 0.0F);
            matrix.rotateZ(-0.12F);
            // earVerts is reused as a straight scratch line up the local y axis, with points at 0,
            // 35%, 75% and 100% of length. These four points match the four entries of tipWidths
            // and thinTipWidths.
            this.earVerts[0] = 0.0F;
            this.earVerts[1] = 0.0F;
            this.earVerts[2] = 0.0F;
            this.earVerts[3] = 0.0F;
            this.earVerts[4] = length * 0.35F;
            this.earVerts[5] = 0.0F;
            this.earVerts[6] = 0.0F;
            this.earVerts[7] = length * 0.75F;
            this.earVerts[8] = 0.0F;
            this.earVerts[9] = 0.0F;
            this.earVerts[10] = length;
            this.earVerts[11] = 0.0F;
            matrix.setDefaultColor(ice);
            matrix.strokeTube(RenderMode.TRANSLUCENT, this.whiteTexture, this.earVerts, tipWidths, null, 6, false);
            // A near-white core at 80% alpha, drawn UNLIT_TRANSLUCENT with fewer sides, is stroked
            // along the same line inside the tinted shell.
            matrix.setDefaultColor(MathUtil.withAlpha(-1, 0.8F));
            matrix.strokeTube(RenderMode.UNLIT_TRANSLUCENT, this.whiteTexture, this.earVerts, thinTipWidths, null, 4, false);
            if (aura.glow > 0.0F) {
                // pulse runs from 0 to 1 with a per-crystal phase of 1.4 i. The star sprite is
                // added inside the push, so it follows the crystal's tilt to the tip at height
                // length.
                float pulse = 0.5F + 0.5F * MathUtil.sinF(aura.seconds * 3.0F + (float)i * 1.4F);
                matrix.addSquareSprite(RenderMode.GLOW, this.glowStarTexture, 0.0F, length, 0.0F, 0.035F * pulse, MathUtil.withAlpha(glow, 0.8F * pulse * aura.glow));
            }

            matrix.pop();
        }

        matrix.setMaterial(Material.MATTE);
    }

    // Widths ease from baseWidth to tipWidth; a positive ridge thins every other ring.
    private void buildTube(float[] controls, float[] outVerts, float[] outWidths, float baseWidth, float tipWidth, float ridge) {
        // evalCurve takes its point count from outVerts, and the width loop uses outWidths.length,
        // so the two arrays must describe the same count; a one-entry array gives t = 0/0. With t²
        // the base stays thick longer. Horn example: base 0.052, tip 0.008, ridge 0.12 and 14
        // rings give ring 0 a width of 0.052, ring 1 about 0.0517 × 0.88 ≈ 0.0455, and ring 13
        // 0.008 × 0.88 ≈ 0.007.
        this.evalCurve(controls, outVerts);
        int count = outWidths.length;

        for(int i = 0; i < count; ++i) {
            float t = (float)i / (float)(count - 1);
            float ridgeScale = ridge > 0.0F && i % 2 == 1 ? 1.0F - ridge : 1.0F;
            outWidths[i] = MathUtil.lerp(t * t, baseWidth, tipWidth) * ridgeScale;
        }

    }

    /**
     * Each side mirrors one five-point spine by the sign of x and strokes it as a 14-ring ridged
     * tube, with color running from body at the root to tip at the end.
     */
    private void renderHorns(MatrixStack matrix, AuraState aura) {
        int body = aura.apply(this.primaryColor);
        int tip = aura.apply(this.secondaryColor);
        matrix.setMaterial(Material.GLOSS);

        for(int side = -1; side <= 1; side += 2) {
            float[] spine = new float[]{side * 0.16F, 0.42F, -0.02F, side * 0.24F, 0.58F, 0.02F, side * 0.3F, 0.7F, 0.14F, side * 0.28F, 0.8F, 0.3F, side * 0.2F, 0.9F, 0.4F};
            this.buildTube(spine, this.hornVerts, this.hornWidths, 0.052F, 0.008F, 0.12F);

            for(int i = 0; i < this.hornColors.length; ++i) {
                // t = i / 13, so hornColors[0] is body and hornColors[13] is tip.
                float t = (float)i / (float)(this.hornColors.length - 1);
                this.hornColors[i] = MathUtil.lerpColor(body, tip, t);
            }

            matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, this.hornVerts, this.hornWidths, this.hornColors, matrix.segmentsFor(9), true);
        }

        matrix.setMaterial(Material.MATTE);
    }

    /**
     * Per side, a main beam is sampled to ten points and drawn in body color, three twigs branch
     * from it as set by antlerBranchSpecs, and a tip-colored cap closes the beam end. No material
     * is set here, so the current one is used.
     */
    private void renderAntlers(MatrixStack matrix, AuraState aura) {
        int body = aura.apply(this.primaryColor);
        int tip = aura.apply(this.secondaryColor);

        for(int side = -1; side <= 1; side += 2) {
            float baseX = (float)side * 0.14F;
            float[] main = new float[]{baseX, 0.46F, 0.04F, (float)side * 0.2F, 0.66F, 0.08F, (float)side * 0.34F, 0.86F, 0.02F, (float)side * 0.42F, 1.04F, -0.08F};
            this.buildTube(main, this.branchVerts, this.branchWidths, 0.028F, 0.006F, 0.0F);
            int branchCount = this.branchWidths.length;
            matrix.setDefaultColor(body);
            matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, this.branchVerts, this.branchWidths, null, 6, true);

            for(float[] spec : antlerBranchSpecs) {
                // Twig bases come from samplePolyline on the same control polyline that evalCurve
                // sampled for the beam, so each base lies on the beam path at that fraction.
                MathUtil.samplePolyline(main, spec[0], this.scratchPoint);
                float offsetX = (float)side * spec[1];
                this.twigPoints[0] = this.scratchPoint[0];
                this.twigPoints[1] = this.scratchPoint[1];
                this.twigPoints[2] = this.scratchPoint[2];
                // The midpoint takes exactly half the sideways and z reach but only 0.6 of the
                // rise, against 1.3 at the end, so the twig first reaches out and then turns up.
                this.twigPoints[3] = this.scratchPoint[0] + offsetX * 0.5F;
                this.twigPoints[4] = this.scratchPoint[1] + spec[2] * 0.6F;
                this.twigPoints[5] = this.scratchPoint[2] + spec[3] * 0.5F;
                this.twigPoints[6] = this.scratchPoint[0] + offsetX;
                this.twigPoints[7] = this.scratchPoint[1] + spec[2] * 1.3F;
                this.twigPoints[8] = this.scratchPoint[2] + spec[3];
                this.buildTube(this.twigPoints, this.twigVerts, this.twigWidths, 0.018F, 0.005F, 0.0F);

                for(int p = 0; p < this.twigColors.length; ++p) {
                    // t = p / 5 over six entries grades each twig from body at its base to tip at
                    // its end.
                    float t = (float)p / (float)(this.twigColors.length - 1);
                    this.twigColors[p] = MathUtil.lerpColor(body, tip, t);
                }

                matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, this.twigVerts, this.twigWidths, this.twigColors, 5, true);
            }

            matrix.setDefaultColor(tip);
            // (branchCount − 1) × 3 = 27 indexes the last of the ten beam points.
            matrix.addHemisphere(RenderMode.SOLID, this.whiteTexture, this.branchVerts[(branchCount - 1) * 3], this.branchVerts[(branchCount - 1) * 3 + 1], this.branchVerts[(branchCount - 1) * 3 + 2], 0.008F, 3, 5);
        }

    }

    private void renderBunnyEars(MatrixStack matrix, AuraState aura) {
        int fur = aura.apply(this.primaryColor);
        int inside = aura.applyIf(this.secondaryColor, false);

        for(int side = -1; side <= 1; side += 2) {
            // amplify is 0.35 plus sway clamped to ±0.3, so between 0.05 and 0.65; times 0.35 it
            // becomes a bend of 0.0175 to 0.2275 passed to addCurvedStrip.
            float amplify = 0.35F + MathUtil.clamp(aura.tween.sway, -0.3F, 0.3F);
            // Because side is multiplied in again at rotateZ, the bounce term becomes −0.4 ×
            // bounce for both ears, the same turn in Z. The 0.18 base splay keeps the side sign,
            // and the ±0.04 idle sine, phase-shifted by side, makes the two ears sway differently.
            float droop = aura.tween.bounce * 0.4F * (float)side + MathUtil.sinF(aura.seconds * 1.5F + (float)side) * 0.04F;
            matrix.push();
            matrix.translate((float)side * 0.1F, 0.5F, 0.03F);
            matrix.rotateZ(-(float)side * (0.18F + droop));
            matrix.rotateX(-0.2F);
            float length = 0.42F;
            matrix.addCurvedStrip(RenderMode.SOLID, this.whiteTexture, 0.0F, length * 0.5F, 0.0F, 0.055F, 0.0F, 0.0F, 0.0F, length * 0.5F, 0.0F, amplify * 0.35F, 0.0F, 4, fur, MathUtil.lightenColor(fur, 0.1F));
            // The inner strip sits 0.012 behind in z and is narrower (0.036 against 0.055) and
            // shorter (0.44 against 0.5 of length), so the fur strip shows around its edges.
            matrix.addCurvedStrip(RenderMode.SOLID, this.whiteTexture, 0.0F, length * 0.5F, -0.012F, 0.036F, 0.0F, 0.0F, 0.0F, length * 0.44F, 0.0F, amplify * 0.35F, 0.0F, 4, inside, MathUtil.lightenColor(inside, 0.2F));
            matrix.pop();
        }

    }

    private void renderCatEars(MatrixStack matrix, AuraState aura) {
        int fur = aura.apply(this.primaryColor);
        int inside = aura.applyIf(this.secondaryColor, false);

        for(int side = -1; side <= 1; side += 2) {
            // Each ear uses its own seed, seed + side, so the two twitch independently. Only the
            // part of the wave above 0.6 adds turn: a value of 0.85 gives (0.85 − 0.6) × 0.8 = 0.2
            // rad, and a value at or below 0.6 adds none.
            float flick = MathUtil.layeredWave(aura.seconds * 5.0F, aura.seed + side);
            float flickBoost = flick > 0.6F ? (flick - 0.6F) * 0.8F : 0.0F;
            matrix.push();
            matrix.translate((float)side * 0.17F, 0.5F, 0.02F);
            // Bounce turns both ears the same way about Z, and sway tips them together about X.
            matrix.rotateZ(-(float)side * (0.22F + flickBoost) - aura.tween.bounce * 0.2F);
            matrix.rotateX(-0.1F + aura.tween.sway * 0.2F);
            matrix.addPyramid(RenderMode.SOLID, 0.07F, 0.035F, 0.15F, (float)side * 0.01F, 0.0F, inside, fur, fur);
            matrix.setDefaultColor(MathUtil.lightenColor(fur, 0.15F));
            // The bead uses the same 0.15 and side × 0.01 values that were passed to addPyramid,
            // in a color 15% lighter than the fur.
            matrix.addHemisphere(RenderMode.SOLID, this.whiteTexture, (float)side * 0.01F, 0.15F, 0.0F, 0.012F, 3, 5);
            matrix.pop();
        }

    }

    private void renderFoxEars(MatrixStack matrix, AuraState aura) {
        int fur = aura.apply(this.primaryColor);
        int inside = aura.applyIf(this.secondaryColor, false);
        // The tip color is a literal that is not passed through aura.apply, so aura tinting leaves
        // it unchanged.
        int tipColor = -593952;

        for(int side = -1; side <= 1; side += 2) {
            // Seeds are seed ± 3, keeping the ears independent. The wave is slower than the cat's
            // (4 against 5) and has a higher threshold: a value of 0.85 gives (0.85 − 0.65) × 0.9
            // = 0.18 rad.
            float flick = MathUtil.layeredWave(aura.seconds * 4.0F, aura.seed + side * 3);
            float flickBoost = flick > 0.65F ? (flick - 0.65F) * 0.9F : 0.0F;
            matrix.push();
            matrix.translate((float)side * 0.16F, 0.5F, 0.01F);
            matrix.rotateZ(-(float)side * (0.28F + flickBoost) - aura.tween.bounce * 0.25F);
            matrix.rotateX(-0.15F + aura.tween.sway * 0.2F);
            matrix.addPyramid(RenderMode.SOLID, 0.085F, 0.04F, 0.24F, (float)side * 0.015F, 0.0F, tipColor, fur, inside);
            matrix.pop();
        }

    }

    private void renderHeadphones(MatrixStack matrix, AuraState aura) {
        int plastic = aura.apply(this.primaryColor);
        int light = aura.apply(this.secondaryColor);
        // heartbeat runs from 0.2 to 1.0 with a period of 2π / 4 ≈ 1.57 s and scales only the glow
        // torus alpha.
        float heartbeat = 0.6F + 0.4F * MathUtil.sinF(aura.seconds * 4.0F);
        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(plastic);
        int segments = matrix.segmentsFor(16);
        // The headband arc depends only on the segment count, so it is built once per count and
        // read from the cache after that. Its widths are fetched by the same index at strokeTube.
        float[] points = this.getCachedCurve(segments);
        if (points == null) {
            points = new float[(segments + 1) * 3];
            float[] widths = new float[segments + 1];

            for(int i = 0; i <= segments; ++i) {
                // t runs from 0 to π, tracing a half circle of radius 0.36 centered at y 0.26: x
                // goes from −0.36, through 0 at the top (y 0.62), to +0.36.
                float t = 3.1415927F * (float)i / (float)segments;
                points[i * 3] = -MathUtil.cosF(t) * 0.36F;
                points[i * 3 + 1] = 0.26F + MathUtil.sinF(t) * 0.36F;
                points[i * 3 + 2] = 0.0F;
                widths[i] = 0.02F;
            }

            this.cacheCurve(segments, points, widths);
        }

        matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, points, this.cachedWidths[segments], null, 6, true);

        for(int side = -1; side <= 1; side += 2) {
            matrix.push();
            // Cups sit at x ±0.31 on the band's end height of 0.26, and rotateZ by ±π/2 turns each
            // cup's profile axis outward along x.
            matrix.translate((float)side * 0.31F, 0.26F, 0.0F);
            matrix.rotateZ((float)side * 3.1415927F / 2.0F);
            // (radius, height) pairs trace a closed cup 0.12 wide and about 0.085 deep, from the
            // axis out and back.
            float[] cup = new float[]{0.0F, 0.0F, 0.11F, 0.0F, 0.12F, 0.02F, 0.11F, 0.08F, 0.0F, 0.085F};
            matrix.setDefaultColor(plastic);
            matrix.strokePath(RenderMode.SOLID, this.whiteTexture, cup, null, matrix.segmentsFor(20), 0.0F, 6.2831855F, true);
            matrix.setDefaultColor(light);
            // A thin unlit light ring at radius 0.08; when glow is on, a thicker 0.02 GLOW torus
            // with alpha 0.35 × heartbeat × glow is laid over it.
            matrix.addTorus(RenderMode.UNLIT, this.whiteTexture, 0.08F, 0.008F, matrix.segmentsFor(20), 5);
            if (aura.glow > 0.0F) {
                matrix.setDefaultColor(MathUtil.withAlpha(light, 0.35F * heartbeat * aura.glow));
                matrix.addTorus(RenderMode.GLOW, this.whiteTexture, 0.08F, 0.02F, matrix.segmentsFor(20), 5);
            }

            matrix.pop();
        }

        matrix.setMaterial(Material.MATTE);
    }

    private void renderSanta(MatrixStack matrix, AuraState aura) {
        int capColor = aura.apply(this.primaryColor);
        int furColor = -461586;
        matrix.setMaterial(Material.MATTE);
        matrix.setDefaultColor(furColor);
        // The fur roll runs from y 0.4 to 0.57 and bulges to 0.35 between 0.46 and 0.52. The rim
        // is a flat disc at y 0.57–0.58 from the outline in to the axis, closing the top of the
        // roll.
        float[] headCover = new float[]{0.315F, 0.4F, 0.35F, 0.46F, 0.35F, 0.52F, 0.315F, 0.57F};
        matrix.strokePathRing(RenderMode.SOLID, this.clothTexture, headCover, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, true, headShape);
        float[] rim = new float[]{0.315F, 0.57F, 0.0F, 0.58F};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, rim, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, false, headShape);
        float lean = aura.tween.sway;
        float droop = aura.tween.bounce;
        // The first two points rise straight up from 0.56 to 0.78; the other three move with
        // bounce and sway. At rest, with both at 0, the end hangs at (0.26, 0.72, 0.4), below the
        // 0.92 bend, so the cap flops over.
        float[] spine = new float[]{0.0F, 0.56F, 0.0F, 0.0F, 0.78F, 0.02F, droop * 0.2F, 0.92F, 0.12F + lean * 0.1F, 0.14F + droop * 0.6F, 0.88F, 0.3F + lean * 0.4F, 0.26F + droop, 0.72F, 0.4F + lean * 0.6F};
        this.evalCurve(spine, this.hairVerts);
        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(capColor);
        matrix.strokeTube(RenderMode.SOLID, this.clothTexture, this.hairVerts, taperWidthsFine, null, matrix.segmentsFor(16), false);
        matrix.setMaterial(Material.MATTE);
        matrix.setDefaultColor(furColor);
        // idx = 36 − 3 = 33, the last of the 12 tail points. The pompom is lowered 0.02 from it so
        // that it covers the tail end.
        int idx = this.hairVerts.length - 3;
        matrix.addHemisphere(RenderMode.SOLID, this.clothTexture, this.hairVerts[idx], this.hairVerts[idx + 1] - 0.02F, this.hairVerts[idx + 2], 0.05F, 5, 10);
    }

    /**
     * Samples the control polyline at fractions i / (count − 1), writing one xyz triple per point
     * through scratchPoint. For a 12-point out array the fractions are 0, 1/11, …, 1, so the first
     * and last points equal the polyline ends. out must hold at least two points; with one, the
     * fraction becomes 0/0.
     */
    private void evalCurve(float[] controls, float[] out) {
        int count = out.length / 3;

        for(int i = 0; i < count; ++i) {
            MathUtil.samplePolyline(controls, (float)i / (float)(count - 1), this.scratchPoint);
            out[i * 3] = this.scratchPoint[0];
            out[i * 3 + 1] = this.scratchPoint[1];
            out[i * 3 + 2] = this.scratchPoint[2];
        }

    }

    private void renderLaurel(MatrixStack matrix, AuraState aura) {
        int leaf = aura.apply(this.primaryColor);
        matrix.setMaterial(Material.METAL);

        for(int side = -1; side <= 1; side += 2) {
            // Quality picks 9 leaves per side, or 5.
            int leafCount = matrix.isHighQuality() ? 9 : 5;

            for(int i = 0; i < leafCount; ++i) {
                float t = (float)i / (float)(leafCount - 1);
                // Each side fans from 3π/2 by 0.1π to 0.85π. For side 1, t = 0 gives 4.712 + 0.314
                // ≈ 5.027 rad and t = 1 gives 4.712 + 2.670 ≈ 7.383 rad; side −1 mirrors this down
                // to about 2.042.
                float angle = THREE_HALF_PI + (float)side * 3.1415927F * (0.1F + 0.75F * t);
                float orbitRadius = 0.315F * headShape.radius(angle) + 0.01F;
                // y rises from 0.44 to 0.49 at the middle leaf (t = 0.5) and falls back, while
                // leafLength below shrinks from 0.11 to 0.08 along the run.
                float y = 0.44F + 0.05F * MathUtil.sinF(t * 3.1415927F);
                matrix.push();
                matrix.rotateY(angle);
                matrix.translate(orbitRadius, y, 0.0F);
                matrix.rotateX((float)side * 0.5F);
                matrix.rotateZ(0.6F);
                float leafLength = 0.11F - 0.03F * t;
                matrix.addParallelogram(RenderMode.SOLID, this.leafTexture, 0.0F, leafLength * 0.5F, 0.0F, 0.0F, 0.0F, -0.028F, 0.0F, leafLength * 0.5F, 0.0F, MathUtil.darken(leaf, 0.15F), leaf);
                matrix.pop();
            }
        }

        matrix.setDefaultColor(MathUtil.darken(leaf, 0.25F));
        int segments = matrix.segmentsFor(28);
        float[] points = this.getCachedCurve(segments);
        if (points == null) {
            points = new float[(segments + 1) * 3];
            float[] widths = new float[segments + 1];

            for(int i = 0; i <= segments; ++i) {
                // The stem starts at 2.042035 = 0.65π = 3π/2 − 0.85π and spans 5.340708 = 1.7π,
                // ending at 3π/2 + 0.85π, the outermost leaf angles, so it runs beneath every leaf
                // and through the gap at 3π/2.
                float angle = 2.042035F + 5.340708F * (float)i / (float)segments;
                float radialScale = headShape.radius(angle);
                points[i * 3] = MathUtil.cosF(angle) * 0.315F * radialScale;
                points[i * 3 + 1] = 0.43F;
                points[i * 3 + 2] = -MathUtil.sinF(angle) * 0.315F * radialScale;
                widths[i] = 0.008F;
            }

            this.cacheCurve(segments, points, widths);
        }

        matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, points, this.cachedWidths[segments], null, 5, true);
        matrix.setMaterial(Material.MATTE);
    }

    private void renderTiara(MatrixStack matrix, AuraState aura) {
        int silver = aura.apply(this.primaryColor);
        int gem = aura.applyIf(this.secondaryColor, false);
        matrix.setMaterial(Material.METAL);
        matrix.setDefaultColor(silver);
        int segments = matrix.segmentsFor(24);
        float[] points = this.getCachedCurve(segments);
        if (points == null) {
            points = new float[(segments + 1) * 3];
            float[] widths = new float[segments + 1];

            for(int i = 0; i <= segments; ++i) {
                // The arc runs from π/10 across 0.8π to 0.9π, centered on π/2. yOffset = 0.04 sin³
                // is 0 at both ends, about 0.014 a quarter of the way along (0.707³ ≈ 0.354) and
                // 0.04 at the middle, raising the center to 0.48.
                float angle = 0.31415927F + 2.5132742F * (float)i / (float)segments;
                float radialScale = headShape.radius(angle);
                float yOffset = 0.04F * (float)Math.pow(MathUtil.sinF(3.1415927F * (float)i / (float)segments), 3.0);
                points[i * 3] = MathUtil.cosF(angle) * 0.315F * radialScale;
                points[i * 3 + 1] = 0.44F + yOffset;
                points[i * 3 + 2] = -MathUtil.sinF(angle) * 0.315F * radialScale;
                widths[i] = 0.011F;
            }

            this.cacheCurve(segments, points, widths);
        }

        matrix.strokeTube(RenderMode.SOLID, this.whiteTexture, points, this.cachedWidths[segments], null, 6, true);

        for(int i = -1; i <= 1; ++i) {
            // Three spikes at π/2 and π/2 ± 0.28: the center one is 0.1 tall and the side ones
            // 0.06, with tips 40% lighter.
            this.drawSpike(matrix, HALF_PI + (float)i * 0.28F, 0.45F, 0.03F, i == 0 ? 0.1F : 0.06F, 0.008F, 0.05F, silver, MathUtil.lightenColor(silver, 0.4F));
        }

        matrix.setMaterial(Material.MATTE);
        this.drawGem(matrix, HALF_PI, 0.5F, 0.026F, gem);
        // 1.2907964 and 1.8507963 are π/2 − 0.28 and π/2 + 0.28, putting the small gems below the
        // side spikes at 0.47, while the center gem sits at 0.5.
        this.drawGem(matrix, 1.2907964F, 0.47F, 0.014F, gem);
        this.drawGem(matrix, 1.8507963F, 0.47F, 0.014F, gem);
        if (aura.glow > 0.0F) {
            float pulse = 0.6F + 0.4F * MathUtil.sinF(aura.seconds * 3.0F);
            // At angle π/2 the arc formula gives x = 0 and z = −0.315 × radius scale, so this
            // fixed point (0, 0.5, −0.345) lies just outside the middle of the arc, level with the
            // center gem.
            matrix.addSquareSprite(RenderMode.GLOW, this.glowStarTexture, 0.0F, 0.5F, -0.345F, 0.04F * pulse, MathUtil.withAlpha(-1, 0.7F * pulse * aura.glow));
        }

    }

    private void renderCowboy(MatrixStack matrix, AuraState aura) {
        int felt = aura.apply(this.primaryColor);
        int leather = aura.apply(this.secondaryColor);
        matrix.setMaterial(Material.MATTE);
        matrix.setDefaultColor(felt);
        // This shape widens the brim by up to 12% where |cos| is 1 and lifts it by 0.11 × |cos|³.
        // At angle 0 that is radius × 1.12 and offset 0.11; at π/2, radius × 1 and offset 0; at
        // π/4 the lift is about 0.11 × 0.354 ≈ 0.039. A new instance is created on each call.
        MatrixStack.Shape rippled = new MatrixStack.Shape() {
            @Override
            public final float radius(float angle) {
                return HeadwearLayer.headShape.radius(angle) * (1.0F + 0.12F * Math.abs(MathUtil.cosF(angle)));
            }

            @Override
            public final float offset(float angle) {
                float frontness = Math.abs(MathUtil.cosF(angle));
                return 0.11F * frontness * frontness * frontness;
            }
        };
        // The flange runs from the axis at 0.545 out to 0.5, turns at the 0.505 lip and returns to
        // 0.325 at 0.555, where the crown profile starts.
        float[] flangeProfile = new float[]{0.0F, 0.545F, 0.5F, 0.53F, 0.505F, 0.545F, 0.325F, 0.555F};
        matrix.strokePathRing(RenderMode.SOLID, this.clothTexture, flangeProfile, null, matrix.segmentsFor(40), 0.0F, 6.2831855F, false, rippled);
        // The crown climbs to 0.78, reaches 0.86 at radii 0.236 and 0.126, then drops to 0.8 on
        // the axis, leaving a dent in the top.
        float[] height = new float[]{0.325F, 0.555F, 0.315F, 0.78F, 0.23625F, 0.86F, 0.126F, 0.86F, 0.0F, 0.8F};
        matrix.strokePathRing(RenderMode.SOLID, this.clothTexture, height, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, true, headShape);
        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(leather);
        // The band spans 0.565 to 0.62 at radius about 0.33, just outside the crown wall, which is
        // between 0.315 and 0.325 there.
        float[] thong = new float[]{0.335F, 0.565F, 0.327F, 0.62F};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, thong, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, true, headShape);
        matrix.setMaterial(Material.MATTE);
    }

    private void renderVisor(MatrixStack matrix, AuraState aura) {
        int glass = MathUtil.withAlpha(aura.apply(this.primaryColor), 0.6F);
        int frame = -14934492;
        int scan = aura.apply(this.secondaryColor);
        // The arc spans π/2 ± 1.15 rad, 2.3 rad in all, centered on π/2.
        float startAngle = 0.4207964F;
        float endAngle = 2.7207963F;
        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(frame);
        // The frame runs from y 0.24 to 0.42 and bulges to radius 0.327; the lens at 0.323 fills y
        // 0.26 to 0.4 inside it.
        float[] frameProfile = new float[]{0.315F, 0.24F, 0.327F, 0.26F, 0.327F, 0.4F, 0.315F, 0.42F};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, frameProfile, null, matrix.segmentsFor(20), startAngle, endAngle, false, headShape);
        matrix.setDefaultColor(glass);
        float[] lens = new float[]{0.32299998F, 0.26F, 0.32299998F, 0.4F};
        matrix.strokePathRing(RenderMode.TRANSLUCENT, this.whiteTexture, lens, null, matrix.segmentsFor(20), startAngle, endAngle, true, headShape);
        // fract repeats the sweep: the line climbs from 0.27 to 0.39, then jumps back, once every
        // 1 / 0.7 ≈ 1.43 seconds. With its ±0.004 thickness it stays inside the lens
        // span of 0.26 to 0.4.
        float scanY = MathUtil.lerp(MathUtil.fract(aura.seconds * 0.7F), 0.27F, 0.39F);
        matrix.setDefaultColor(MathUtil.withAlpha(scan, 0.9F));
        // The scan line sits at radius 0.327, outside the 0.323 lens, and the glow band at 0.329
        // is 0.04 tall, five times the line's 0.008.
        float[] scanLine = new float[]{0.327F, scanY - 0.004F, 0.327F, scanY + 0.004F};
        matrix.strokePathRing(RenderMode.UNLIT_TRANSLUCENT, this.whiteTexture, scanLine, null, matrix.segmentsFor(20), startAngle, endAngle, true, headShape);
        if (aura.glow > 0.0F) {
            float[] wide = new float[]{0.329F, scanY - 0.02F, 0.329F, scanY + 0.02F};
            matrix.setDefaultColor(MathUtil.withAlpha(scan, 0.35F * aura.glow));
            matrix.strokePathRing(RenderMode.GLOW, this.whiteTexture, wide, null, matrix.segmentsFor(20), startAngle, endAngle, true, headShape);
        }

        matrix.setDefaultColor(frame);

        for(int side = -1; side <= 1; side += 2) {
            matrix.push();
            // Side boxes sit at x ±0.325 and y 0.33, the middle of the 0.26–0.4 lens span. Each
            // light is offset side × 0.022, just beyond the box's 0.02 half-width. The default
            // color returns to frame after each light so that the next box is frame-colored.
            matrix.translate((float)side * 0.325F, 0.33F, -0.02F);
            matrix.addBox(RenderMode.SOLID, this.whiteTexture, -0.02F, -0.05F, -0.05F, 0.02F, 0.05F, 0.05F);
            matrix.setDefaultColor(scan);
            matrix.addHemisphere(RenderMode.UNLIT, this.whiteTexture, (float)side * 0.022F, 0.0F, 0.0F, 0.012F, 3, 6);
            matrix.setDefaultColor(frame);
            matrix.pop();
        }

        matrix.setMaterial(Material.MATTE);
    }

    private void renderFlowers(MatrixStack matrix, AuraState aura) {
        int stem = -12682706;
        int[] blossomColors = new int[]{-28744, -1, -10134, -4744193};
        matrix.setDefaultColor(stem);
        // The stem ring is a torus of radius 0.325, a plain circle that headShape does not bend.
        matrix.addTorus(RenderMode.SOLID, this.whiteTexture, 0.325F, 0.012F, matrix.segmentsFor(32), 5);
        // Quality picks 12 flowers, or 7.
        int flowerCount = matrix.isHighQuality() ? 12 : 7;

        for(int i = 0; i < flowerCount; ++i) {
            float angle = (float)i * 6.2831855F / (float)flowerCount;
            float radialScale = headShape.radius(angle);
            matrix.push();
            matrix.rotateY(angle);
            matrix.translate(0.315F * radialScale + 0.02F, 0.46F, 0.0F);
            matrix.rotateZ(-0.9F);
            // Four colors cycle by i % 4; with 7 flowers the order is 0, 1, 2, 3, 0, 1, 2. Each is
            // passed through aura.apply.
            int blossom = aura.apply(blossomColors[i % blossomColors.length]);
            // Size is 0.04 plus 0.012 times a hash of the index, which has no time input, so each
            // blossom keeps its size from frame to frame.
            float size = 0.04F + 0.012F * MathUtil.hash2D(3, i);
            matrix.addParallelogram(RenderMode.SOLID, this.flowerTexture, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -size, size, 0.0F, 0.0F, blossom, blossom);
            matrix.pop();
            matrix.push();
            // Leaves are offset by π / flowerCount, half a step, so with 7 flowers each leaf sits
            // about 0.449 rad past its blossom, between it and the next.
            matrix.rotateY(angle + 3.1415927F / (float)flowerCount);
            matrix.translate(0.315F * radialScale + 0.005F, 0.45F, 0.0F);
            matrix.rotateX(0.4F);
            matrix.rotateZ(0.5F);
            matrix.addParallelogram(RenderMode.SOLID, this.leafTexture, 0.0F, 0.04F, 0.0F, 0.0F, 0.0F, -0.02F, 0.0F, 0.04F, 0.0F, MathUtil.darken(stem, 0.2F), stem);
            matrix.pop();
        }

    }

    /**
     * Grows both arrays to segments + 1 when needed; copyOf fills new slots with null, which
     * getCachedCurve reports as a miss. For example, a first call with 16 makes arrays of length
     * 17 with only index 16 set, and a later call with 8 fits without copying. points and widths
     * go in at the same index, so a non-null points entry has its widths.
     */
    private void cacheCurve(int segments, float[] points, float[] widths) {
        if (segments >= this.cachedCurves.length) {
            this.cachedCurves = Arrays.copyOf(this.cachedCurves, segments + 1);
            this.cachedWidths = Arrays.copyOf(this.cachedWidths, segments + 1);
        }

        this.cachedCurves[segments] = points;
        this.cachedWidths[segments] = widths;
    }

    /**
     * Returns null both for a count past the end and for a slot never filled.
     */
    private float[] getCachedCurve(int segments) {
        return segments < this.cachedCurves.length ? this.cachedCurves[segments] : null;
    }

    private void renderTophat(MatrixStack matrix, AuraState aura) {
        int felt = aura.apply(this.primaryColor);
        int bandColor = aura.apply(this.secondaryColor);
        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(felt);
        // The brim runs from the axis at 0.415 out to 0.48, turns at the 0.485 lip and returns to
        // 0.32 at 0.43, where the crown profile begins. The crown narrows slightly to 0.315 at
        // 0.92, then closes to the axis at 0.94.
        float[] brim = new float[]{0.0F, 0.415F, 0.48F, 0.41F, 0.485F, 0.425F, 0.32F, 0.43F};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, brim, null, matrix.segmentsFor(36), 0.0F, 6.2831855F, false, headShape);
        float[] crown = new float[]{0.32F, 0.43F, 0.315F, 0.92F, 0.18900001F, 0.935F, 0.0F, 0.94F};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, crown, null, matrix.segmentsFor(36), 0.0F, 6.2831855F, false, headShape);
        matrix.setDefaultColor(bandColor);
        // The band at radius 0.327 covers y 0.44 to 0.54, just outside the crown wall.
        float[] band = new float[]{0.327F, 0.44F, 0.327F, 0.54F};
        matrix.strokePathRing(RenderMode.SOLID, this.clothTexture, band, null, matrix.segmentsFor(36), 0.0F, 6.2831855F, true, headShape);
        matrix.setMaterial(Material.MATTE);
    }

    private void renderWizard(MatrixStack matrix, AuraState aura, boolean witch) {
        int silk = aura.apply(this.primaryColor);
        int charm = aura.apply(this.secondaryColor);
        float speed = aura.seconds;
        matrix.setMaterial(Material.GLOSS);
        matrix.setDefaultColor(silk);
        // For the witch the brim gains three lobes: radius × (1 + 0.06 sin 3a), so at a = π/6 it
        // is × 1.06, and the height waves by ±0.02 with a phase shift of 1 rad. The wizard uses
        // plain headShape.
        MatrixStack.Shape shape = witch ? new MatrixStack.Shape() {
            @Override
            public final float radius(float angle) {
                return HeadwearLayer.headShape.radius(angle) * (1.0F + 0.06F * MathUtil.sinF(angle * 3.0F));
            }

            @Override
            public final float offset(float angle) {
                return 0.02F * MathUtil.sinF(angle * 3.0F + 1.0F);
            }
        } : headShape;
        float[] wideBrim = new float[]{0.0F, 0.545F, 0.58F, 0.53F, 0.585F, 0.545F, 0.325F, 0.555F};
        matrix.strokePathRing(RenderMode.SOLID, this.clothTexture, wideBrim, null, matrix.segmentsFor(36), 0.0F, 6.2831855F, false, shape);
        // lean is half the sway plus a ±0.03 idle sine at 1.2 rad/s, and droop is 0.4 × bounce.
        // With both at 0, the tail end is at (0.3, 1.14, 0.4), bent over from the 1.16 peak.
        float lean = aura.tween.sway * 0.5F + MathUtil.sinF(speed * 1.2F) * 0.03F;
        float droop = aura.tween.bounce * 0.4F;
        float[] tail = new float[]{0.0F, 0.55F, 0.0F, 0.0F, 0.8F, 0.0F, droop * 0.3F, 1.02F, 0.06F + lean * 0.2F, 0.12F + droop, 1.16F, 0.22F + lean, 0.3F + droop * 1.4F, 1.14F, 0.4F + lean * 1.6F};
        this.evalCurve(tail, this.hairVerts);
        // hairVerts receives 12 points, paired with the 12 taperWidths that fall to 0 at the tip.
        matrix.strokeTube(RenderMode.SOLID, this.clothTexture, this.hairVerts, taperWidths, null, matrix.segmentsFor(18), false);
        matrix.setDefaultColor(charm);
        float[] band = new float[]{0.335F, 0.56F, 0.32F, 0.64F};
        matrix.strokePathRing(RenderMode.SOLID, this.whiteTexture, band, null, matrix.segmentsFor(32), 0.0F, 6.2831855F, true, headShape);
        matrix.setMaterial(Material.METAL);
        matrix.setDefaultColor(witch ? -1523110 : -1523110);
        matrix.push();
        // The buckle box is centered at y 0.6, the middle of the 0.56–0.64 band, at z −0.35, just
        // outside the band radius.
        matrix.translate(0.0F, 0.6F, -0.35F);
        matrix.addBox(RenderMode.SOLID, this.whiteTexture, -0.045F, -0.04F, -0.008F, 0.045F, 0.04F, 0.008F);
        matrix.pop();
        matrix.setMaterial(Material.MATTE);
        if (!witch) {
            for(int i = 0; i < 7; ++i) {
                // Star positions come from hashes of the index, so they hold still; only the
                // twinkle changes. The center comes from samplePolyline on the same tail controls
                // that evalCurve used, so it lies on the tube axis.
                float along = 0.15F + 0.7F * MathUtil.hash2D(5, i);
                MathUtil.samplePolyline(tail, along, this.scratchPoint);
                float rotation = MathUtil.hash2D(5, i + 20) * 6.2831855F;
                // The same expression that fills taperWidths, evaluated at along, plus 0.006 to
                // lift the star off the surface. For along 0.5: 0.325 × 0.5^1.15 ≈ 0.325 × 0.451 ≈
                // 0.146, plus 0.006 gives 0.152.
                float coneRadius = 0.325F * (float)Math.pow((double)(1.0F - along), 1.15) + 0.006F;
                float x = this.scratchPoint[0] + MathUtil.cosF(rotation) * coneRadius;
                float z = this.scratchPoint[2] - MathUtil.sinF(rotation) * coneRadius;
                // twinkle runs from 0.4 to 1.0 and sets the star alpha; the glow sprite uses 0.35
                // × twinkle × glow.
                float twinkle = 0.7F + 0.3F * MathUtil.sinF(speed * 2.5F + (float)i);
                matrix.addSprite(RenderMode.UNLIT_TRANSLUCENT, this.star5Texture, x, this.scratchPoint[1], z, 0.03F, 0.03F, i, MathUtil.withAlpha(-7558, twinkle));
                if (aura.glow > 0.0F) {
                    matrix.addSquareSprite(RenderMode.GLOW, this.glowSoftTexture, x, this.scratchPoint[1], z, 0.05F, MathUtil.withAlpha(-7558, 0.35F * twinkle * aura.glow));
                }
            }
        }

    }

    private void renderHaloCrown(MatrixStack matrix, AuraState aura) {
        int gold = aura.apply(this.primaryColor);
        int glow = aura.apply(this.secondaryColor);
        matrix.push();
        // The halo bobs ±0.015 around height 0.62 and turns 0.35 rad per second. The
        // inner push/pop keeps this motion out of the outer transform.
        matrix.translate(0.0F, 0.62F + MathUtil.sinF(aura.seconds * 1.4F) * 0.015F, 0.0F);
        matrix.rotateY(aura.seconds * 0.35F);
        matrix.setMaterial(Material.METAL);
        matrix.setDefaultColor(gold);
        // The ring has radius 0.2, and the spikes below stand on it.
        matrix.addTorus(RenderMode.SOLID, this.whiteTexture, 0.2F, 0.014F, matrix.segmentsFor(28), 7);

        // Six spikes at 60° steps. Each is two back-to-back triangles 0.016 apart, 0.08 wide at
        // the base and 0.14 tall, with tips 30% lighter than the gold.
        for(int i = 0; i < 6; ++i) {
            float angle = (float)i * 6.2831855F / 6.0F;
            matrix.push();
            matrix.rotateY(angle);
            matrix.translate(0.2F, 0.0F, 0.0F);
            matrix.addTriangle(RenderMode.SOLID, this.whiteTexture, 0.008F, 0.0F, 0.04F, 0.008F, 0.0F, -0.04F, 0.008F, 0.14F, 0.0F, gold, gold, MathUtil.lightenColor(gold, 0.3F));
            matrix.addTriangle(RenderMode.SOLID, this.whiteTexture, -0.008F, 0.0F, -0.04F, -0.008F, 0.0F, 0.04F, -0.008F, 0.14F, 0.0F, gold, gold, MathUtil.lightenColor(gold, 0.3F));
            matrix.pop();
        }

        matrix.setMaterial(Material.MATTE);
        // Two GLOW tori on the same 0.2 circle: a 0.035-thick one at alpha 0.3 × glow and a
        // 0.07-thick one at 0.12 × glow, which together give a soft falloff.
        if (aura.glow > 0.0F) {
            matrix.setDefaultColor(MathUtil.withAlpha(glow, 0.3F * aura.glow));
            matrix.addTorus(RenderMode.GLOW, this.whiteTexture, 0.2F, 0.035F, matrix.segmentsFor(24), 6);
            matrix.setDefaultColor(MathUtil.withAlpha(glow, 0.12F * aura.glow));
            matrix.addTorus(RenderMode.GLOW, this.whiteTexture, 0.2F, 0.07F, matrix.segmentsFor(20), 5);
        }

        matrix.pop();
    }

    /**
     * build switches on the ordinal, so this declaration order must match its case numbers.
     */
    public enum Kind {
        CROWN_GOLD,
        CROWN_ROYAL,
        CROWN_DARK,
        CROWN_ICE,
        HORNS,
        ANTLERS,
        EARS_CAT,
        EARS_FOX,
        EARS_BUNNY,
        TOPHAT,
        WIZARD,
        WITCH,
        TIARA,
        LAUREL,
        FLOWERS,
        HEADPHONES,
        SANTA,
        VISOR,
        COWBOY,
        HALO_CROWN
    }
}
