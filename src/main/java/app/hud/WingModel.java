/*
 * Builds a pair of membrane wings into a MatrixStack each frame, driven by pose values from the
 * animation state. build sets the body offset and overall scale, then calls renderWing once as is
 * and once under a mirrored X axis. renderWing works out a shoulder, elbow and wrist from the fold
 * amount, and fills bandVertices with five finger rings fanning out from the wrist. It then
 * strokes bones and claws, stitches membrane quads between neighbouring rings, and adds a root
 * panel from the last ring down to the body. All the per-quad arrays are instance fields reused
 * for every quad, so each quad is written, its normal computed, its uvs and colours filled and
 * then loaded in that order, and animState must be set by build before any drawing helper runs.
 */
package app.hud;

import hud.MathUtil;

/**
 * Membrane wing cosmetic: a jointed arm bone, four finger bones with claws
 * and a membrane stretched between the fingers and down to the body.
 */
public final class WingModel extends Cosmetic {

    /**
     * Points along each finger ring number SEGMENT_COUNT + 1 = 8; the index math below writes 8
     * and 7 directly, so those literals move together with this value.
     */
    private static final int SEGMENT_COUNT = 7;
    /**
     * Number of gaps between the five finger rings (0..4); also the number of sub-strips each
     * membrane gap is cut into.
     */
    private static final int BAND_COUNT = 4;
    private static final int BONE_COUNT = 4;

    /**
     * bone, membrane, membraneEdge, claw and veinGlow are ARGB colours; veinStrength drives both
     * the glow pass and the locked flag, size multiplies the whole model, scales picks the
     * membrane texture, and hint becomes the description.
     */
    public record Style(int bone, int membrane, int membraneEdge, int claw, int veinGlow, float veinStrength,
            float size, boolean scales, String hint) {
    }

    private final Style style;
    private final Sprite veinTexture = CosmeticSprites.getSprite("membrane_veins");
    private final Sprite boneTexture = CosmeticSprites.getWhiteSprite();
    /**
     * Chosen once in the constructor from style.scales, so a Style's texture cannot change after
     * construction.
     */
    private final Sprite membraneTexture;
    // Finger rings 0..BAND_COUNT, each holding SEGMENT_COUNT + 1 points from the wrist to the fingertip.
    private final float[] bandVertices = new float[(SEGMENT_COUNT + 1) * (BAND_COUNT + 1) * 3];
    private final float[] bonePositions = new float[BONE_COUNT * 3];
    private final float[] boneRadii = new float[BONE_COUNT];
    private final float[] quadVertices = new float[12];
    private final float[] normals = new float[12];
    private final float[] uvs = new float[8];
    private final int[] vertexColors = new int[4];
    private final float[] scratch = new float[3];
    private AuraState animState;

    public WingModel(String id, String name, Style style) {
        super(id, name, CosmeticSlot.WINGS, AnchorPoint.BODY);
        this.style = style;
        this.membraneTexture = CosmeticSprites.getSprite(style.scales ? "scales" : "membrane");
        // Only styles with a positive veinStrength are locked; of the four presets, that excludes
        // batWings alone, whose strength is 0.
        this.locked = style.veinStrength > 0f;
        this.description = style.hint;
    }

    /**
     * Widest preset: size 1.25, scaled texture, faint vein glow of 0.25.
     */
    public static WingModel dragonWings() {
        return new WingModel(
            "wings_dragon",
            "Драконьи крылья",
            new Style(
                0xFF1E3A2C,
                0xFF2F8A4A,
                0xFF163B26,
                0xFFE8E0C8,
                0xFF7CFFB0,
                0.25f,
                1.25f,
                true,
                "Самые широкие перепончатые крылья: чешуя, светлые когти и зелёный отсвет вен."
            )
        );
    }

