/*
 * Culls a list of particles and draws them as triangle meshes, with optional soft glow sprites.
 * collect must run first each frame: it captures the partial tick, pose and camera, drops faded,
 * too-close or off-view particles, and fills parallel arrays with offset, radius, distance, alpha
 * and colour. renderBatch draws those entries as meshes chosen by level of detail, and renderGlow
 * reuses the same arrays for billboard sprites.
 */
package app.hud;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3fc;

@Environment(value=EnvType.CLIENT)
public final class InstanceBatch {
    private float partialTicks;
    private class_4587.class_4665 pose;
    private class_4184 camera;
    private class_243 cameraPos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();
    private final LightingRenderer renderer = new LightingRenderer();
    /**
     * Parallel arrays in which index i describes the same visible particle in every array, valid
     * only for i < count. They start at 128 and are resized together by ensureCapacity.
     */
    private Particle[] instances = new Particle[128];
    private float[] offsetX = new float[128];
    private float[] offsetY = new float[128];
    private float[] offsetZ = new float[128];
    private float[] sizes = new float[128];
    private float[] distances = new float[128];
    private float[] alphas = new float[128];
    private int[] colors = new int[128];
    private int count;

    public final int collect(RenderContext context, List<Particle> particles, Colors colorFunc) {
        // References from the previous frame are cleared before count is reset, so stale particles
        // are not held. If field_1773 is missing, the batch is left empty.
        Arrays.fill(instances, 0, count, null);
        count = 0;
        class_310 client = class_310.method_1551();
        if (client.field_1773 == null) {
            return 0;
        }
        partialTicks = context.getTickDelta().method_60637(false);
        pose = context.getMatrices().method_23760();
        camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_71156();
        cameraPos = camPos;
        int total = particles.size();
        if (total == 0) {
            return 0;
        }
        ensureCapacity(total);
        Vector3fc forward = camera.method_19335();
        float fx = forward.x();
        float fy = forward.y();
        float fz = forward.z();
        float fovFactor = InstanceBatch.computeFovFactor(client);
        // Widens the cone test by the radius. A sphere touching the cone edge has its centre up to
        // radius*sqrt(1+k^2) from the axis beyond the edge, where k is fovFactor.
        float diagFactor = (float)Math.sqrt(1.0 + fovFactor * fovFactor);
        float partial = partialTicks;
        int visible = 0;
        for (int i = 0; i < total; ++i) {
            Particle particle = particles.get(i);
            float alpha = particle.getScale(partial);
            if (alpha <= 0.0f) continue;
            // Positions are interpolated between prev and current by the partial tick and made
            // relative to the camera.
            float relX = (float)(class_3532.method_16436((float)partial, (double)particle.prevX, (double)particle.x) - camPos.field_1352);
            float relY = (float)(class_3532.method_16436((float)partial, (double)particle.prevY, (double)particle.y) - camPos.field_1351);
            float relZ = (float)(class_3532.method_16436((float)partial, (double)particle.prevZ, (double)particle.z) - camPos.field_1350);
            float raw = (float)Math.sqrt(relX * relX + relY * relY + relZ * relZ);
            // distFade ramps from 0 at distance 0.35 to 1 at 1.25, so particles shrink away near
            // the camera. For example, raw 0.8 gives 0.5, which halves the radius.
            float distFade = Math.clamp((raw - 0.35f) / 0.9f, 0.0f, 1.0f);
            float radius = particle.size * alpha * distFade;
            if (radius < 0.001f) continue;
            float forwardDist = relX * fx + relY * fy + relZ * fz;
            // Particles farther behind the camera than their radius are rejected. Ones straddling
            // the camera plane skip the cone test and are kept.
            if (forwardDist < -radius) continue;
            if (forwardDist > 0.0f) {
                float perpSq = raw * raw - forwardDist * forwardDist;
                float half = forwardDist * fovFactor + radius * diagFactor;
                if (perpSq > half * half) continue;
            }
            this.instances[visible] = particle;
            this.offsetX[visible] = relX;
            this.offsetY[visible] = relY;
            this.offsetZ[visible] = relZ;
            this.sizes[visible] = radius;
            this.distances[visible] = raw;
            this.alphas[visible] = alpha;
            this.colors[visible] = colorFunc.getColor(particle);
            ++visible;
        }
        this.count = visible;
        return visible;
    }

