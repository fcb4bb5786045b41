/*
 * Adds HUD and click-GUI drawing to class_757.method_3192 around its call to
 * class_11228.method_70890. Just before that call, the HUD is drawn when a class_433 screen is
 * open. Just after it, either the HUD and draggables are drawn with no screen (or only class_408)
 * open, or a ClickGuiScreen's overlay is recorded into a new class_332 and submitted with a second
 * method_70890 call. Both injections do nothing while method_18506 is non-null, and
 * RenderPipelines is cleared after close returns.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.ClickGuiScreen;
import app.hud.HudOverlay;
import app.hud.RenderPipelines;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11228;
import net.minecraft.class_11246;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_757;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererOverlayHook {
    @Shadow @Final private class_310 field_4015;
    @Shadow @Final private class_11228 field_59965;
    @Shadow @Final private class_758 field_60793;
    @Shadow @Final public class_11246 field_59966;

    @Inject(method = "method_3192", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_11228;method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V",
            shift = At.Shift.AFTER
    ))
    private void belrivik$renderMenuOnTop(class_9779 tickCounter, boolean ticking, CallbackInfo ci) {
        if (field_4015.method_18506() != null) {
            return;
        }

        boolean clickGui = field_4015.field_1755 instanceof ClickGuiScreen;
        // Example: with a class_433 screen open, screenOpen is true and nothing is drawn here. The
        // HUD for that case was already drawn by belrivik$renderHudUnderPause before the vanilla
        // call.
        boolean renderHud = !clickGui && !belrivik$screenOpen() && belrivik$hudReady();
        if (!clickGui && !renderHud) {
            return;
        }

        if (!clickGui) {
            HudOverlay.renderHud();
            // Draggables are drawn only on this no-screen path, after the HUD, and only when the
            // client and its draggable manager exist.
            if (Client.instance != null && Client.instance.getDraggableManager() != null) {
                Client.instance.getDraggableManager().renderDraggables();
            }
            return;
        }

        // Draw the click GUI in its own pass on top of the vanilla GUI
        field_59966.method_70926();
        // The mouse position comes from field_1729 scaled against method_22683, then truncated to
        // int.
        int mouseX = (int) field_4015.field_1729.method_68879(field_4015.method_22683());
        int mouseY = (int) field_4015.field_1729.method_68883(field_4015.method_22683());
        class_332 gui = new class_332(field_4015, field_59966, mouseX, mouseY);
        ((ClickGuiScreen) field_4015.field_1755).renderOverlay(gui, tickCounter);
        // A second method_70890 call submits what renderOverlay recorded, using the slice from
        // field_60793.method_71109, so it lands after the vanilla GUI pass. GL11.glFlush then
        // pushes the queued OpenGL commands to the driver.
        field_59965.method_70890(field_60793.method_71109(class_758.class_4596.field_60101));
        GL11.glFlush();
    }

    @Inject(method = "method_3192", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_11228;method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V"
    ))
    private void belrivik$renderHudUnderPause(class_9779 tickCounter, boolean ticking, CallbackInfo ci) {
        if (field_4015.method_18506() != null) {
            return;
        }

        if (belrivik$pauseOpen() && belrivik$hudReady()) {
            HudOverlay.renderHud();
        }
    }

    @Unique
    private boolean belrivik$screenOpen() {
        // A class_408 screen counts as no screen, so the HUD still draws while it is open.
        return field_4015.field_1755 != null && !(field_4015.field_1755 instanceof class_408);
    }

    @Unique
    private boolean belrivik$pauseOpen() {
        return field_4015.field_1755 instanceof class_433;
    }

    @Unique
    private boolean belrivik$hudReady() {
        // Requires a world and a player, and field_1842 in field_1690 must be false.
        return field_4015.field_1687 != null && field_4015.field_1724 != null && !field_4015.field_1690.field_1842;
    }

    @Inject(method = "close", at = @At("RETURN"))
    private void belrivik$closeMenuPipelines(CallbackInfo ci) {
        RenderPipelines.clear();
    }
}
