package app.hud;

/** Handles received packets (PacketEvent). */
public interface PacketListener {
    default void onPacket(PacketEvent event) {}

    default void onPacketReceive(PacketEvent event) {}
}
