/*
 * Wraps the class_8657.method_52697 call inside class_338.method_1803. Messages that
 * PassHider.isSensitiveCommand flags are never passed to it, while every other message reaches it
 * unchanged.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import app.hud.PassHider;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_338;
import net.minecraft.class_8657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class PasswordPersistenceHook
{
    @WrapOperation(method = "method_1803", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8657;method_52697(Ljava/lang/String;)V"), require = 1)
    private void belrivik$keepPasswordOffDisk(class_8657 chatHistoryManager, String message, Operation<Void> original)
    {
        // Returning without calling original skips only this one call; the rest of method_1803
        // still runs for the message.
        if (PassHider.isSensitiveCommand(message))
        {
            return;
        }

        original.call(chatHistoryManager, message);
    }
}