    /**
     * Returns the tangent of half an enlarged angle times sqrt(1+aspect^2), a cone loose enough to
     * cover the screen diagonal. Aspect falls back to 16:9 when the height is 0 and is replaced by
     * a positive AspectRatioModule value. For example, fov 70 becomes 94 degrees, half is 47 and
     * tan is about 1.07; with aspect 16/9 the result is about 1.07*2.04, or 2.19.
     */
    private static float computeFovFactor(class_310 client) {
        int fov = (int)((Integer)client.field_1690.method_41808().method_41753());
        int vWidth = client.method_22683().method_4489();
        int vHeight = client.method_22683().method_4506();
        double aspect = vHeight > 0 ? (double)vWidth / (double)vHeight : 1.7777777777777777;
        float override = AspectRatioModule.getActiveAspectRatio();
        if (override > 0.0f) {
            aspect = override;
        }
        double fovDeg = (double)fov * 1.2 + 10.0;
        double effectiveHalfDeg = Math.min(160.0, fovDeg) * 0.5;
        return (float)(Math.tan(Math.toRadians(effectiveHalfDeg)) * Math.sqrt(1.0 + aspect * aspect));
    }

    /**
     * Draws each collected entry with its interpolated orientation into the glass or solid layer,
     * then finishes the layer and clears instance references. count is left as it is, so
     * renderGlow can still read the arrays.
     */
    public final void renderBatch(LightingRenderer.Material material, Meshes meshes) {
        if (this.count == 0) {
            return;
        }
        boolean glass = material.isGlass();
        class_1921 layer = glass ? RenderTypes.getGlowType(false) : RenderTypes.getSolidMeshType();
        class_4588 consumer = VertexBuffers.getBuffer(layer);
        renderer.setup(consumer, pose.method_23761(), material, glass);
        float partial = partialTicks;
        for (int i = 0; i < count; ++i) {
            Particle instance = instances[i];
            instance.previousOrientation.nlerp(instance.orientation, partial, rotation);
            int lod;
            // Below 0.018 gives lod 0, above 0.05 gives lod 2, and anything else gives 1. For
            // example, radius 0.1 at distance 4 gives 0.025 and lod 1. The distance is never zero
            // here, because kept entries had raw above 0.35.
            float lodRatio = sizes[i] / distances[i];
            if (lodRatio < 0.018f) {
                lod = 0;
            } else {
                lod = lodRatio > 0.05f ? 2 : 1;
            }
            TriangleMesh mesh = meshes.getMesh(instance.id, lod);
            renderer.renderMesh(mesh, offsetX[i], offsetY[i], offsetZ[i], sizes[i], rotation, colors[i], 1.0f);
        }
        VertexBuffers.finish(layer);
        Arrays.fill(instances, 0, count, null);
    }

