// Stand-in for the game's class_634 (ClientPlayNetworkHandler); not served, so written here from the mod's calls and the
// mixins' targets. Packets go to the connection, which keeps them in its log.
package net.minecraft;

import java.time.Instant;

public class class_634 {
    private final class_2535 field_45589 = new class_2535();
    /** Stand-in: every packet sent to the server, in order (the connection's log). */
    public final java.util.List<class_2596<?>> sent = this.field_45589.sent;
    private class_7610.class_7612 field_39808 = body -> new class_7469(new byte[0]);
    private class_7637 field_39858 = new class_7637();

    public class_2535 method_48296() {
        return this.field_45589;
    }

    /** Stand-in: the server's player list (tab list) entries. */
    public final java.util.List<class_640> playerList = new java.util.ArrayList<>();

    public java.util.Collection<class_640> method_2880() {
        return this.playerList;
    }

    /** getPlayerListEntry by name */
    public class_640 method_2874(String name) {
        for (class_640 entry : this.playerList) if (entry.method_2966().name().equals(name)) return entry;
        return null;
    }

    /** onEntityStatus: the entity handles the status byte. */
    public void method_11148(class_2663 packet) {
        class_1297 entity = packet.method_11469(class_310.method_1551().field_1687);
        if (entity != null) entity.method_5711(packet.method_11470());
    }

    /** sendPacket */
    public void method_52787(class_2596<?> packet) {
        this.field_45589.method_10743(packet);
    }

    /** sendChatMessage: a signed chat message packet. */
    public void method_45729(String content) {
        Instant instant = Instant.now();
        long salt = class_3515.class_7426.method_43531();
        class_7637.class_7816 ack = this.field_39858.method_46266();
        class_7469 signature = this.field_39808.pack(new class_7608(content, instant, salt, ack.comp_1073()));
        this.method_52787(new class_2797(content, instant, salt, signature, ack.comp_1074()));
    }

    /** sendChatCommand (without the leading '/') */
    public void method_45730(String command) {
        this.method_52787(new class_7472(command));
    }

    /** getPlayerListEntry by id */
    public class_640 method_2871(java.util.UUID id) {
        for (class_640 entry : this.playerList) if (entry.method_2966().id().equals(id)) return entry;
        return null;
    }
}
