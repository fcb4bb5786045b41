// Stand-in for the game's class_1068 (the default skins); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    /** The default skin picked by the profile id (one of nine). */
    public static class_8685 method_4648(UUID id) {
        return new class_8685(new class_12079.class_12081(class_2960.method_60656("entity/player/default_" + Math.floorMod(id.hashCode(), 9))));
    }

    public static class_2960 method_4649() {
        return class_2960.method_60656("entity/player/default_0");
    }
}
