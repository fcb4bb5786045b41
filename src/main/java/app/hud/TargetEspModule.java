package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws one of several animated effects around the entity under the crosshair, fading in and out
 * with fadeAnimation.
 */
public final class TargetEspModule extends Module implements TickHandler, KeyListener {
    private static final String ringModeName = "Кольцо";
    private static final String doubleRingModeName = "Двойное кольцо";
    private static final String lightningModeName = "Молния";
    private static final String particleModeName = "Пламя";
    private static final String ghostModeName = "Призрачный след";
    private static final String glyphModeName = "Глифы";
    private static final String shieldModeName = "Щит";
    private static final String starModeName = "Созвездие";
    private static final String crystalsModeName = "Кристаллы";
    private static final String gyroscopeModeName = "Гироскоп";
    private static final String healthRingModeName = "Кольцо здоровья";
    private static final String projectorModeName = "Проектор";
    private static final String radarModeName = "Радар";
    private static final String scannerModeName = "Сканер";
    private static final String grabModeName = "Захват";
    private static final String cellModeName = "Клетка";
    private static final String[] modeNames;
    private static final int tintColor = -12966;
    private static final int hurtColor = -65536;
    private static final double trailArc = 1.9477874452256718;
    private static final class_2960[] targetTextures;
    private static final class_2960 glowTexture;
    private static final class_2960 ghostCoreTexture;
    private static final double[] cosTable;
    private static final double[] sinTable;
    private final SelectorWidget modeSetting;
    private final FloatSetting speedSetting;
    private final BooleanSetting themeSetting;
    private final ColorSetting effectColorSetting;
    private final Animation fadeAnimation;
    private class_1309 target;
    private class_1309 lastTarget;
    private float scale;
    private double spinAngle;
    private float rotationAngle;
    private final List<Crystal> crystals;
    private class_1297 lockedEntity;
    private float frameDelta;
    private long lastFrameNanos;
    private Color cachedColor;
    private long lastColorTime;
    /**
     * Reused per quad to avoid allocating a matrix per vertex group. Every caller overwrites it
     * with set(...) before use, so it holds no state between draws.
     */
    private final Matrix4f matrixScratch;

    /**
     * One small octahedron at a fixed offset from the entity, with a fixed tilt and its own spin
     * angle that persists between frames.
     */
    private static final class Crystal {
        private final class_243 position;
        private final class_243 rotation;
        private float angle;

        public Crystal(class_243 position, class_243 rotation) {
            this.angle = 0.0F;
            this.position = position;
            this.rotation = rotation;
        }

        /**
         * speed is degrees added per call. The spin is added to the first rotation only; the other
         * two tilts stay fixed. Push and pop keep each crystal's transform from leaking into the
         * next.
         */
        public final void render(class_4587 matrixStack, float alpha, int color, float speed) {
            this.angle = (this.angle + speed) % 360.0F;
            matrixStack.method_22903();
            matrixStack.method_22904(this.position.field_1352, this.position.field_1351, this.position.field_1350);
            matrixStack.method_22907(class_7833.field_40716.rotationDegrees((float)this.rotation.field_1351 + this.angle));
            matrixStack.method_22907(class_7833.field_40714.rotationDegrees((float)this.rotation.field_1352));
            matrixStack.method_22907(class_7833.field_40718.rotationDegrees((float)this.rotation.field_1350));
            TargetEspModule.beginRenderState();
            TargetEspModule.drawOctahedron(matrixStack, 0.15F, color, alpha);
            TargetEspModule.endRenderState();
            matrixStack.method_22909();
        }
    }

