/*
 * Holds two mixins that play MagicVisualSounds only for the local field_1724: FinishUse on
 * class_1799.method_7910 and ThrownPotion on class_636.method_2919. Both compare the acting entity
 * with field_1724 by reference. Both read the item id as the method_12832 string of the key that
 * field_41178.method_10221 returns for the item.
 */
package BelriVik.Mixins.Hooks;

import app.hud.MagicVisualSounds;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sounds for basic item actions: finishing an item use and throwing a potion. */
public final class ItemUseSoundHooks
{
    /**
     * Plays when method_7910 starts, before the stack is consumed, and only when the user is the local field_1724. Uses by any
     * other entity stay silent.
     */
    @Mixin(class_1799.class)
    public abstract static class FinishUse
    {
        @Inject(method = "method_7910", at = @At("HEAD"))
        private void belrivik$finishedUse(class_1937 level, class_1309 user, CallbackInfoReturnable<class_1799> callbackInfo)
        {
            class_1799 stack = (class_1799) (Object) this;
            class_310 client = class_310.method_1551();
            if (client.field_1724 != user)
            {
                return;
            }

            // An id containing "potion" selects click_right at 62.0F and any other id selects
            // click_left at 48.0F. For example, "splash_potion" matches and "bread" does not.
            String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
            MagicVisualSounds.play(id.contains("potion") ? "click_right" : "click_left",
                    id.contains("potion") ? 62.0F : 48.0F);
        }
    }

    @Mixin(class_636.class)
    public abstract static class ThrownPotion
    {
        /**
         * Carries the id from the HEAD hook to the TAIL hook of the same method_2919 call. It sits
         * on the mixed-in instance and is overwritten at the head of every call.
         */
        @Unique
        private String belrivik$heldId;

        @Inject(method = "method_2919", at = @At("HEAD"))
        private void belrivik$captureHeld(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> callbackInfo)
        {
            // Read before the original body runs, so the id reflects the stack as it was when the
            // call began. It is captured for any player and filtered only at TAIL.
            this.belrivik$heldId = class_7923.field_41178.method_10221(player.method_5998(hand).method_7909()).method_12832();
        }

        /**
         * A TAIL hook runs only if method_2919 reaches its normal end. If another hook cancels the
         * call earlier, no sound plays.
         */
        @Inject(method = "method_2919", at = @At("TAIL"))
        private void belrivik$thrownPotion(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> callbackInfo)
        {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != player)
            {
                return;
            }

            String id = this.belrivik$heldId;
            // Only the exact ids splash_potion and lingering_potion play a sound. Any other id,
            // such as a plain potion, does not, and a null id simply fails the equals check.
            if ("splash_potion".equals(id) || "lingering_potion".equals(id))
            {
                MagicVisualSounds.play("click_right", 62.0F);
            }
        }
    }
}
