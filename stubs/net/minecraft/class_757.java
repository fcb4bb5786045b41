// Stand-in for the game's class_757 (GameRenderer); not served, so written here from the mod's calls and the mixins' targets.
// A frame draws the world, then the HUD and the open screen through the GUI renderer; no GPU work.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Each frame renders the world when one is loaded, then fills a new GUI render state with the HUD
 * and any open screen, which the GUI renderer then draws; the camera, hands, fog and crosshair
 * targeting all work from the client passed to the constructor.
 */
public class class_757 implements AutoCloseable {
    private final class_310 field_4015;
    private final class_11228 field_59965;
    private final class_758 field_60793 = new class_758();
    public final class_11246 field_59966 = new class_11246();
    private final class_11279 field_55900 = new class_11279();
    private final class_4184 field_18765 = new class_4184();
    private final class_759 field_4012;
    private float field_3999 = 1.0F;
    private float field_4019 = 1.0F;
    private boolean field_3992;
    private final class_308 lighting = new class_308();
    private final class_11684 entityQueue = new class_11684();
    /** Stand-in: the queue the first-person hands submit to (public so a run can read back what was drawn). */
    public final class_11788 handQueue = new class_11788();

    public class_757(class_310 client) {
        this.field_4015 = client;
        this.field_4012 = new class_759(client);
        this.field_59965 = new class_11228(this.field_59966, client.method_22940().method_23000());
    }

    private final class_766 panorama = new class_766();

    /** the rotating panorama renderer */
    public class_766 method_71649() {
        return this.panorama;
    }

    public class_4184 method_19418() {
        return this.field_18765;
    }

    public class_759 method_22974() {
        return this.field_4012;
    }

    /** render: the world, then the HUD and the screen, then the GUI renderer draws them. */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        if (this.field_4015.field_1687 != null) {
            this.method_3188(tickCounter);
            this.field_4015.field_1769.method_3254();
        }
        this.field_59966.method_70926();
        int mouseX = (int) this.field_4015.field_1729.method_68879(this.field_4015.method_22683());
        int mouseY = (int) this.field_4015.field_1729.method_68883(this.field_4015.method_22683());
        class_332 context = new class_332(this.field_4015, this.field_59966, mouseX, mouseY);
        if (this.field_4015.field_1687 != null) this.field_4015.field_1705.method_1753(context, tickCounter);
        if (this.field_4015.field_1755 != null) this.field_4015.field_1755.method_25394(context, mouseX, mouseY, tickCounter.method_60637(false));
        this.field_59965.method_70890(this.field_60793.method_71109(class_758.class_4596.field_60101));
    }

    /** renderWorld */
    public void method_3188(class_9779 tickCounter) {
        float delta = tickCounter.method_60637(true);
        this.field_18765.method_19321(this.field_4015.field_1687, this.field_4015.field_1724, !this.field_4015.field_1690.method_31044().method_31034(), this.field_4015.field_1690.method_31044() == class_5498.field_26666, delta);
        // The blend runs from 0 to 0, so the distortion is always zero and the view never wobbles,
        // unlike the game, where the nausea and portal effects set how far it turns.
        float distortion = class_3532.method_16439(delta, 0.0F, 0.0F);
        Matrix4f projection = this.method_22973(this.method_3196(this.field_18765, delta, true));
        class_4587 matrices = new class_4587();
        if (distortion > 0.0F) matrices.method_22907(class_7833.field_40716.rotationDegrees(distortion * 20.0F));
        this.method_3198(matrices, delta);
        this.method_3186(matrices, delta);
        this.field_60793.method_3211(this.field_18765, this.field_4015.field_1690.method_42503().method_41753(), tickCounter, 0.0F, this.field_4015.field_1687);
        this.field_4015.field_1769.method_22710(tickCounter, this.field_18765, new Matrix4f().rotation(this.field_18765.method_23767().conjugate(new Quaternionf())), projection);
        GpuBufferSlice handProjection = this.field_55900.method_71095(this.field_4015.method_22683().method_4489(), this.field_4015.method_22683().method_4506(), 70.0F);
        if (this.field_4015.field_1724 != null) this.field_4012.method_22976(delta, new class_4587(), this.handQueue, this.field_4015.field_1724, 0xF000F0);
    }

    /** getFov */
    private float method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return changingFov ? this.field_4015.field_1690.method_41808().method_41753() * class_3532.method_16439(tickDelta, this.field_3999, this.field_4019) : 70.0F;
    }

    /** getBasicProjectionMatrix */
    public Matrix4f method_22973(float fovDegrees) {
        class_1041 w = this.field_4015.method_22683();
        return new Matrix4f().perspective(fovDegrees * (float) (Math.PI / 180.0), (float) w.method_4489() / w.method_4506(), 0.05F, 256.0F);
    }

    /** tiltViewWhenHurt */
    private void method_3198(class_4587 matrices, float tickDelta) {
        if (this.field_4015.field_1724 != null && this.field_4015.field_1724.field_6235 > 0) matrices.method_22907(class_7833.field_40718.rotationDegrees(this.field_4015.field_1724.field_6235 - tickDelta));
    }

    /** bobView */
    private void method_3186(class_4587 matrices, float tickDelta) {
        // Translating by zero leaves the view unchanged, so it never bobs, unlike the game, which
        // bobs it with walking when the view-bobbing option is on.
        matrices.method_46416(0.0F, 0.0F, 0.0F);
    }

    /** getDiffuseLighting */
    public class_308 method_71114() {
        return this.lighting;
    }

    /** the holder of the entity command queue (GUI entity previews draw through it) */
    public class_11684 method_72911() {
        return this.entityQueue;
    }

    /** isRenderingPanorama */
    public boolean method_35765() {
        return this.field_3992;
    }

    /**
     * Nothing is released here, unlike the game, where closing frees the renderer's GPU resources.
     */
    @Override
    public void close() {
    }

    /** updateCrosshairTarget: the nearest entity within 3 blocks in front of the player, or nothing. */
    public void method_3190(float tickProgress) {
        class_746 player = this.field_4015.field_1724;
        this.field_4015.field_1765 = null;
        this.field_4015.field_1692 = null;
        if (player == null || this.field_4015.field_1687 == null) return;
        double yaw = Math.toRadians(player.method_36454()), pitch = Math.toRadians(player.method_36455());
        double lx = -Math.sin(yaw) * Math.cos(pitch), ly = -Math.sin(pitch), lz = Math.cos(yaw) * Math.cos(pitch);
        // Entities count only within a fixed 3 blocks and a cone around the look direction (cosine
        // above 0.9), unlike the game, which casts a ray against hitboxes using the player's
        // interaction ranges.
        double best = 3.0;
        for (class_1297 e : this.field_4015.field_1687.method_18112()) {
            if (e == player || e.method_31481()) continue;
            double dx = e.method_23317() - player.method_23317(), dy = e.method_23318() - player.method_23318(), dz = e.method_23321() - player.method_23321();
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist <= best && (dist < 1.0E-4 || (dx * lx + dy * ly + dz * lz) / dist > 0.9)) {
                best = dist;
                this.field_4015.field_1692 = e;
                this.field_4015.field_1765 = new class_3966(e);
            }
        }
        class_243 eye = new class_243(player.method_23317(), player.method_23320(), player.method_23321());
        if (this.field_4015.field_1765 == null && this.field_4015.field_1687.method_17742(new class_3959(eye, eye.method_1031(lx * 4.5, ly * 4.5, lz * 4.5),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)) instanceof class_3965 block && block.method_17783() == class_239.class_240.field_1332) {
            this.field_4015.field_1765 = block;
        }
    }
}