    private void renderStar(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        OrbitRingRenderer.renderOrbitRing(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), entity.method_5628(), DebugShapeRenderer.shouldRenderFull());
    }

    private void renderCrystals(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        // The crystal layout is rebuilt only when the list is empty or a different entity is
        // drawn; otherwise each crystal keeps its spin angle.
        if (this.crystals.isEmpty() || entity != this.lockedEntity) {
            this.populateCrystals();
            this.lockedEntity = entity;
        }

        class_4587 matrixStack = e.getMatrixStack();
        class_4184 camera = client.field_1773.method_19418();
        class_243 pos = this.interpolatePosition(entity, e);
        // The whole cluster turns 30 degrees per second at speed 1; below, each crystal spins on
        // its own axis at 60 degrees per second.
        this.rotationAngle = (this.rotationAngle + 30.0F * this.speedSetting.getValue() * this.frameDelta) % 360.0F;
        matrixStack.method_22903();
        matrixStack.method_22904(pos.field_1352 - camera.method_71156().field_1352, pos.field_1351 - camera.method_71156().field_1351, pos.field_1350 - camera.method_71156().field_1350);
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(this.rotationAngle));
        int color = this.getColorForProgress(h);
        float speed = 60.0F * this.speedSetting.getValue() * this.frameDelta;

        for (Crystal crystal : this.crystals) {
            crystal.render(matrixStack, alpha, color, speed);
        }

        matrixStack.method_22909();
    }

    private void renderHealthRing(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        HealthRingRenderer.render(e.getMatrixStack(), client.field_1773.method_19418(), entity, pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue());
    }

    private void renderProjector(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        EffectRenderer.renderEffect(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), DebugShapeRenderer.shouldRenderFull());
    }

    private void renderRadar(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        RadarRenderer.render(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), DebugShapeRenderer.shouldRenderFull());
    }

    private void renderCell(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        AuraRenderer.render(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), DebugShapeRenderer.shouldRenderFull());
    }

    private void renderScanner(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        PulseRingRenderer.renderPulse(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue());
    }

    private void renderGrab(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        OrbRenderer.render(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), DebugShapeRenderer.shouldRenderFull());
    }

    private void renderGyroscope(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        OrbitTrailRenderer.renderTrail(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), DebugShapeRenderer.shouldRenderFull());
    }

    private void renderShield(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        WaveRenderer.renderWave(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue());
    }

    private void renderLightning(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_243 pos = this.interpolatePosition(entity, e);
        ArcEffectRenderer.renderArc(e.getMatrixStack(), client.field_1773.method_19418(), pos, entity.method_17681(), entity.method_17682(), this.getColorForProgress(h), alpha, h, this.scale, this.speedSetting.getValue(), entity.method_5628(), DebugShapeRenderer.shouldRenderFull());
    }

    private static void beginRenderState() {
    }

    private static void endRenderState() {
    }

    private void renderDoubleRing(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_4587 matrixStack = e.getMatrixStack();
        class_4184 camera = client.field_1773.method_19418();
        class_243 pos = this.interpolatePosition(entity, e);
        this.spinAngle += 2.1 * this.speedSetting.getValue() * this.frameDelta;
        float ringRadius = entity.method_17681() * 0.9F;
        float ringHeight = entity.method_17682();
        matrixStack.method_22903();
        matrixStack.method_22904(pos.field_1352 - camera.method_71156().field_1352, pos.field_1351 - camera.method_71156().field_1351, pos.field_1350 - camera.method_71156().field_1350);
        beginRenderState();
        this.drawHelix(matrixStack, camera, ringRadius, ringHeight, this.spinAngle, alpha, h);
        endRenderState();
        matrixStack.method_22909();
    }

    private void drawHelix(class_4587 matrixStack, class_4184 camera, float ringRadius, float ringHeight, double spinAngle, float alpha, float h) {
        // |sin| makes the ring bounce between the feet (0) and the full height. Its period is pi
        // radians, about 1.5 s at speed 1 since spinAngle grows 2.1 rad/s.
        double yOffset = Math.abs(Math.sin(spinAngle)) * ringHeight;
        // The secondary position lags 0.4 radians behind, so the small quads form a short tail
        // between the two heights.
        double secondaryYOffset = Math.abs(Math.sin(spinAngle - 0.4)) * ringHeight;
        float primarySize = 0.12F;
        float secondarySize = 0.08F;
        int primarySegments = this.scaleSegments(90);
        int secondarySegments = 12;
        int baseColor = this.getColorForProgress(h);
        class_1921 renderLayer = RenderTypes.getTexturedType(glowTexture, false);
        class_4588 consumer = VertexBuffers.getBuffer(renderLayer);
        // Camera yaw then pitch is applied to every quad so the flat quads face the viewer.
        Quaternionf rotation = class_7833.field_40716.rotationDegrees(-camera.method_19330());
        rotation.mul(class_7833.field_40714.rotationDegrees(camera.method_19329()));
        int primaryColor = withAlpha(baseColor, alpha * 0.9F);
        // Index 0 is never filled or read; slots 1..12 fade with distance from the main quad. Slot
        // 1 gets 12/13 of 0.6 of alpha, slot 12 gets 1/13.
        int[] secondaryColors = new int[secondarySegments + 1];

        int i;
        for(i = 1; i <= secondarySegments; ++i) {
            float factor = 1.0F - (float)i / (float)(secondarySegments + 1);
            secondaryColors[i] = withAlpha(baseColor, alpha * factor * 0.6F);
        }

        Matrix4f poseMatrix = matrixStack.method_23760().method_23761();

        for(i = 0; i < primarySegments; ++i) {
            double angle = 6.283185307179586 * i / primarySegments;
            float x = (float)(Math.cos(angle) * ringRadius);
            float z = (float)(Math.sin(angle) * ringRadius);
            // matrixScratch is shared by every quad; each use starts with set(poseMatrix) so
            // translations do not pile up from one quad to the next.
            Matrix4f dynamicMatrix = this.matrixScratch.set(poseMatrix).translate(x, (float)yOffset, z).rotate(rotation);
            drawQuadFlat(consumer, dynamicMatrix, primarySize, primaryColor);

            for(int j = 1; j <= secondarySegments; ++j) {
                float lerp = (float)j / (float)(secondarySegments + 1);
                float y = (float)(yOffset + (secondaryYOffset - yOffset) * lerp);
                dynamicMatrix = this.matrixScratch.set(poseMatrix).translate(x, y, z).rotate(rotation);
                drawQuadFlat(consumer, dynamicMatrix, secondarySize, secondaryColors[j]);
            }
        }

        VertexBuffers.finish(renderLayer);
    }

    /**
     * Each step adds a top and a bottom vertex to a strip. The top is drawn at 40% of the alpha of
     * the bottom, and the colour blends from startColor to endColor around the ring.
     */
    private void drawGradientRing(class_4587 matrixStack, float radius, float height, double easing, double offsetY, int startColor, int endColor, float alpha) {
        Matrix4f matrix = matrixStack.method_23760().method_23761();
        class_1921 renderLayer = RenderTypes.getStripType(false);
        class_4588 consumer = VertexBuffers.getBuffer(renderLayer);
        int segments = this.scaleSegments(180);
        // The top edge sits offsetY above the bottom edge. A negative offsetY puts it below.
        float topY = (float)(height * easing + offsetY);
        float bottomY = (float)(height * easing);

        for(int i = 0; i <= segments; ++i) {
            // Map the segment onto the 181-entry lookup tables (2 degrees per entry).
            int index = segments == 180 ? i : Math.round(i * 180.0F / segments);
            float x = (float)(cosTable[index] * radius);
            float z = (float)(sinTable[index] * radius);
            int color = blendColor(startColor, endColor, (float)i / segments);
            int topColor = withAlpha(color, alpha * 0.4F);
            int bottomColor = withAlpha(color, alpha);
            consumer.method_22918(matrix, x, topY, z).method_39415(topColor);
            consumer.method_22918(matrix, x, bottomY, z).method_39415(bottomColor);
        }

        VertexBuffers.finish(renderLayer);
    }

    private void renderPulse(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_4587 matrixStack = e.getMatrixStack();
        class_4184 camera = client.field_1773.method_19418();
        class_243 pos = this.interpolatePosition(entity, e);
        float height = entity.method_17682();
        // At speed 1 one full cycle lasts 2500 ms; at speed 3 it is 833.3 ms, truncated to 833 by
        // the long cast below.
        double duration = 2500.0 / this.speedSetting.getValue();
        double time = System.currentTimeMillis() % (long)duration;
        // The cycle is split in two halves. In the first, progress falls from 1 to 0; in the
        // second, it rises from 0 to 1 and the vertical offset is mirrored.
        boolean reverse = time > duration / 2.0;
        double progress = time / (duration / 2.0);
        if (reverse) {
            --progress;
        } else {
            progress = 1.0 - progress;
        }

        // An ease-out curve: progress 0.5 gives 1 - 0.25 = 0.75.
        double easing = 1.0 - (1.0 - progress) * (1.0 - progress);
        // The offset peaks when easing is 0.5, at height / 1.5 * 0.5 (a 1.8 tall entity gives
        // 0.6), and returns to 0 at both ends.
        double offsetY = height / 1.5 * (easing > 0.5 ? 1.0 - easing : easing) * (reverse ? -1 : 1);
        matrixStack.method_22903();
        matrixStack.method_22904(pos.field_1352 - camera.method_71156().field_1352, pos.field_1351 - camera.method_71156().field_1351, pos.field_1350 - camera.method_71156().field_1350);
        int baseColor = blendColor(this.getThemeColor().getRGB(), hurtColor, Math.min(h * 1.5F, 1.0F));
        int altColor = ColorUtils.brighten(baseColor);
        this.drawGradientRing(matrixStack, entity.method_17681(), height, easing, offsetY, baseColor, altColor, alpha);
        endRenderState();
        matrixStack.method_22909();
    }

    private void renderParticles(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_4587 matrixStack = e.getMatrixStack();
        class_4184 camera = client.field_1773.method_19418();
        class_243 pos = this.interpolatePosition(entity, e);
        // The clock wraps every 100 s before being scaled by speed.
        float time = (System.currentTimeMillis() % 100000L) / 1000.0F * this.speedSetting.getValue();
        float height = entity.method_17682() * 1.2F;
        float radius = entity.method_17681() * 0.55F;
        matrixStack.method_22903();
        matrixStack.method_22904(pos.field_1352 - camera.method_71156().field_1352, pos.field_1351 - camera.method_71156().field_1351, pos.field_1350 - camera.method_71156().field_1350);
        beginRenderState();
        class_1921 renderLayer = RenderTypes.getTexturedType(glowTexture, false);
        class_4588 consumer = VertexBuffers.getBuffer(renderLayer);
        int startColor = this.getColorForProgress(h);
        int endColor = tintColor;
        int steps = 64;
        Quaternionf rotA = class_7833.field_40716.rotationDegrees(-camera.method_19330());
        Quaternionf rotB = class_7833.field_40714.rotationDegrees(camera.method_19329());
        Matrix4f poseMatrix = matrixStack.method_23760().method_23761();

        for(int i = 0; i < steps; ++i) {
            float index = i;
            float progress = index / steps;
            // A fixed angular step per particle spreads them around the entity instead of stacking
            // them.
            float angle = index * 2.399963F;
            // Each of the 64 particles is offset by i/64 in phase. Its height fraction rises with
            // time and wraps back to 0 at the feet.
            float currentProgress = (time * 0.55F + progress) % 1.0F;
            float shrinkRadius = radius * (1.0F - currentProgress * 0.55F);
            float theta = angle + time * 0.9F;
            float px = (float)Math.cos(theta) * shrinkRadius + (float)Math.sin(time * 2.4F + index) * 0.04F;
            float py = height * currentProgress;
            float pz = (float)Math.sin(theta) * shrinkRadius + (float)Math.cos(time * 2.1F + index) * 0.04F;
            float size = 0.11F * (1.0F - currentProgress * 0.6F);
            // Going up, a particle shrinks to 40% size and 45% radius, blends toward tintColor and
            // fades to 15% of alpha.
            int color = ColorUtils.scaleAlpha(blendColor(startColor, endColor, currentProgress), alpha * (1.0 - currentProgress * 0.85));
            Matrix4f dynamicMatrix = this.matrixScratch.set(poseMatrix).translate(px, py, pz).rotate(rotA).rotate(rotB);
            drawQuadFlat(consumer, dynamicMatrix, size, color);
        }

        VertexBuffers.finish(renderLayer);
        endRenderState();
        matrixStack.method_22909();
    }

    private void renderRunes(RenderContextEvent e, class_1309 entity, float alpha, float h) {
        class_4587 matrixStack = e.getMatrixStack();
        class_4184 camera = client.field_1773.method_19418();
        class_243 pos = this.interpolatePosition(entity, e);
        float bodyHeight = entity.method_17682();
        // A floor of 0.72 keeps the glyphs visible on thin entities.
        float baseSize = Math.max(0.72F, entity.method_17681() * 1.22F);
        double time = System.currentTimeMillis() / 1000.0;
        int color = blendColor(this.getThemeColor().getRGB(), hurtColor, Math.min(h * 1.5F, 1.0F));
        matrixStack.method_22903();
        matrixStack.method_22904(pos.field_1352 - camera.method_71156().field_1352, pos.field_1351 - camera.method_71156().field_1351, pos.field_1350 - camera.method_71156().field_1350);

        for(int i = 0; i < targetTextures.length; ++i) {
            // The pulse swings between 0.52 and 1.0, phased 2.1 radians apart per layer.
            float pulse = 0.76F + 0.24F * (float)Math.sin(time * 2.8 + i * 2.1);
            float offsetY = bodyHeight * (0.24F + i * 0.25F) + (float)Math.sin(time * 2.0 + i) * 0.1F;
            float size = baseSize * (1.0F + i * 0.18F) * pulse;
            int alphaColor = ColorUtils.scaleAlpha(color, (double)(alpha * (0.82F - i * 0.14F)));
            // Each texture needs its own render layer, so each layer is finished inside the loop
            // before the next begins.
            class_1921 renderLayer = RenderTypes.getTexturedType(targetTextures[i], false);
            class_4588 consumer = VertexBuffers.getBuffer(renderLayer);
            matrixStack.method_22903();
            matrixStack.method_22904(0.0, offsetY, 0.0);
            // Layers alternate direction, at 72 and -94 degrees per second, and start 120 degrees
            // apart. Each sits higher (0.24, 0.49, 0.74 of body height), larger (+18% per layer)
            // and fainter (0.82, 0.68, 0.54 of alpha).
            double direction = i % 2 == 0 ? 72.0 : -94.0;
            matrixStack.method_22907(class_7833.field_40716.rotationDegrees((float)((time * direction + i * 120.0) % 360.0)));
            drawQuad(consumer, matrixStack, size, alphaColor);
            matrixStack.method_22909();
            VertexBuffers.finish(renderLayer);
        }

        matrixStack.method_22909();
    }

    /**
     * Moves from the theme colour toward hurtColor as progress rises, reaching it at 2/3 progress.
     * Progress 0.4 gives a 0.6 blend.
     */
    private int getColorForProgress(float progress) {
        return blendColor(this.getThemeColor().getRGB(), hurtColor, Math.min(progress * 1.5F, 1.0F));
    }

    /**
     * Eight triangles (24 vertices): a square of side size at height 0, one apex at +size and one
     * at -size. Apexes get 60% of alpha and square corners 30%.
     */
    private static void drawOctahedron(class_4587 matrixStack, float size, int color, float alpha) {
        float half = size * 0.5F;
        Matrix4f matrix = matrixStack.method_23760().method_23761();
        int colorTop = ColorUtils.scaleAlpha(color, alpha * 0.6);
        int colorSide = ColorUtils.scaleAlpha(color, alpha * 0.3);
        class_1921 layer = RenderTypes.getTrianglesType(false);
        class_4588 consumer = VertexBuffers.getBuffer(layer);
        consumer.method_22918(matrix, 0.0F, size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, -half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, -half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, -half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, -half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, -size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, -half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, -size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, -size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, -half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, half, 0.0F, half).method_39415(colorSide);
        consumer.method_22918(matrix, 0.0F, -size, 0.0F).method_39415(colorTop);
        consumer.method_22918(matrix, -half, 0.0F, -half).method_39415(colorSide);
        consumer.method_22918(matrix, -half, 0.0F, half).method_39415(colorSide);
        VertexBuffers.finish(layer);
    }

    /**
     * A quad in the matrix's local XY plane with full 0..1 UVs; callers rotate it toward the
     * camera. color is unpacked as ARGB.
     */
    private static void drawQuadFlat(class_4588 consumer, Matrix4f matrix, float size, int color) {
        float r = (color >> 16 & 255) / 255.0F;
        float g = (color >> 8 & 255) / 255.0F;
        float b = (color & 255) / 255.0F;
        float a = (color >> 24 & 255) / 255.0F;
        consumer.method_22918(matrix, -size, -size, 0.0F).method_22913(0.0F, 0.0F).method_22915(r, g, b, a);
        consumer.method_22918(matrix, -size, size, 0.0F).method_22913(0.0F, 1.0F).method_22915(r, g, b, a);
        consumer.method_22918(matrix, size, size, 0.0F).method_22913(1.0F, 1.0F).method_22915(r, g, b, a);
        consumer.method_22918(matrix, size, -size, 0.0F).method_22913(1.0F, 0.0F).method_22915(r, g, b, a);
    }

    /**
     * Unlike drawQuadFlat, this quad lies in the horizontal XZ plane of the current stack entry.
     */
    private static void drawQuad(class_4588 consumer, class_4587 entry, float size, int color) {
        Matrix4f matrix = entry.method_23760().method_23761();
        float r = (color >> 16 & 255) / 255.0F;
        float g = (color >> 8 & 255) / 255.0F;
        float b = (color & 255) / 255.0F;
        float a = (color >> 24 & 255) / 255.0F;
        consumer.method_22918(matrix, -size, 0.0F, -size).method_22913(0.0F, 0.0F).method_22915(r, g, b, a);
        consumer.method_22918(matrix, -size, 0.0F, size).method_22913(0.0F, 1.0F).method_22915(r, g, b, a);
        consumer.method_22918(matrix, size, 0.0F, size).method_22913(1.0F, 1.0F).method_22915(r, g, b, a);
        consumer.method_22918(matrix, size, 0.0F, -size).method_22913(1.0F, 0.0F).method_22915(r, g, b, a);
    }

    /**
     * Draws count trails spaced evenly around a circle (3 trails are 2.09 radians apart).
     * Positions are made camera-relative here, so the caller must not also translate the matrix
     * stack.
     */
    private void drawRing(class_4588 consumer, class_4587 matrixStack, Quaternionf rotationA, class_243 basePos, class_243 cameraPos, double time, float radius, float baseHeight, int count, int segments, int color, float alpha, float sizeScale) {
        // At least two segments, so the (safeSegments - 1) divisor below is never zero.
        int safeSegments = Math.max(2, segments);
        Matrix4f matrix = matrixStack.method_23760().method_23761();

        for(int s = 0; s < count; ++s) {
            double orbitAngle = time + s * (6.283185307179586 / count);

            for(int i = 0; i < safeSegments; ++i) {
                float progress = (float)i / (float)(safeSegments - 1);
                // Progress 0 is the head of the trail, progress 1 is
                // the tail, trailing this many radians behind the head.
                double trailOffset = progress * trailArc;
                double currentAngle = orbitAngle - trailOffset;
                double wobble = Math.sin(currentAngle * 1.5) * 0.42;
                float px = (float)(basePos.field_1352 + Math.cos(currentAngle) * radius - cameraPos.field_1352);
                float py = (float)(basePos.field_1351 + baseHeight + wobble - cameraPos.field_1351);
                float pz = (float)(basePos.field_1350 + Math.sin(currentAngle) * radius - cameraPos.field_1350);
                float fade = (1.0F - progress) * (1.0F - progress);
                float size = (0.09F + 0.13F * (1.0F - progress)) * sizeScale;
                int segmentColor = ColorUtils.scaleAlpha(color, (double)(alpha * (0.12F + 0.88F * fade)));
                // Quads whose alpha rounds to zero are skipped and add no vertices.
                if (segmentColor >>> 24 != 0) {
                    Matrix4f dynamicMatrix = this.matrixScratch.set(matrix).translate(px, py, pz).rotate(rotationA);
                    drawQuadFlat(consumer, dynamicMatrix, size, segmentColor);
                }
            }
        }

    }

    /**
     * Fourteen fixed offsets around and above the feet. Replaces any existing crystals, so spin
     * angles restart from 0.
     */
    private void populateCrystals() {
        this.crystals.clear();
        this.crystals.add(new Crystal(new class_243(0.0, 0.85, 0.8), new class_243(-49.0, 0.0, 40.0)));
        this.crystals.add(new Crystal(new class_243(0.2, 0.85, -0.675), new class_243(35.0, 0.0, -30.0)));
        this.crystals.add(new Crystal(new class_243(0.6, 1.35, 0.6), new class_243(-30.0, 0.0, 35.0)));
        this.crystals.add(new Crystal(new class_243(-0.74, 1.05, 0.4), new class_243(-25.0, 0.0, -30.0)));
        this.crystals.add(new Crystal(new class_243(0.74, 0.95, -0.4), new class_243(0.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(-0.475, 0.85, -0.375), new class_243(30.0, 0.0, -25.0)));
        this.crystals.add(new Crystal(new class_243(0.0, 1.35, -0.6), new class_243(45.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(0.85, 0.7, 0.1), new class_243(-30.0, 0.0, 30.0)));
        this.crystals.add(new Crystal(new class_243(-0.7, 1.35, -0.3), new class_243(0.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(-0.3, 1.35, 0.55), new class_243(0.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(-0.5, 0.7, 0.7), new class_243(0.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(0.5, 0.7, 0.7), new class_243(0.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(-0.7, 0.75, 0.0), new class_243(0.0, 0.0, 0.0)));
        this.crystals.add(new Crystal(new class_243(-0.2, 0.65, -0.7), new class_243(0.0, 0.0, 0.0)));
    }

    /**
     * Maps the counter in field_6235 to 0..1, smoothed by partial ticks: a counter of 10 with
     * partial 0.5 gives 0.95. Zero or less gives 0.
     */
    private float getHurtProgress(class_1309 entity, RenderContextEvent e) {
        if (entity.field_6235 <= 0) {
            return 0.0F;
        } else {
            float partialTicks = e.getTickCounter().method_60637(false);
            return class_3532.method_15363((entity.field_6235 - partialTicks) / 10.0F, 0.0F, 1.0F);
        }
    }

    /**
     * Linear blend between the previous and current tick positions: halfway (0.5) from y 64 to y
     * 65 gives 64.5.
     */
    private class_243 interpolatePosition(class_1297 entity, RenderContextEvent e) {
        float tickDelta = e.getTickCounter().method_60637(false);
        double x = entity.field_6038 + (entity.method_23317() - entity.field_6038) * tickDelta;
        double y = entity.field_5971 + (entity.method_23318() - entity.field_5971) * tickDelta;
        double z = entity.field_5989 + (entity.method_23321() - entity.field_5989) * tickDelta;
        return new class_243(x, y, z);
    }

    /**
     * Per-channel linear blend with progress clamped to 0..1; results truncate. Blending 0 to 255
     * at 0.5 gives 127.
     */
    private static int blendColor(int startColor, int endColor, float progress) {
        progress = class_3532.method_15363(progress, 0.0F, 1.0F);
        int startA = startColor >> 24 & 255;
        int startR = startColor >> 16 & 255;
        int startG = startColor >> 8 & 255;
        int startB = startColor & 255;
        int endA = endColor >> 24 & 255;
        int endR = endColor >> 16 & 255;
        int endG = endColor >> 8 & 255;
        int endB = endColor & 255;
        int a = (int)(startA + (endA - startA) * progress);
        int r = (int)(startR + (endR - startR) * progress);
        int g = (int)(startG + (endG - startG) * progress);
        int b = (int)(startB + (endB - startB) * progress);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Scales detail with distance fade but never below 4: 90 at scale 0.5 gives 45, and any scale
     * under about 0.05 gives 4.
     */
    private int scaleSegments(int segments) {
        return Math.max(4, Math.round(segments * this.scale));
    }

    @Override
    public final void onTick(RenderContextEvent e) {
        long currentNanos = System.nanoTime();
        // Frame time in seconds, clamped to 0..0.1 so a stall cannot make the spins jump; the
        // first frame has no previous timestamp and advances nothing. A 16.7 ms frame gives
        // 0.0167, a 500 ms hitch gives 0.1.
        this.frameDelta = this.lastFrameNanos == 0L ? 0.0F : class_3532.method_15363((currentNanos - this.lastFrameNanos) / 1.0E9F, 0.0F, 0.1F);
        this.lastFrameNanos = currentNanos;
        class_1309 current = this.getTargetEntity();
        this.target = current;
        if (current != null) {
            // lastTarget keeps the previous entity when the crosshair target drops, so the drawing
            // below can use it while alpha is still above zero.
            this.lastTarget = current;
        }

        this.fadeAnimation.setDirection(this.target != null ? Direction.FORWARDS : Direction.BACKWARDS);
        float alpha = (float)this.fadeAnimation.getValue();
        if (this.lastTarget != null && alpha > 0.0F && DebugShapeRenderer.getInstance().isEntityVisible(this.lastTarget)) {
            float h = this.getHurtProgress(this.lastTarget, e);
            // scale must be set before dispatch, since scaleSegments and the renderers read it
            // this frame.
            this.scale = DebugShapeRenderer.getInstance().getDistanceFade(this.lastTarget);
            // Only the listed mode names reach this switch, because the mode setting routes every
            // value through resolveMode. "Кольцо" has no case of its own and is drawn by the
            // default branch.
            switch (resolveMode(this.modeSetting.getValue())) {
                case "Двойное кольцо":
                    this.renderDoubleRing(e, this.lastTarget, alpha, h);
                    break;
                case "Молния":
                    this.renderLightning(e, this.lastTarget, alpha, h);
                    break;
                case "Щит":
                    this.renderShield(e, this.lastTarget, alpha, h);
                    break;
                case "Пламя":
                    this.renderParticles(e, this.lastTarget, alpha, h);
                    break;
                case "Созвездие":
                    this.renderStar(e, this.lastTarget, alpha, h);
                    break;
                case "Гироскоп":
                    this.renderGyroscope(e, this.lastTarget, alpha, h);
                    break;
                case "Кристаллы":
                    this.renderCrystals(e, this.lastTarget, alpha, h);
                    break;
                case "Сканер":
                    this.renderScanner(e, this.lastTarget, alpha, h);
                    break;
                case "Радар":
                    this.renderRadar(e, this.lastTarget, alpha, h);
                    break;
                case "Кольцо здоровья":
                    this.renderHealthRing(e, this.lastTarget, alpha, h);
                    break;
                case "Захват":
                    this.renderGrab(e, this.lastTarget, alpha, h);
                    break;
                case "Призрачный след":
                    this.renderGhostTrail(e, this.lastTarget, alpha, h);
                    break;
                case "Проектор":
                    this.renderProjector(e, this.lastTarget, alpha, h);
                    break;
                case "Глифы":
                    this.renderRunes(e, this.lastTarget, alpha, h);
                    break;
                case "Клетка":
                    this.renderCell(e, this.lastTarget, alpha, h);
                    break;
                default:
                    this.renderPulse(e, this.lastTarget, alpha, h);
            }
        }

        // Once the animation has run fully backwards (no current target and alpha at zero), the
        // remembered target, the crystals and the health ring state are reset after this frame's
        // drawing. The next target therefore starts fresh crystals.
        if (this.fadeAnimation.getDirection() == Direction.BACKWARDS && alpha <= 0.0F) {
            this.target = null;
            this.lastTarget = null;
            this.crystals.clear();
            HealthRingRenderer.resetState();
        }

    }

    /**
     * Only a living crosshair entity that is not the player counts. An invisible entity with no
     * armour stacks is treated as no target.
     */
    private class_1309 getTargetEntity() {
        if (client.field_1692 instanceof class_1309 target) {
            if (target != client.field_1724) {
                if (target.method_5767() && !ArmorUtils.getArmorStacks(target).iterator().hasNext()) {
                    return null;
                }

                return target;
            }
        }

        return null;
    }

    /**
     * Multiplies the colour's own alpha and never raises it: base 255 at 0.5 gives 127, and
     * factors above 1 are capped at the base.
     */
    private static int withAlpha(int color, double alpha) {
        int baseAlpha = color >>> 24 & 255;
        double finalAlpha = alpha * baseAlpha;
        if (finalAlpha > baseAlpha) {
            finalAlpha = baseAlpha;
        }

        return color & 16777215 | (int)finalAlpha << 24;
    }

    private void renderGhostTrail(RenderContextEvent event, class_1309 entity, float alpha, float hurtProgress) {
        class_4587 matrices = event.getMatrixStack();
        class_4184 camera = client.field_1773.method_19418();
        class_243 position = this.interpolatePosition(entity, event);
        class_243 cameraPos = camera.method_71156();
        // Phase in radians grows by one radian every 900 ms at speed 1, so each trail circles once
        // about every 5.65 s.
        double phase = System.currentTimeMillis() / 900.0 * this.speedSetting.getValue();
        // The radius eases in as the effect fades in: at alpha 0 it is width + 0.25, at alpha 1
        // exactly the entity width.
        float radius = entity.method_17681() + 0.25F - 0.25F * alpha;
        float height = entity.method_17682() / 2.0F;
        int count = 3;
        int segments = this.scaleSegments(22);
        Quaternionf rotationA = class_7833.field_40716.rotationDegrees(-camera.method_19330());
        rotationA.mul(class_7833.field_40714.rotationDegrees(camera.method_19329()));
        int color = this.getColorForProgress(hurtProgress);
        beginRenderState();
        class_1921 renderLayer = RenderTypes.getTexturedType(ghostCoreTexture, false);
        class_4588 consumer = VertexBuffers.getBuffer(renderLayer);
        this.drawRing(consumer, matrices, rotationA, position, cameraPos, phase, radius, height, count, segments, color, alpha, 1.0F);
        VertexBuffers.finish(renderLayer);
        endRenderState();
    }

    public TargetEspModule() {
        super(new ModuleInfo("TargetESP", ModuleCategory.RENDER, "Кольцо, кристаллы, призрачный след, пламя, глифы, радар, кольцо здоровья, проектор, клетка, сканер, захват, гироскоп, созвездие, щит и молния на выбранной цели."));
        // setValue is overridden so any stored or loaded name is normalised before the setting
        // keeps it.
        this.modeSetting = new SelectorWidget() {
            @Override
            public final void setValue(String value) {
                super.setValue(TargetEspModule.resolveMode(value));
            }
        }.withDisplayName("Режим").setValueChained("Кольцо").setOptions(modeNames);
        this.speedSetting = (new FloatSetting()).withDisplayName("Скорость").withMin(0.5F).withMax(3.0F).withStep(0.1F).withValue(1.0F);
        this.themeSetting = (new BooleanSetting()).withDisplayName("Цвет темы").withToggled(true);
        // The custom colour only applies while theme colour is off.
        this.effectColorSetting = new ColorSetting() {
            @Override
            public final boolean isEnabled() {
                return !TargetEspModule.this.themeSetting.isToggled();
            }
        }.withDisplayName("Цвет эффекта").withColor(new Color(45, 204, 255));
        this.fadeAnimation = new EaseOutAnimation(400, 1.0, Direction.BACKWARDS);
        this.target = null;
        this.lastTarget = null;
        this.scale = 1.0F;
        this.spinAngle = 0.0;
        this.rotationAngle = 0.0F;
        this.crystals = new ArrayList<>();
        this.lockedEntity = null;
        this.lastColorTime = 0L;
        this.matrixScratch = new Matrix4f();
        this.addSettings(this.modeSetting, this.speedSetting, this.themeSetting, this.effectColorSetting);
    }

    /**
     * While theme colour is on, the accent colour is refetched at most every 100 ms; otherwise the
     * user's effect colour is returned each call.
     */
    private Color getThemeColor() {
        if (!this.themeSetting.isToggled()) {
            return this.effectColorSetting.getColor();
        } else {
            long now = System.currentTimeMillis();
            if (this.cachedColor == null || now - this.lastColorTime > 100L) {
                this.cachedColor = Client.instance.getThemeManager().getCurrentTheme().getAccentColor();
                this.lastColorTime = now;
            }

            return this.cachedColor;
        }
    }

    /**
     * Always returns a name from modeNames. Null and unknown names fall back to "Кольцо", and
     * listed names pass through unchanged.
     */
    private static String resolveMode(String value) {
        if (value == null) {
            return "Кольцо";
        }

        for (String mode : modeNames) {
            if (mode.equals(value)) {
                return value;
            }
        }

        // Names that are not in the mode list map onto one of the supported modes.
        String resolved;
        switch (value) {
            case "Куб":
            case "Атом":
            case "Гирлянда":
            case "Цепи":
            case "Спираль":
            case "Орбита":
            case "Кубасик":
            case "Руны":
                resolved = "Кольцо";
                break;
            case "Круг":
            case "Кружочек":
            case "Круги":
            case "Halo":
                resolved = "Двойное кольцо";
                break;
            case "Кристалы":
                resolved = "Кристаллы";
                break;
            case "НЛО":
            case "Ghost":
            case "Призраки":
            case "Ghosts":
            case "Призрачный след 2":
                resolved = "Призрачный след";
                break;
            case "Скобы":
                resolved = "Глифы";
                break;
            default:
                resolved = "Кольцо";
                break;
        }

        return resolved;
    }

    static {
        modeNames = new String[]{"Кольцо", "Двойное кольцо", "Кристаллы", "Призрачный след", "Пламя", "Глифы", "Радар", "Кольцо здоровья", "Проектор", "Клетка", "Сканер", "Захват", "Гироскоп", "Созвездие", "Щит", "Молния"};
        targetTextures = new class_2960[]{class_2960.method_60655("belrivik", "images/targetesp/targetesp.png"), class_2960.method_60655("belrivik", "images/targetesp/targetesp-1.png"), class_2960.method_60655("belrivik", "images/targetesp/targetesp-2.png")};
        glowTexture = class_2960.method_60654("textures/particle/glow.png");
        ghostCoreTexture = class_2960.method_60655("belrivik", "images/targetesp/ghost_core.png");
        // 181 entries at 2 degrees each cover 0 to 360 inclusive, so the last entry repeats the
        // first and a strip built from them closes without a gap.
        cosTable = new double[181];
        sinTable = new double[181];

        for(int i = 0; i < cosTable.length; ++i) {
            double angle = Math.toRadians(i * 2);
            cosTable[i] = Math.cos(angle);
            sinTable[i] = Math.sin(angle);
        }

    }
}
