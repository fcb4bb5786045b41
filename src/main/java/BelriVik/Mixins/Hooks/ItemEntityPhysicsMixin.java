/*
 * Changes how class_916 draws dropped items, and ItemPhysicsModule picks one of two paths for each
 * frame. The tail hook on method_62470 copies motion data from the entity into the render state
 * through IItemPhysicsState. In lite mode it also advances a rotation stored on the entity. At the
 * head of method_3996, lite mode draws the item with its own pose and cancels the normal draw.
 * Otherwise the head hook records the render state, thickness and a flat flag in fields, and the
 * later ModifyArg and Inject hooks in the same method_3996 call read them. The two static flags
 * let the static stackDepth hook know that it is running inside that call.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IItemPhysicLiteEntity;
import BelriVik.Mixins.Access.IItemPhysicsState;

import app.hud.ItemPhysicsModule;
import app.hud.PostProcessor;

import net.minecraft.class_10039;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_916.class)
public abstract class ItemEntityPhysicsMixin
        extends class_897<class_1542, class_10039> {

    /**
     * Shared with the base renderer; belrivik$renderLite calls method_43052 on it with field_55312
     * before it draws the scatter offsets for each copy.
     */
    @Shadow @Final private class_5819 field_4725;

    protected ItemEntityPhysicsMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Unique private static final float FLAT_LIMIT = 0.0625f;

    /**
     * Angle in degrees about field_40714 that belrivik$layFlat uses for flat items; thick items
     * use 0 instead.
     */
    @Unique private static final float FLAT_ANGLE = -90.0f;

    /**
     * Render state of the method_3996 call in progress, set only on the non-lite path of
     * belrivik$begin. While it is null, belrivik$lift passes offsets through and belrivik$stopSpin
     * returns 0.
     */
    @Unique private class_10039 belrivik$current;

    /**
     * True when belrivik$thickness is at most 0.0625, for example 0.05; a thickness of 0.2 gives
     * false.
     */
    @Unique private boolean belrivik$flat;

    /**
     * Read from field_55310.method_72173().method_17941() at the start of each draw. Lite mode
     * treats a value above 0.0625 as thin.
     */
    @Unique private float belrivik$thickness;

    /**
     * Static because belrivik$stackDepth is static and has no instance. It is true only between
     * belrivik$begin and belrivik$end on the non-lite path, so method_72986 calls made outside an
     * item entity draw are left alone.
     */
    @Unique private static boolean belrivik$inItemEntity;

    /**
     * Static copy of belrivik$flat for the same static hook.
     */
    @Unique private static boolean belrivik$activeFlat;

    /**
     * May return null, so every caller checks before use.
     */
    @Unique
    private static ItemPhysicsModule belrivik$physics() {
        return ItemPhysicsModule.getInstance();
    }

    @Inject(method = "method_62470(Lnet/minecraft/class_1542;Lnet/minecraft/class_10039;F)V",
            at = @At("TAIL"))
    private void belrivik$captureMotion(
            class_1542 entity,
            class_10039 renderState,
            float partialTicks,
            CallbackInfo info
    ) {
        // Stores method_24828, the velocity length, field_53328 and the entity's tumble value on
        // the render state, so the render-time hooks can read them without the entity.
        class_243 velocity = entity.method_18798();
        IItemPhysicsState state = (IItemPhysicsState) renderState;
        state.belrivik$capture(
                entity.method_24828(),
                (float) velocity.method_1033(),
                renderState.field_53328,
                ((IItemPhysicLiteEntity) entity).belrivik$tumble()
        );
        // The lite rotation advances here, once for each render-state extraction, and not inside
        // the draw.
        ItemPhysicsModule module = belrivik$physics();
        if (module != null && module.isLiteMode()) {
            belrivik$advanceLite(module, entity, renderState, state);
        }
    }

    /**
     * Advances the lite spin angle kept on the entity, then stores yaw, angle and the lowered flag
     * on the render state for belrivik$renderLite.
     */
    @Unique
    private static void belrivik$advanceLite(
            ItemPhysicsModule module,
            class_1542 itemEntity,
            class_10039 renderState,
            IItemPhysicsState state
    ) {
        IItemPhysicLiteEntity entity = (IItemPhysicLiteEntity) itemEntity;
        float rotation = entity.belrivik$liteRotation();
        // Speed is 0 while method_1493 is true, which freezes the spin. With a frame delta of 0.05
        // and a module speed of 1, speed is 0.25 and the airborne boost is 0.5.
        float speed = class_310.method_1551().method_1493()
                ? 0.0f
                : PostProcessor.getFrameDelta() / 0.2f * module.getSpeed();
        boolean thin = renderState.field_55310
                .method_72173().method_17941() > 0.0625d;
        // When method_24828 is true, items that are not thin snap to angle 0, while thin ones keep
        // their last angle.
        if (itemEntity.method_24828()) {
            if (!thin) {
                rotation = 0.0f;
            }
        } else {
            float boost = speed * 2.0f;
            class_3610 fluidState = itemEntity.method_73183()
                    .method_8316(itemEntity.method_24515());
            // When method_15769 is false, the boost is divided by 2, or by 7 for field_15518
            // fluids. A boost of 0.5 becomes 0.25 or about 0.071.
            if (!fluidState.method_15769()) {
                boost /= 1.0f + (fluidState.method_15767(class_3486.field_15518) ? 6.0f : 1.0f);
            }
            rotation += boost;
        }
        // Keeps the angle within one turn in radians; Java's float remainder keeps the sign of the
        // dividend.
        rotation %= 6.2831855f;
        entity.belrivik$setLiteRotation(rotation);
        class_2680 blockState = itemEntity.method_73183()
                .method_8320(itemEntity.method_24515());
        // Lowered items are drawn 0.1 units deeper by belrivik$renderLite (-0.14 instead of
        // -0.04).
        boolean lowered = blockState.method_27852(class_2246.field_10477)
                || blockState.method_26164(class_3481.field_15479)
                || blockState.method_27852(class_2246.field_28680);
        state.belrivik$captureLite(
                itemEntity.method_36454(), rotation, lowered
        );
    }

    /**
     * Draws a lite-mode item with its own pose. Each method_22903 has a matching method_22909, so
     * the caller's pose stack is left as it was.
     */
    @Unique
    private void belrivik$renderLite(
            class_10039 renderState,
            class_4587 poseStack,
            class_11659 buffer
    ) {
        IItemPhysicsState state = (IItemPhysicsState) renderState;
        boolean thin = belrivik$thickness > 0.0625f;
        poseStack.method_22903();
        poseStack.method_22907(class_7833.field_40714
                .rotation(1.5707964f));
        poseStack.method_22907(class_7833.field_40718
                .rotation(state.belrivik$liteYaw()));
        // For example, a field_53435 of 10 gives a bob of about 0.080, so a plain item sits at
        // about -0.12.
        float bob = renderState.field_53435 * 0.007957747f;
        if (thin) {
            poseStack.method_46416(0.0f, -0.2f, -0.08f);
        } else if (state.belrivik$liteLowered()) {
            poseStack.method_46416(0.0f, 0.0f, -0.14f - bob);
        } else {
            poseStack.method_46416(0.0f, 0.0f, -0.04f - bob);
        }
        // For thin items the +0.2 and -0.2 around the spin make the rotation pivot about a point
        // 0.2 units along y instead of the origin.
        if (thin) {
            poseStack.method_46416(0.0f, 0.2f, 0.0f);
        }
        poseStack.method_22907(class_7833.field_40716
                .rotation(state.belrivik$liteRotation()));
        if (thin) {
            poseStack.method_46416(0.0f, -0.2f, 0.0f);
        }
        // Draws at least one copy even when field_55311 is 0 or negative.
        int count = Math.max(1, renderState.field_55311);
        if (!thin) {
            // Centres the stack. For 3 copies this shifts back by 0.09375, and each copy then
            // steps 0.09375 forward, so the copies sit at -0.09375, 0 and +0.09375.
            poseStack.method_46416(0.0f, 0.0f, -0.09375f * (count - 1) * 0.5f);
        }
        field_4725.method_43052(renderState.field_55312);
        for (int copy = 0; copy < count; copy++) {
            poseStack.method_22903();
            // The first thin copy stays in place; later ones are moved by values from field_4725,
            // each scaled by 0.15.
            if (copy > 0 && thin) {
                poseStack.method_46416(
                        (field_4725.method_43057() * 2.0f - 1.0f) * 0.15f,
                        (field_4725.method_43057() * 2.0f - 1.0f) * 0.15f,
                        (field_4725.method_43057() * 2.0f - 1.0f) * 0.15f
                );
            }
            renderState.field_55310.method_65604(
                    poseStack,
                    buffer,
                    renderState.field_61820,
                    class_4608.field_21444,
                    renderState.field_61821
            );
            poseStack.method_22909();
            if (!thin) {
                poseStack.method_46416(0.0f, 0.0f, 0.09375f);
            }
        }
        poseStack.method_22909();
    }

    /**
     * Lite mode applies only when method_65606 is false. The super.method_3936 call keeps the base
     * class_897 draw, and cancelling skips the rest of method_3996 and the other hooks in it.
     */
    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("HEAD"), cancellable = true)
    private void belrivik$begin(
            class_10039 renderState,
            class_4587 poseStack,
            class_11659 buffer,
            class_12075 camera,
            CallbackInfo info
    ) {
        ItemPhysicsModule module = belrivik$physics();
        if (module != null && module.isLiteMode()
                && !renderState.field_55310.method_65606()) {
            belrivik$thickness = (float)
                    renderState.field_55310.method_72173().method_17941();
            belrivik$renderLite(renderState, poseStack, buffer);
            super.method_3936(renderState, poseStack, buffer, camera);
            info.cancel();
            return;
        }
        // These fields must be set before the ModifyArg and Inject hooks below run later in the
        // same call.
        belrivik$current = renderState;
        belrivik$thickness = (float)
                renderState.field_55310.method_72173().method_17941();
        belrivik$flat = belrivik$thickness <= 0.0625f;
        belrivik$inItemEntity = true;
        belrivik$activeFlat = belrivik$flat;
    }

    /**
     * Clears the flag so that method_72986 calls after this draw pass their offsets through
     * unchanged.
     */
    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("RETURN"))
    private void belrivik$end(
            class_10039 renderState,
            class_4587 poseStack,
            class_11659 buffer,
            class_12075 camera,
            CallbackInfo info
    ) {
        belrivik$inItemEntity = false;
    }

    /**
     * Rewrites the y argument of every method_46416 call in method_3996 while no-bounce is on.
     * Flat items get a fixed height of half the thickness plus 0.005 (0.05 gives 0.03). Other
     * items get the original value minus method_15374(field_53328 / 10 + field_53435) * 0.1 + 0.1.
     */
    @ModifyArg(
            method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_46416(FFF)V"
            ),
            index = 1
    )
    private float belrivik$lift(float offset) {
        ItemPhysicsModule module = belrivik$physics();
        class_10039 renderState = belrivik$current;
        if (module == null || renderState == null || !module.isNoBounce()) {
            return offset;
        }
        float bobbed = offset - (class_3532.method_15374(
                renderState.field_53328 / 10.0f + renderState.field_53435
        ) * 0.1f + 0.1f);
        return belrivik$flat
                ? belrivik$thickness * 0.5f + 0.005f
                : bobbed;
    }

    /**
     * Replaces the angle of every class_7833 rotation call in method_3996. It uses field_53435
     * when random rotation is on and a render state is known, and 0 otherwise. The original angle
     * is kept only when the module is null.
     */
    @ModifyArg(
            method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_7833;rotation(F)Lorg/joml/Quaternionf;"
            ),
            index = 0
    )
    private float belrivik$stopSpin(float angle) {
        ItemPhysicsModule module = belrivik$physics();
        class_10039 renderState = belrivik$current;
        if (module == null) {
            return angle;
        }
        return module.isRandomRotation() && renderState != null
                ? renderState.field_53435
                : 0.0f;
    }

    /**
     * Edits the z argument of method_46416 inside method_72986, but only during a flat item entity
     * draw. When not stopping, the value is always 0. When stopping, negatives are clamped, so
     * -0.09 becomes 0 while 0.09 stays 0.09.
     */
    @ModifyArg(
            method = "method_72986(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10428;Lnet/minecraft/class_5819;Lnet/minecraft/class_238;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_46416(FFF)V"
            ),
            index = 2
    )
    private static float belrivik$stackDepth(float offset) {
        ItemPhysicsModule module = belrivik$physics();
        if (module == null || !belrivik$inItemEntity
                || !belrivik$activeFlat) {
            return offset;
        }
        if (!module.isStopping()) {
            return 0.0f;
        }
        return offset < 0.0f ? 0.0f : offset;
    }

    /**
     * Runs just before method_72986, so the rotation applies to the whole stack drawn there.
     */
    @Inject(
            method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_916;method_72986("
                            + "Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;"
                            + "ILnet/minecraft/class_10428;"
                            + "Lnet/minecraft/class_5819;Lnet/minecraft/class_238;)V"
            )
    )
    private void belrivik$layFlat(
            class_10039 renderState,
            class_4587 poseStack,
            class_11659 buffer,
            class_12075 camera,
            CallbackInfo info
    ) {
        ItemPhysicsModule module = belrivik$physics();
        if (module == null) {
            return;
        }
        IItemPhysicsState state = (IItemPhysicsState) renderState;
        float baseAngle = belrivik$flat ? FLAT_ANGLE : 0.0f;
        float angle = baseAngle;
        // Wraps the scaled spin to within 180 degrees of the base before blending it with settle
        // through method_16439. For example, a base of -90 and a spin of 400 wraps to 40.
        if (module.isTumbleMode()) {
            float spinAngle = state.belrivik$spin() * module.getSpeed();
            while (spinAngle - baseAngle > 180.0f) {
                spinAngle -= 360.0f;
            }
            while (baseAngle - spinAngle > 180.0f) {
                spinAngle += 360.0f;
            }
            angle = class_3532.method_16439(
                    state.belrivik$settle(),
                    spinAngle,
                    baseAngle
            );
        }
        // Skips the rotation when the angle is 0, which is the case for items that are not flat
        // and not tumbling.
        if (angle != 0.0f) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(angle));
        }
    }
}
