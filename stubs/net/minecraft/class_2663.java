// Stand-in for the game's class_2663 (EntityStatusS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2663 implements class_2596<Object> {
    private final int entityId;
    private final byte status;

    public class_2663(class_1297 entity, byte status) {
        this.entityId = entity.method_5628();
        this.status = status;
    }

    public class_1297 method_11469(class_1937 world) {
        return world instanceof class_638 client ? client.method_8469(this.entityId) : null;
    }

    public byte method_11470() {
        return this.status;
    }
}
