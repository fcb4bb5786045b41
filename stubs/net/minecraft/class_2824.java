// Stand-in for the game's class_2824 (PlayerInteractEntityC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2824(int comp_2000, boolean comp_2001) implements class_2596<Object> {
    /** attack */
    public static class_2824 method_34206(class_1297 entity, boolean playerSneaking) {
        return new class_2824(entity.method_5628(), playerSneaking);
    }

    @Override
    public String toString() {
        return "attack " + this.comp_2000;
    }
}
