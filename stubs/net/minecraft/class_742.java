// Stand-in for the game's class_742 (AbstractClientPlayerEntity); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** getSkinTextures: the default skin for the player's id. */
    public class_8685 method_52814() {
        return class_1068.method_4648(method_5667());
    }

    /** whether the hand is hidden from the first-person view (spectating) */
    public boolean method_31550() {
        return this.method_7325();
    }
}