    /**
     * Compact preset at size 0.95 with veinStrength 0, so it starts unlocked and drawMembrane
     * never adds its glow layer.
     */
    public static WingModel batWings() {
        return new WingModel(
            "wings_bat",
            "Крылья летучей мыши",
            new Style(
                0xFF1A1A22,
                0xFF2E2A3A,
                0xFF16141C,
                0xFF3A3540,
                0xFF8A6BFF,
                0f,
                0.95f,
                false,
                "Компактные тёмные крылья без свечения: складываются плотно, в полёте раскрываются веером."
            )
        );
    }

    /**
     * Strongest-pulsing demon preset: veinStrength 0.9 at size 1.1 with the smooth membrane
     * texture.
     */
    public static WingModel demonWings() {
        return new WingModel(
            "wings_demon",
            "Крылья демона",
            new Style(
                0xFF2A1416,
                0xFF6E1420,
                0xFF2C0A10,
                0xFF1A1516,
                0xFFFF5A2A,
                0.9f,
                1.1f,
                false,
                "Костяные пальцы, багровая перепонка и пульсирующие огненные вены."
            )
        );
    }

    /**
     * Full veinStrength 1.0, so with animState.glow at 1 the vein alpha reaches the 1.0 clamp.
     */
    public static WingModel stormWings() {
        return new WingModel(
             "wings_storm",
             "Грозовые крылья",
             new Style(
                 0xFF20262E,
                 0xFF3A4A66,
                 0xFF1C2430,
                 0xFFCFE6FF,
                 0xFF7FD8FF,
                 1.0f,
                 1.15f,
                 false,
                 "Сине-стальная перепонка, по которой бегут электрические вены."
            )
        );
    }

    @Override
    public int getPrimaryColor() {
        return style.membrane;
    }

    @Override
    public float getScale() {
        return 0.8f;
    }

    @Override
    public void build(MatrixStack m, AuraState state) {
        // Stored so renderWing and the membrane helpers, which take no state parameter, can read
        // seconds, seed, glow and the colour transforms.
        this.animState = state;
        PlayerPoseAnimator pose = state.tween.pose;
        m.push();

        // Moves the wing root down and back from the body anchor before the whole pair is rolled
        // with the arms.
        m.translate(0, -0.16f, 0.15f);
        m.rotateZ(pose.armRoll * 0.6f);

        // Scale follows state.size, so the wings shrink to a point at size 0.
        float s = style.size * state.size;
        // For example dragon wings at state.size 0.8 give 1.25 * 0.8 = 1.0.
        m.scaleUniform(s);

        // side only changes the noise seed for the fingertips, so the two wings flutter out of
        // step; the geometry itself is mirrored by mirrorX.
        renderWing(m, pose, 1);
        // The extra push/pop keeps the mirror from leaking into the outer pop that undoes the
        // translate, roll and scale.
        m.push();
        m.mirrorX();
        renderWing(m, pose, -1);
        m.pop();
        m.pop();
    }

