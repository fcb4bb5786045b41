// Stand-in for the game's class_2724 (PlayerRespawnS2CPacket, a dimension change); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2724 implements class_2596<Object> {
    private final class_8589 spawnInfo;

    public class_2724() {
        this(new class_8589(class_638.OVERWORLD));
    }

    public class_2724(class_8589 spawnInfo) {
        this.spawnInfo = spawnInfo;
    }

    /** the spawn info (its dimension) */
    public class_8589 comp_1728() {
        return this.spawnInfo;
    }
}
