// Stand-in for the game's class_761 (WorldRenderer); not served, so written here from the mixins' targets and the mod's calls.
// A frame draws the sky, the entities in view (through the entity render dispatcher) and the world border; no GPU work.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
    private final class_310 field_4088;
    private final class_898 field_4109;
    private final class_9975 field_53069 = new class_9975();
    private final class_9978 field_53070 = new class_9978();
    /** Stand-in: the queue a frame submits its entity draws to (public so a run can read back what was drawn). */
    public final class_11788 queue = new class_11788();
    /** Stand-in: the rain and snow renderer (public so a run can read back what was drawn). */
    public final class_9976 weather = new class_9976();
    /** Stand-in: the water colour the chunks were last built with; a reload builds them again. */
    public int waterColor;
    private boolean chunksDirty = true;

    public class_761(class_310 client, class_898 dispatcher) {
        this.field_4088 = client;
        this.field_4109 = dispatcher;
    }

    /** Stand-in for Fabric API's world render context. */
    private record Context(class_757 gameRenderer, class_11659 commandQueue, class_4587 matrices) implements net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext {
    }

    /** reload */
    public void method_3279() {
        this.chunksDirty = true;
    }

    /** draws the entity outline framebuffer */
    public void method_3254() {
    }

    /** hasBlindnessOrDarkness */
    private boolean method_43788(class_4184 camera) {
        return camera.method_19331() instanceof class_1309 living && (living.method_6059(class_1294.field_5919) || living.method_6059(class_1294.field_38092));
    }

    /** setupFrustum: the frame's culling frustum (the stand-in's sees everything) */
    private class_4604 method_32133(Matrix4f positionMatrix, Matrix4f projectionMatrix, class_243 pos) {
        return new class_4604();
    }

    /** render: one world frame (the game's also takes the frame's allocator, fog and flags, which the stand-in's doesn't use) */
    public void method_22710(class_9779 tickCounter, class_4184 camera, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        class_4604 frustum = this.method_32133(positionMatrix, projectionMatrix, camera.method_71156());
        if (!this.method_43788(camera)) {
            this.field_53069.method_62302(0xFF78A7FF);
            this.field_53069.method_62305();
        }
        class_638 world = this.field_4088.field_1687;
        if (world == null) return;
        this.field_4109.method_3941(world, camera, this.field_4088.field_1692);
        if (this.chunksDirty) this.waterColor = class_1163.method_4961(world, class_2338.field_10980);
        this.chunksDirty = false;
        class_4587 matrices = new class_4587();
        class_12075 cameraState = new class_12075();
        float delta = tickCounter.method_60637(false);
        for (class_1297 e : world.method_18112()) {
            if ((e == camera.method_19331() && !camera.method_19333()) || !this.field_4109.method_3950(e, frustum, 0, 0, 0)) continue;
            class_10017 state = this.field_4109.method_72977(e, delta);
            this.field_4109.render(e, state, matrices, this.queue, cameraState);
        }
        class_12077 precipitation = new class_12077();
        precipitation.intensity = world.method_8430(delta);
        this.weather.method_62320(this.field_4088.method_22940().method_23000(), camera.method_71156(), precipitation);
        net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new Context(this.field_4088.field_1773, this.queue, matrices));
        this.field_53070.method_62322(new class_12078(), class_243.field_1353, 64.0, 256.0);
    }
}
