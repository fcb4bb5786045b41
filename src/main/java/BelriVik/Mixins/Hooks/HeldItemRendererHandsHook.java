/*
 * Lets HUD modules take over first-person hand rendering in class_759. Each time method_22976
 * runs, HandsModule first refreshes its hands. While a HandsModule instance exists, both hand
 * flags read as true and each per-hand method_3228 draw goes to HeldItemRenderer.
 * HeldItemRenderer's jobs are cleared at the end. StableHands zeroes two rotation angles,
 * SwingAnimation can replace the method_65816 arm transform, and ShaderHands wraps in-hand item
 * rendering in a pushed shader state. The three modules are looked up lazily and cached in static
 * fields shared by every instance.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import app.hud.HandShaders;
import app.hud.HandsModule;
import app.hud.HeldItemRenderer;
import app.hud.ModCompat;
import app.hud.Client;
import app.hud.ShaderHands;
import app.hud.StableHands;
import app.hud.SwingAnimation;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class HeldItemRendererHandsHook {
    @Unique
    private static final String RENDER_HANDS = "renderItem(FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/command/OrderedRenderCommandQueue;Lnet/minecraft/client/network/ClientPlayerEntity;I)V";

    /**
     * Module caches filled by the lookup helpers below. A null value means not yet found, so the
     * lookup is tried again on the next call.
     */
    @Unique private static StableHands belrivik$stableHandsModule;
    @Unique private static SwingAnimation belrivik$swingModule;
    @Unique private static ShaderHands belrivik$shaderHandsModule;

    @WrapMethod(
            method = "method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"
    )
    private void belrivik$heldMaterialScope(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices, class_11659 queue, int light, Operation<Void> original) {
        final ShaderHands shaderHands = belrivik$shaderHands();
        // Items drawn while HeldItemRenderer is active count as in hands even when the mode's
        // method_29998 returns false.
        final boolean inHands = mode.method_29998() || HeldItemRenderer.isActive();
        // Theming needs all four conditions: in hands, the ShaderHands module found, its theme
        // material active, and not the shadow pass. If any one fails, the original is called
        // plainly.
        final boolean themed = inHands && shaderHands != null && shaderHands.isThemeMaterialActive()
                && !ModCompat.isRenderingShadowPass();
        if (!themed) {
            original.call(entity, stack, mode, matrices, queue, light);
            return;
        }
        // pushState returns the previous state, and the finally block restores it even if the
        // original throws, so the themed state does not leak into later draws.
        final ShaderHands saved = HandShaders.pushState(shaderHands);
        try {
            original.call(entity, stack, mode, matrices, queue, light);
        } finally {
            HandShaders.restoreState(saved);
        }
    }

    /**
     * The first rotationDegrees argument in method_22976 becomes 0 while stable hands is enabled;
     * otherwise the original angle passes through. With require = 1, loading fails if the call
     * site is not found.
     */
    @ModifyArg(
            method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_7833;rotationDegrees(F)Lorg/joml/Quaternionf;",
                    ordinal = 0
            ),
            index = 0,
            require = 1
    )
    private float belrivik$stableHandPitch(float original) {
        return belrivik$stableHands() ? 0.0f : original;
    }

    /**
     * Same rule for the second rotationDegrees call (ordinal 1), so both angles are zeroed
     * together.
     */
    @ModifyArg(
            method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_7833;rotationDegrees(F)Lorg/joml/Quaternionf;",
                    ordinal = 1
            ),
            index = 0,
            require = 1
    )
    private float belrivik$stableHandYaw(float original) {
        return belrivik$stableHands() ? 0.0f : original;
    }

    @Unique
    private static boolean belrivik$stableHands() {
        // Returns false without caching while Client or its module manager is not ready, so the
        // lookup is retried on a later frame. Once the module is cached, only isEnabled is
        // checked.
        if (belrivik$stableHandsModule == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return false;
            belrivik$stableHandsModule = Client.instance.getModuleManager().getModule(StableHands.class);
            if (belrivik$stableHandsModule == null) return false;
        }
        return belrivik$stableHandsModule.isEnabled();
    }

    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V", at = @At("HEAD"), require = 1)
    private void belrivik$beginHands3D(float tickDelta, class_4587 matrices, class_11659 queue, class_746 player, int light, CallbackInfo ci) {
        // Runs at the head of method_22976, so HandsModule updates its hands before any per-hand
        // draw further down.
        final HandsModule hands = HandsModule.getInstance();
        if (hands != null) hands.updateHands();
    }

    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V", at = @At("TAIL"), require = 1)
    private void belrivik$endHands3D(float tickDelta, class_4587 matrices, class_11659 queue, class_746 player, int light, CallbackInfo ci) {
        // Clears HeldItemRenderer's jobs at the last return of method_22976, so jobs queued in
        // this pass are not carried into the next.
        HeldItemRenderer.resetJobs();
    }

    @ModifyExpressionValue(
            method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_759$class_5773;field_28387:Z"),
            require = 1
    )
    private boolean belrivik$hands3DMainHand(boolean original) {
        // Whenever a HandsModule instance exists, reads of field_28387 become true, so that branch
        // runs even when vanilla would skip it. Without one, the vanilla value is kept.
        return original || HandsModule.getInstance() != null;
    }

    @ModifyExpressionValue(
            method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_759$class_5773;field_28388:Z"),
            require = 1
    )
    private boolean belrivik$hands3DOffHand(boolean original) {
        // Same rule for field_28388, so while HandsModule exists both hand branches are entered in
        // every pass.
        return original || HandsModule.getInstance() != null;
    }

    @WrapOperation(
            method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_746;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"
            ),
            require = 1
    )
    private void belrivik$hands3D(class_759 instance, class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light, Operation<Void> original) {
        // Without a HandsModule the vanilla method_3228 runs with every argument. With one,
        // HeldItemRenderer draws instead and vanilla is skipped; pitch and swingProgress are not
        // passed on.
        if (HandsModule.getInstance() == null) {
            original.call(instance, player, tickDelta, pitch, hand, swingProgress, item, equipProgress, matrices, queue, light);
            return;
        }
        HeldItemRenderer.renderHandItem(instance, player, tickDelta, hand, item, equipProgress, matrices, queue, light);
    }

    @Inject(
            method = "method_65816",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void belrivik$applyExcSwing(float swingProgress, class_4587 matrices, int invert, class_1306 arm, CallbackInfo ci) {
        // The swing module always receives an equip progress of 0 here, because method_65816
        // supplies none.
        final float equipProgress = 0.0f;
        final SwingAnimation exc = belrivik$swing();
        if (exc != null && exc.isEnabled()) {
            // A true result from renderArm cancels the vanilla transform. A false result, or a
            // missing or disabled module, lets vanilla run.
            if (exc.renderArm(matrices, swingProgress, equipProgress, arm)) {
                ci.cancel();
            }
        }
    }

    @Unique
    private static ShaderHands belrivik$shaderHands() {
        // Unlike the stable-hands helper, this returns null straight to the caller when the module
        // is not available. The cache stays null and the lookup repeats next time.
        if (belrivik$shaderHandsModule == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            belrivik$shaderHandsModule = Client.instance.getModuleManager().getModule(ShaderHands.class);
        }
        return belrivik$shaderHandsModule;
    }

    @Unique
    private static SwingAnimation belrivik$swing() {
        // Same lazy lookup and caching as belrivik$shaderHands, applied to SwingAnimation.
        if (belrivik$swingModule == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            belrivik$swingModule = Client.instance.getModuleManager().getModule(SwingAnimation.class);
        }
        return belrivik$swingModule;
    }
}
