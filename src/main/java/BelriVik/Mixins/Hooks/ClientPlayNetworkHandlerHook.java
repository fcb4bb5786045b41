/*
 * Takes over method_45729 of class_634 and adds sendMessageToServer, which builds and sends a
 * signed class_2797 by hand. Both paths stamp the message with Instant.now() and a value from
 * class_3515.class_7426.method_43531. Each takes an acknowledgment from the shadowed field_39858,
 * signs a class_7608 with the shadowed field_39808 and sends through field_3944 of the client's
 * field_1724.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IClientPlayNetworkHandlerMixin;

import app.hud.Client;

import java.time.Instant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2596;
import net.minecraft.class_2797;
import net.minecraft.class_310;
import net.minecraft.class_3515;
import net.minecraft.class_634;
import net.minecraft.class_7469;
import net.minecraft.class_7608;
import net.minecraft.class_7610;
import net.minecraft.class_7637;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerHook implements IClientPlayNetworkHandlerMixin
{
    @Shadow
    private class_7610.class_7612 field_39808;
    @Shadow
    private class_7637 field_39858;

    /**
     * method_45729 is always cancelled. The signed packet is built and sent only when the command
     * manager's execute returns true, so text it does not handle is not sent by this path.
     */
    @Inject(method = "method_45729", at = @At(value = "HEAD"), cancellable = true)
    public void sendChatMessage(String chatMessage, CallbackInfo callbackInfo)
    {
        if (Client.instance.getCommandManager().execute(chatMessage))
        {
            Instant instant = Instant.now();
            long l = class_3515.class_7426.method_43531();
            // One acknowledgment object supplies both parts: comp_1073 goes into the signed
            // class_7608 and comp_1074 goes into the packet.
            class_7637.class_7816 acknowledgment = this.field_39858.method_46266();
            class_7469 messageSignatureData = this.field_39808.pack(new class_7608(chatMessage, instant, l, acknowledgment.comp_1073()));
            class_310.method_1551().field_1724.field_3944.method_52787((class_2596) new class_2797(chatMessage, instant, l, messageSignatureData, acknowledgment.comp_1074()));
        }
        callbackInfo.cancel();
    }

    /**
     * Repeats the steps of the handled branch for callers that hold this handler as
     * IClientPlayNetworkHandlerMixin; it never consults the command manager.
     */
    @Override
    public void sendMessageToServer(String message)
    {
        final Instant instant = Instant.now();
        final long l = class_3515.class_7426.method_43531();
        final class_7637.class_7816 acknowledgment = this.field_39858.method_46266();
        final class_7608 arguments = new class_7608(message, instant, l, acknowledgment.comp_1073());
        final class_7469 messageSignatureData = this.field_39808.pack(arguments);
        class_2797 packet = new class_2797(message, instant, l, messageSignatureData, acknowledgment.comp_1074());
        class_310.method_1551().field_1724.field_3944.method_52787((class_2596) packet);
    }

}
