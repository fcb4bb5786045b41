/*
 * Wraps one network packet in a FlagState subclass so listeners can reach it through getPacket;
 * the reference is set only in the constructor.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2596;

@Environment(value=EnvType.CLIENT)
public final class PacketWrapper
extends FlagState {
    private final class_2596<?> packet;

    public class_2596<?> getPacket() {
        return this.packet;
    }

    public PacketWrapper(class_2596<?> packet) {
        this.packet = packet;
    }
}