    public final void renderGlow(LightingRenderer.Material material, boolean dynamicLights, Glow overlay) {
        // An overlay alone still opens and finishes the textured layer. pose and camera stay null
        // until a collect call gets past the field_1773 check.
        boolean renderDynamicGlow = dynamicLights && this.count > 0 && DebugShapeRenderer.shouldRenderFull();
        if (!renderDynamicGlow && overlay == null) {
            return;
        }
        if (pose == null || camera == null) {
            return;
        }
        class_1921 layer = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
        class_4588 consumer = VertexBuffers.getBuffer(layer);
        ShapeRenderer.Sprites sprites = ShapeRenderer.Sprites.create(consumer, pose, camera);
        if (renderDynamicGlow) {
            // Neon is brightest and widest, glass faintest. For example, neon with particle alpha
            // 0.8 gives emitScale 0.4, an alpha byte of 102 and a sprite 2.9 times the radius.
            float glowAlpha = material == LightingRenderer.Material.NEON ? 0.5f : (material.isGlass() ? 0.18f : 0.28f);
            float radiusScale = material == LightingRenderer.Material.NEON ? 2.9f : 2.3f;
            for (int i = 0; i < this.count; ++i) {
                float emitScale = glowAlpha * this.alphas[i];
                int a = Math.clamp(Math.round(emitScale * 255.0f), 0, 255);
                int argb = a << 24 | this.colors[i];
                sprites.drawQuadAt(this.offsetX[i], this.offsetY[i], this.offsetZ[i], this.sizes[i] * radiusScale, emitScale, argb);
            }
        }
        if (overlay != null) {
            overlay.applySprites(sprites);
        }
        VertexBuffers.finish(layer);
    }

    /**
     * Shifts the hue by half of rollAmount and wraps it into [0,1). Brightness rises 12% per unit
     * of spawnScale, capped at 1. Alpha is stripped so renderGlow can OR in its own top byte.
     */
    public static int computeColor(float[] hsb, Particle particle) {
        float hue = hsb[0] + particle.rollAmount * 0.5f;
        float brightness = Math.clamp(hsb[2] * (1.0f + particle.spawnScale * 0.12f), 0.0f, 1.0f);
        return Color.HSBtoRGB(hue - (float)Math.floor(hue), hsb[1], brightness) & 0xFFFFFF;
    }

    private void ensureCapacity(int needed) {
        if (this.offsetX.length >= needed) {
            return;
        }
        // Grows to at least double the old length, keeping all arrays the same size. For example,
        // 300 particles at length 128 give 300, and a later 301 gives 600.
        int newSize = Math.max(needed, this.offsetX.length * 2);
        this.instances = Arrays.copyOf(this.instances, newSize);
        this.offsetX = Arrays.copyOf(this.offsetX, newSize);
        this.offsetY = Arrays.copyOf(this.offsetY, newSize);
        this.offsetZ = Arrays.copyOf(this.offsetZ, newSize);
        this.sizes = Arrays.copyOf(this.sizes, newSize);
        this.distances = Arrays.copyOf(this.distances, newSize);
        this.alphas = Arrays.copyOf(this.alphas, newSize);
        this.colors = Arrays.copyOf(this.colors, newSize);
    }
    private static final ShapeMeshes.Shape[] SHAPES = ShapeMeshes.Shape.values();
    /**
     * Maps a shape index to ShapeMeshes.Shape by ordinal. LOGO meshes come from
     * ParticleImageLoader and every other shape from ShapeMeshes.
     */
    public static final Meshes shapeMeshes = (shapeIdx, lod) -> {
        ShapeMeshes.Shape shape = SHAPES[shapeIdx];
        if (shape == ShapeMeshes.Shape.LOGO) {
            return ParticleImageLoader.getLogo(lod);
        }
        return ShapeMeshes.getMesh(shape, lod);
    };
    private static final float FALLOFF = 0.9f;
    private static final float MIN_DISTANCE = 0.35f;
    private static final float LOD_NEAR = 0.018f;
    private static final float LOD_FAR = 0.05f;
    public final float getPartialTicks() {
        return this.partialTicks;
    }

    public final class_243 getCameraPos() {
        return this.cameraPos;
    }

    public final class_4587.class_4665 getPose() {
        return this.pose;
    }

    @FunctionalInterface
    public static interface Colors {
        public int getColor(Particle particle);
    }

    @FunctionalInterface
    public static interface Meshes {
        public TriangleMesh getMesh(int shapeIndex, int lod);
    }

    @FunctionalInterface
    public static interface Glow {
        public void applySprites(ShapeRenderer.Sprites sprites);
    }
}
