/*
 * At the head of the static method_36877 of class_412, passes the class_642 argument to
 * AutoReconnect.setServer, so the value is handed over before the original method body runs.
 */
package BelriVik.Mixins.Hooks;

import app.hud.AutoReconnect;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_412.class)
public class ConnectScreenHook
{
    @Inject(method = "method_36877(Lnet/minecraft/class_437;Lnet/minecraft/class_310;Lnet/minecraft/class_639;" +
            "Lnet/minecraft/class_642;ZLnet/minecraft/class_9112;)V", at = @At(value = "HEAD"))
    private static void belrivik$rememberTarget(class_437 screen, class_310 client, class_639 worldOpenFlows,
                                                    class_642 server, boolean bl, class_9112 serverInfo,
                                                    CallbackInfo callbackInfo)
    {
        // Of the six arguments, only server reaches AutoReconnect; the others are not used.
        AutoReconnect.setServer(server);
    }
}
