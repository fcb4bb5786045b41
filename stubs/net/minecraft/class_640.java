// Stand-in for the game's class_640 (PlayerListEntry); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private int latency;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return this.profile;
    }

    public int method_2959() {
        return this.latency;
    }

    /** Stand-in: the name shown in the player list, or null. */
    public class_2561 displayName;

    /** getDisplayName */
    public class_2561 method_2971() {
        return this.displayName;
    }
}
