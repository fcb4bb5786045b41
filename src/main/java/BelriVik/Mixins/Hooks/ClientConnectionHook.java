/*
 * Passes each packet seen by two methods of class_2535 through the client's event manager, and
 * drops the packet when a handler leaves the event active. method_10770 wraps the packet in a
 * PacketEvent and method_52906 wraps it in a PacketWrapper. In both cases the event is deactivated
 * before the original is cancelled, and nothing happens before the client and its event manager
 * exist.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.PacketEvent;
import app.hud.PacketWrapper;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2596;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public class ClientConnectionHook
{

    @Inject(method = "method_10770", at = @At(value = "HEAD"), cancellable = true)
    public void receivePacket(ChannelHandlerContext channelHandlerContext, class_2596<?> packet, CallbackInfo callbackInfo)
    {
        if (Client.instance == null || Client.instance.getEventManager() == null)
        {
            return;
        }

        PacketEvent event = new PacketEvent(packet);
        Client.instance.getEventManager().hookEvent(event);

        // An event that is still active after dispatch means a handler asked to drop the packet.
        // deactivate is called on this event object before method_10770 is cancelled.
        if (event.isActive())
        {
            event.deactivate();
            callbackInfo.cancel();
        }
    }

    /**
     * Same pattern for method_52906, using a PacketWrapper. The listener and flush arguments play
     * no part in the decision, and cancelling skips the original body that would receive them.
     */
    @Inject(method = "method_52906(Lnet/minecraft/class_2596;Lio/netty/channel/ChannelFutureListener;Z)V", at = @At(value = "HEAD"), cancellable = true)
    public void receivePacket(class_2596<?> packet, @Nullable ChannelFutureListener channelFutureListener, boolean flush, CallbackInfo callbackInfo)
    {
        if (Client.instance == null || Client.instance.getEventManager() == null)
        {
            return;
        }

        PacketWrapper packetWrapper = new PacketWrapper(packet);
        Client.instance.getEventManager().hookEvent(packetWrapper);

        if (packetWrapper.isActive())
        {
            packetWrapper.deactivate();
            callbackInfo.cancel();
        }
    }
}