    private void renderWing(MatrixStack m, PlayerPoseAnimator pose, int side) {
        // spread runs 0 when folded to 1 when fully open, eased by smoothstep; gravity, from
        // armCurl, pulls the outer fingers downward.
        float spread = MathUtil.smoothstep(MathUtil.clamp01(pose.bodyBob));
        float lift = pose.bodyDrop;
        float gravity = MathUtil.clamp01(pose.armCurl);

        m.push();
        m.translate(0.10f, 0f, 0f);
        // Folded wings yaw back by 0.45, open ones by only 0.08; arm swing adds on top.
        m.rotateY(-MathUtil.lerp(spread, 0.45f, 0.08f) - pose.armSwing * 0.9f);
        m.rotateZ(lift * MathUtil.lerp(spread, 0.30f, 1.0f) + pose.armLift * 0.5f);
        m.rotateX(gravity * (-0.35f));

        // Two directions blended by spread and scaled by the bone lengths below: 0.42 from
        // shoulder to elbow, then 0.48 from elbow to wrist.
        float[] rootDir = WingCosmetic.interpolateUnit(spread, 0.25f, 0.90f, 0.35f, 0.55f, 0.80f, 0.12f);
        float[] wristDir = WingCosmetic.interpolateUnit(spread, 0.30f, -0.55f, 0.78f, 0.92f, 0.36f, 0.12f);
        float boneA = 0.42f;
        float boneB = 0.48f;

        float elbowX = rootDir[0] * boneA;
        float elbowY = rootDir[1] * boneA;
        float elbowZ = rootDir[2] * boneA;
        float wristX = elbowX + wristDir[0] * boneB;
        float wristY = elbowY + wristDir[1] * boneB;
        float wristZ = elbowZ + wristDir[2] * boneB;

        // The colour transform runs before darkening, so bones always end up 35 percent darker
        // than the transformed style colour.
        int bone = animState.apply(style.bone);
        bone = MathUtil.darken(bone, 0.35f);

        m.setMaterial(Material.GLOSS);

        bonePositions[0] = 0;
        bonePositions[1] = 0;
        bonePositions[2] = 0;
        bonePositions[3] = elbowX;
        bonePositions[4] = elbowY;
        bonePositions[5] = elbowZ;
        bonePositions[6] = wristX;
        bonePositions[7] = wristY;
        bonePositions[8] = wristZ;
        boneRadii[0] = 0.05f;
        boneRadii[1] = 0.045f;
        boneRadii[2] = 0.04f;

        // Three-point tube tapering from 0.052 at the shoulder to 0.040 at the wrist; the
        // hemispheres after it round off the elbow and wrist joints.
        float[] shoulderBone = {0, 0, 0, elbowX, elbowY, elbowZ, wristX, wristY, wristZ};
        float[] shoulderRadii = {0.052f, 0.046f, 0.040f};
        m.setDefaultColor(bone);
        m.strokeTube(RenderMode.SOLID, boneTexture, shoulderBone, shoulderRadii, null, m.segmentsFor(SEGMENT_COUNT), true);
        m.addHemisphere(RenderMode.SOLID, boneTexture, elbowX, elbowY, elbowZ, 0.052f, 4, m.segmentsFor(SEGMENT_COUNT));
        m.addHemisphere(RenderMode.SOLID, boneTexture, wristX, wristY, wristZ, 0.050f, 4, m.segmentsFor(SEGMENT_COUNT));

        MathUtil.lerp(spread, 0.0f, 1.0f);
        float time = animState.seconds;
        float sway = pose.armSway;

        // Five rings: 0..3 are real fingers with bones and claws, ring 4 is the lower membrane
        // edge.
        for (int finger = 0; finger <= BAND_COUNT; finger++) {
            float ringT = finger / (float) BAND_COUNT;
            // When folded, foldStage stays at most 0.12, so every finger points almost like ring
            // 0; when open, rings fan all the way to the gravity-dependent direction.
            float foldStage = ringT * MathUtil.lerp(spread, 0.12f, 1.0f);
            // Worked case with spread 1 and gravity 0: ring 0 points along (0.9, -0.25, 0.3), ring
            // 4 along (0.15, -0.95, 0.25), each normalised next.
            float ux = MathUtil.lerp(foldStage, 0.9f, MathUtil.lerp(gravity, 0.15f, 0.05f));
            float uy = MathUtil.lerp(foldStage, -0.25f - (1.0f - spread) * 0.6f, MathUtil.lerp(gravity, -0.95f, -0.20f));
            float uz = MathUtil.lerp(foldStage, 0.3f, MathUtil.lerp(gravity, 0.25f, 0.95f));
            float ulen = MathUtil.sqrtF(ux * ux + uy * uy + uz * uz);
            float nx = ux / ulen;
            float ny = uy / ulen;
            float nz = uz / ulen;

            // Rings 0..3 shorten linearly, 0.98, 0.915, 0.85, 0.785; ring 4 always ends up 0.50
            // after the override below.
            float fingerLength = finger == BAND_COUNT ? 0.55f : MathUtil.lerp(ringT, 0.98f, 0.72f);
            if (finger == BAND_COUNT) {
                fingerLength = 0.50f;
            }

            // Noise moves only the tip's X, with an amplitude of 0.02 plus up to 0.08 more as the
            // arms sway; the seed mixes ring and side.
            float tipNoise = MathUtil.layeredWave(time * 2.2f + finger, animState.seed + finger + side * 3) * (0.02f + sway * 0.08f);

            // The mid point bulges 0.02 upward on ring 0 and not at all on ring 4; when open, tips
            // drop by up to 0.06 and move 0.05 in Z.
            float midX = wristX + nx * fingerLength * 0.5f;
            float midY = wristY + ny * fingerLength * 0.5f + 0.02f * (1.0f - ringT);
            float midZ = wristZ + nz * fingerLength * 0.5f;
            float tipX = wristX + nx * fingerLength + tipNoise;
            float tipY = wristY + ny * fingerLength - 0.06f * ringT * spread;
            float tipZ = wristZ + nz * fingerLength + 0.05f * spread;

            // Eight points per ring: j 0..3 run from wrist toward the mid point, j 4..7 from the
            // mid point to the tip.
            for (int j = 0; j <= SEGMENT_COUNT; j++) {
                float t = j / (float) SEGMENT_COUNT;
                MathUtil.bezier(wristX, wristX, midX, tipX, Math.min(1.0f, t * 2.0f));
                float px;
                float py;
                float pz;
                // Because t = j/7, point 3 sits at t*2 of about 0.857 of the way to mid, and point
                // 4 starts the outer half at about 0.143.
                if (t < 0.5f) {
                    px = MathUtil.lerp(t * 2.0f, wristX, midX) + (midX - wristX) * 0.0f;
                    py = MathUtil.lerp(t * 2.0f, wristY, midY);
                    pz = MathUtil.lerp(t * 2.0f, wristZ, midZ);
                } else {
                    float outer = (t - 0.5f) * 2.0f;
                    px = MathUtil.lerp(outer, midX, tipX);
                    // The outer half sags by outer squared times 0.04, so the last point lies 0.04
                    // below the computed tip.
                    py = MathUtil.lerp(outer, midY, tipY) - outer * outer * 0.04f;
                    pz = MathUtil.lerp(outer, midZ, tipZ);
                }
                // Ring stride is 8 points of 3 floats, for example ring 2, point 5 starts at float
                // (16 + 5) * 3 = 63.
                int idx = (finger * 8 + j) * 3;
                bandVertices[idx] = px;
                bandVertices[idx + 1] = py;
                bandVertices[idx + 2] = pz;
            }

            // Only rings 0..3 get bones and claws. Ring 4 is the edge that drawRootPanel joins to the
            // body.
            if (finger < BAND_COUNT) {
                // Bone control points are ring points 0, 3 and 7: the wrist, near the middle, and
                // the end point.
                int base = finger * 8 * 3;
                int mid = (finger * 8 + 3) * 3;
                int tip = (finger * 8 + 7) * 3;
                float[] fingerBone = {
                    bandVertices[base], bandVertices[base + 1], bandVertices[base + 2],
                    bandVertices[mid], bandVertices[mid + 1], bandVertices[mid + 2],
                    bandVertices[tip], bandVertices[tip + 1], bandVertices[tip + 2],
                };
                float[] fingerRadii = {0.03f, 0.022f, 0.012f};
                m.setDefaultColor(bone);
                m.strokeTube(RenderMode.SOLID, boneTexture, fingerBone, fingerRadii, null, m.segmentsFor(6), false);
                m.setDefaultColor(animState.applyIf(style.claw, false));
                // The claw starts at the finger's end point and points along the finger direction
                // tilted 0.25 further down in Y.
                m.addRay(RenderMode.SOLID, boneTexture,
                    bandVertices[tip], bandVertices[tip + 1], bandVertices[tip + 2],
                    nx, ny - 0.25f, nz,
                    0.11f, 0.018f, 5);
            }
        }

        // One extra claw at the wrist, pointing up and outward, independent of the finger loop.
        m.setDefaultColor(animState.applyIf(style.claw, false));
        m.addRay(RenderMode.SOLID, boneTexture,
            wristX, wristY + 0.02f, wristZ,
            0.40f, 0.90f, -0.35f,
            0.12f, 0.020f, 5);

        // Bones and claws use gloss; everything after this is the matte membrane.
        m.setMaterial(Material.MATTE);

        int membrane = animState.apply(style.membrane);
        int membraneEdge = animState.apply(style.membraneEdge);
        // Membrane sag is 0.10 when folded and 0.035 when open, so closed wings hang looser.
        float depth = MathUtil.lerp(spread, 0.10f, 0.035f);

        // Four strips, between rings 0-1, 1-2, 2-3 and 3-4.
        for (int i = 0; i < BAND_COUNT; i++) {
            drawMembrane(m, i, i + 1, depth, membrane, membraneEdge, spread);
        }

        // Must run after the finger loop, because it reads ring 4 from bandVertices.
        drawRootPanel(m, depth, membrane, membraneEdge, spread, elbowX, elbowY, elbowZ, wristX, wristY, wristZ);
        m.pop();
    }

