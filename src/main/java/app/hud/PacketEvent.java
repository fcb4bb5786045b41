/*
 * Wraps one packet in a FlagState event. cancel just calls the inherited activate, so a cancelled
 * event reads as activated.
 */
package app.hud;

import net.minecraft.class_2596;

/** A received packet; cancel() (= activate()) drops it. */
public final class PacketEvent extends FlagState {
    private final class_2596<?> packet;

    public PacketEvent(class_2596<?> packet) {
        this.packet = packet;
    }

    public class_2596<?> getPacket() {
        return this.packet;
    }

    public void cancel() {
        activate();
    }
}
