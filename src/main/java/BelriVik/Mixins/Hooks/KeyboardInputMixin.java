/*
 * Takes over the result of class_743.method_3129. It builds a MovementInputEvent from the four
 * direction flags of field_54155 and two key states, and posts it so handlers can change it. It
 * then rebuilds field_55868 and field_54155 from the event.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.MovementInputEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_315;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public class KeyboardInputMixin extends class_744 {

    @Shadow @Final private class_315 field_3902;

    /**
     * Turns a pair of keys into -1, 0 or 1. Both keys pressed or neither gives 0, the first key
     * alone gives 1, and the second alone gives -1.
     */
    @Unique
    private float abobaGetMovementMultiplier(final boolean positive, final boolean negative) {
        if (positive == negative)
            return 0.0F;

        return positive ? 1.0F : -1.0F;
    }

    @Inject(method = "method_3129", at = @At(value = "RETURN"), require = 1)
    public void injectInputEvent(CallbackInfo callbackInfo) {
        final MovementInputEvent movementInputEvent = new MovementInputEvent(
                this.abobaGetMovementMultiplier(field_54155.comp_3159(), field_54155.comp_3160()),
                this.abobaGetMovementMultiplier(field_54155.comp_3161(), field_54155.comp_3162()), this.field_3902.field_1903.method_1434(), this.field_3902.field_1832.method_1434());

        Client.instance.getEventManager().hookEvent(movementInputEvent);
        // The vector is built as (getMax, getForward). The four flags come from the signs, so
        // getForward 1 with getMax -1 gives true, false, false, true.
        final float positiveStrafe = movementInputEvent.getForward();
        final float positiveForward = movementInputEvent.getMax();
        // method_35581 is applied to the vector built from the event's values.
        this.field_55868 = new class_241(positiveForward, positiveStrafe).method_35581();
        this.field_54155 = new class_10185(positiveStrafe > 0F,
                positiveStrafe < 0F,
                positiveForward > 0F,
                positiveForward < 0F,
                movementInputEvent.isFixed(),
                movementInputEvent.isSprinting(),
                this.field_3902.field_1867.method_1434());
    }

}