    private void drawMembrane(MatrixStack m,
                              int innerRing,
                              int outerRing,
                              float depth,
                              int membraneColor,
                              int membraneEdgeColor,
                              float spread) {

        // Glow alpha is veinStrength scaled by animState.glow and clamped to 0..1. Styles with
        // veinStrength 0 never get a glow pass.
        float veinGlow = style.veinStrength * animState.glow;
        int veinBase = animState.apply(style.veinGlow);
        int veinColor = MathUtil.withAlpha(veinBase, MathUtil.clamp01(veinGlow));

        // Each strip is a grid of SEGMENT_COUNT steps along the fingers by BAND_COUNT steps across
        // the gap, 28 quads in all.
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            float u0 = i / (float) SEGMENT_COUNT;
            float u1 = (i + 1) / (float) SEGMENT_COUNT;

            for (int j = 0; j < BAND_COUNT; j++) {
                float v0 = j / (float) BAND_COUNT;
                float v1 = (j + 1) / (float) BAND_COUNT;

                // Vertex order (i, v0), (i+1, v0), (i+1, v1), (i, v1) matches the uv and colour
                // order below and fixes the normal's direction.
                writeBandVertex(innerRing, outerRing, i, v0, depth, 0);
                writeBandVertex(innerRing, outerRing, i + 1, v0, depth, 3);
                writeBandVertex(innerRing, outerRing, i + 1, v1, depth, 6);
                writeBandVertex(innerRing, outerRing, i, v1, depth, 9);

                computeNormal();
                float[] q = quadVertices;
                float[] n = normals;

                int iuv = 0;
                uvs[iuv++] = membraneTexture.lerpU(u0);
                uvs[iuv++] = membraneTexture.lerpV(1f - v0);
                uvs[iuv++] = membraneTexture.lerpU(u1);
                uvs[iuv++] = membraneTexture.lerpV(1f - v0);
                uvs[iuv++] = membraneTexture.lerpU(u1);
                uvs[iuv++] = membraneTexture.lerpV(1f - v1);
                uvs[iuv++] = membraneTexture.lerpU(u0);
                uvs[iuv++] = membraneTexture.lerpV(1f - v1);

                // Colour shifts toward the edge colour along the finger, reaching 60 percent of
                // the way at the tip (u = 1).
                int c00 = MathUtil.lerpColor(membraneColor, membraneEdgeColor, u0 * 0.6f);
                int c10 = MathUtil.lerpColor(membraneColor, membraneEdgeColor, u1 * 0.6f);
                vertexColors[0] = c00;
                vertexColors[1] = c10;
                vertexColors[2] = c10;
                vertexColors[3] = c00;

                m.loadQuad(RenderMode.SOLID, q, n, uvs, vertexColors);

                // The glow pass needs both a visible amount and high-quality rendering; low
                // quality draws only the solid layer.
                if (veinGlow > 0.02f && m.isHighQuality()) {
                    iuv = 0;
                    uvs[iuv++] = veinTexture.lerpU(u0);
                    uvs[iuv++] = veinTexture.lerpV(1f - v0);
                    uvs[iuv++] = veinTexture.lerpU(u1);
                    uvs[iuv++] = veinTexture.lerpV(1f - v0);
                    uvs[iuv++] = veinTexture.lerpU(u1);
                    uvs[iuv++] = veinTexture.lerpV(1f - v1);
                    uvs[iuv++] = veinTexture.lerpU(u0);
                    uvs[iuv++] = veinTexture.lerpV(1f - v1);

                    // shimmer swings between 0.4 and 1.0 over time and along the finger, scaling
                    // the clamped vein alpha.
                    float shimmer = 0.7f + 0.3f * MathUtil.sinF(animState.seconds * 2.5f + u0 * 3.0f);
                    int actualVein = MathUtil.withAlpha(veinColor, (ColorUtils.alpha(veinColor) / 255f) * shimmer);
                    vertexColors[0] = actualVein;
                    vertexColors[1] = actualVein;
                    vertexColors[2] = actualVein;
                    vertexColors[3] = actualVein;

                    // Lift the glow layer slightly off the membrane to avoid z-fighting.
                    for (int k = 0; k < 4; k++) {
                        // This edits quadVertices in place; it is harmless only because the next
                        // quad rewrites all four vertices before use.
                        q[k * 3]     += n[k * 3]     * 0.003f;
                        q[k * 3 + 1] += n[k * 3 + 1] * 0.003f;
                        q[k * 3 + 2] += n[k * 3 + 2] * 0.003f;
                    }
                    m.loadQuad(RenderMode.GLOW, q, n, uvs, vertexColors);
                }
            }
        }
    }

    private void writeBandVertex(int innerRing, int outerRing, int segment, float v, float sag, int offset) {
        final int innerIndex = (innerRing * 8 + segment) * 3;
        final int outerIndex = (outerRing * 8 + segment) * 3;
        // bend is zero on both rings (v = 0 and 1) and peaks halfway across; it grows toward the
        // tip, from 0.25 * sag at segment 0 to 1.25 * sag at segment 7, e.g. sag 0.035 at v 0.5
        // and segment 7 gives 0.04375.
        final float bend = MathUtil.sinF(v * 3.1415927f) * sag * (0.25f + segment / 7f);

        quadVertices[offset    ] = MathUtil.lerp(v, bandVertices[innerIndex], bandVertices[outerIndex]);
        // Sag pulls the surface down in Y and pushes it 0.4 times as far in Z.
        quadVertices[offset + 1] = MathUtil.lerp(v, bandVertices[innerIndex + 1], bandVertices[outerIndex + 1]) - bend;
        quadVertices[offset + 2] = MathUtil.lerp(v, bandVertices[innerIndex + 2], bandVertices[outerIndex + 2]) + bend * 0.4f;
    }

    private void writeRootPanelVertex(int rootRing, int edgeRing, float p, float sag,
                                     float wristSplay, int offset) {
        // edgeRing here is the point index on rootRing, 0..7, not a ring number.
        final int triIndex = (rootRing * 8 + edgeRing) * 3;
        final float edgeT = edgeRing / 7f;
        // wristSplay is the spread value, so open wings pull the panel's far end lower.
        final float rootPull = MathUtil.lerp(wristSplay, 0.35f, 0.62f);

        // p = 0 sits on the ring-4 point and p = 1 on a body line near the origin; for the tip
        // (edgeT 1) of a fully open wing that target has y = -0.05 - 0.62 = -0.67.
        final float curx = MathUtil.lerp(p, bandVertices[triIndex], -0.02f);
        final float cury = MathUtil.lerp(p, bandVertices[triIndex + 1], -0.05f - edgeT * rootPull);
        final float curz = MathUtil.lerp(p, bandVertices[triIndex + 2], 0.02f);

        // Same arching shape as the membrane but 1.4 times deeper, and growing from 0.3 to 1.3
        // times along the edge.
        final float bend = MathUtil.sinF(p * 3.1415927f) * sag * 1.4f * (0.3f + edgeT);
        quadVertices[offset    ] = curx;
        quadVertices[offset + 1] = cury - bend;
        quadVertices[offset + 2] = curz + bend * 0.30f;
    }

    /**
     * Flat normal from the cross product of edges 0→1 and 0→3, copied to all four vertices of the
     * current quad.
     */
    private void computeNormal() {
        final float ax = quadVertices[3] - quadVertices[0];
        final float ay = quadVertices[4] - quadVertices[1];
        final float az = quadVertices[5] - quadVertices[2];

        final float bx = quadVertices[9] - quadVertices[0];
        final float by = quadVertices[10] - quadVertices[1];
        final float bz = quadVertices[11] - quadVertices[2];

        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;

        float nl = MathUtil.sqrtF(nx * nx + ny * ny + nz * nz);
        // A collapsed quad, such as two coinciding rings, has no usable cross product, so +Z is
        // used instead of dividing by zero.
        if (nl < 1e-9f) {
            nx = 0;
            ny = 0;
            nz = 1;
            nl = 1;
        }

        nx /= nl;
        ny /= nl;
        nz /= nl;

        for (int k = 0; k < 4; k++) {
            normals[k * 3]     = nx;
            normals[k * 3 + 1] = ny;
            normals[k * 3 + 2] = nz;
        }
    }

    /**
     * Draws the panel from ring 4 down to the body for every style; style.scales only picks the
     * membrane texture.
     */
    private void drawRootPanel(MatrixStack m, float sag, int main, int edge, float wristSplay,
                             float elbowX, float elbowY, float elbowZ,
                             float wristX, float wristY, float wristZ) {
        // Same 7 by 4 grid as drawMembrane, with p running from ring 4 toward the body; colour
        // reaches only 50 percent edge at the far end, and no glow layer is added.
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            float u0 = i / (float) SEGMENT_COUNT;
            float u1 = (i + 1) / (float) SEGMENT_COUNT;

            for (int band = 0; band < BAND_COUNT; band++) {
                float v0 = band / (float) BAND_COUNT;
                float v1 = (band + 1) / (float) BAND_COUNT;

                writeRootPanelVertex(4, i,     v0, sag, wristSplay, 0);
                writeRootPanelVertex(4, i + 1, v0, sag, wristSplay, 3);
                writeRootPanelVertex(4, i + 1, v1, sag, wristSplay, 6);
                writeRootPanelVertex(4, i,     v1, sag, wristSplay, 9);

                computeNormal();

                int idx = 0;
                uvs[idx++] = membraneTexture.lerpU(u0);
                uvs[idx++] = membraneTexture.lerpV(1f - v0);
                uvs[idx++] = membraneTexture.lerpU(u1);
                uvs[idx++] = membraneTexture.lerpV(1f - v0);
                uvs[idx++] = membraneTexture.lerpU(u1);
                uvs[idx++] = membraneTexture.lerpV(1f - v1);
                uvs[idx++] = membraneTexture.lerpU(u0);
                uvs[idx++] = membraneTexture.lerpV(1f - v1);

                int cA = MathUtil.lerpColor(main, edge, u0 * 0.5f);
                int cB = MathUtil.lerpColor(main, edge, u1 * 0.5f);
                vertexColors[0] = cA;
                vertexColors[1] = cB;
                vertexColors[2] = cB;
                vertexColors[3] = cA;

                m.loadQuad(RenderMode.SOLID, quadVertices, normals, uvs, vertexColors);
            }
        }
    }
}
