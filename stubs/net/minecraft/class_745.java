// Stand-in for the game's class_745 (OtherClientPlayerEntity); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(class_638 world, GameProfile profile) {
        super(world, profile);
    }
}
